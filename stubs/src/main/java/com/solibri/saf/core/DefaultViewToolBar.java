// Stand-in for the host application's API: the toolbar of a view.
package com.solibri.saf.core;

import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;

public class DefaultViewToolBar extends JToolBar {

  public DefaultViewToolBar(String name) {
    super(name);
    setFloatable(false);
  }

  /** A toggle action (one with a SELECTED_KEY value) gets a toggle button, and then null is returned. */
  public JButton add(Action action) {
    if (action.getValue(Action.SELECTED_KEY) == null) {
      return super.add(action);
    }
    add(toggle(action));
    return null;
  }

  /** Inserts the actions as one group of toggle buttons, starting at index. */
  public void addToggles(Action[] actions, int index) {
    ButtonGroup group = new ButtonGroup();
    for (int i = 0; i < actions.length; i++) {
      JToggleButton button = toggle(actions[i]);
      group.add(button);
      add(button, index + i);
    }
  }

  private JToggleButton toggle(Action action) {
    JToggleButton button = new JToggleButton(action);
    button.setHideActionText(button.getIcon() != null);
    return button;
  }
}
