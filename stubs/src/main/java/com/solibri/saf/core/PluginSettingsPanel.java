// Stand-in for the host application's API: a plug-in settings tab; its name is the tab title.
package com.solibri.saf.core;

import javax.swing.JPanel;

public abstract class PluginSettingsPanel extends JPanel {

  /** Applies the edits of the panel. */
  public abstract boolean commit();
}
