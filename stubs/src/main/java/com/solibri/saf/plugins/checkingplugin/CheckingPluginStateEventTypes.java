// Stand-in for the host application's API: the kinds of checking plug-in events.
package com.solibri.saf.plugins.checkingplugin;

public final class CheckingPluginStateEventTypes {

  public static final CheckingPluginStateEventTypes CHECKING_ENDED = new CheckingPluginStateEventTypes();

  private CheckingPluginStateEventTypes() {
  }
}
