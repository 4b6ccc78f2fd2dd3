// Stand-in for the host application's API: the component area of a view.
package com.solibri.saf.core;

import java.awt.BorderLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class ViewPanel extends JPanel {

  public ViewPanel(IView view) {
    super(new BorderLayout());
  }

  public void setPanel(JComponent panel) {
    removeAll();
    add(panel, BorderLayout.CENTER);
  }
}
