// Stand-in for the host application's API: a modal dialog with a custom body and OK/Cancel buttons.
package com.solibri.sae.ui;

import com.solibri.saf.core.Application;
import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;

public abstract class OkCancelDialog extends JDialog {

  private int button;

  public OkCancelDialog(String title) {
    this(Application.getApplication().getFrame(), title);
  }

  public OkCancelDialog(Frame owner, String title) {
    super(owner, title, true);
    setDefaultCloseOperation(DISPOSE_ON_CLOSE);
  }

  /** Builds the content: the subclass's custom component above the OK and Cancel buttons. */
  protected void initialize() {
    JButton ok = new JButton("OK");
    ok.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        okPressed();
      }
    });
    JButton cancel = new JButton("Cancel");
    cancel.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        dispose();
      }
    });
    JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    buttons.add(ok);
    buttons.add(cancel);
    getContentPane().add(getCustomComponent(), BorderLayout.CENTER);
    getContentPane().add(buttons, BorderLayout.SOUTH);
    getRootPane().setDefaultButton(ok);
    pack();
  }

  protected abstract JComponent getCustomComponent();

  /** Records the OK choice and closes the dialog. */
  protected void okPressed() {
    button = 1;
    dispose();
  }

  /** 0 when the dialog was cancelled or closed, otherwise OK. */
  public int getButton() {
    return button;
  }
}
