// Stand-in for the host application's API: the checking plug-in; the stand-in opens no rule sets.
package com.solibri.saf.plugins.checkingplugin;

import java.util.Vector;

public class CheckingPlugin {

  private static final CheckingPlugin INSTANCE = new CheckingPlugin();

  private final Vector models = new Vector();

  public static CheckingPlugin getInstance() {
    return INSTANCE;
  }

  /** The open rule sets (none in the stand-in). */
  public Vector getModels() {
    return models;
  }
}
