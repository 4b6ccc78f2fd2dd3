// Stand-in for the host application's API: the global selection of model objects.
package com.solibri.saf.plugins.selectionplugin;

import com.solibri.saf.core.DefaultView;
import java.util.LinkedHashSet;
import java.util.Set;
import javax.swing.ImageIcon;

public class SelectionPlugin {

  private static final SelectionPlugin INSTANCE = new SelectionPlugin();

  private final Set selection = new LinkedHashSet();
  private final DefaultView selectionView = new DefaultView("selection", "Selection");

  private SelectionPlugin() {
    selectionView.setIcon(new ImageIcon(SelectionPlugin.class.getResource("/toolbarButtonGraphics/general/Search16.gif")));
  }

  public static SelectionPlugin getInstance() {
    return INSTANCE;
  }

  /** The live, mutable set of selected objects. */
  public Set getSelection() {
    return selection;
  }

  public DefaultView getSelectionView() {
    return selectionView;
  }
}
