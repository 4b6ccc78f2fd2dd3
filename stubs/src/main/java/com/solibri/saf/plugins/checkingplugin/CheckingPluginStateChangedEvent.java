// Stand-in for the host application's API: an event of the checking plug-in.
package com.solibri.saf.plugins.checkingplugin;

import com.solibri.saf.core.PluginStateChangedEvent;

public class CheckingPluginStateChangedEvent extends PluginStateChangedEvent {

  private final CheckingPluginStateEventTypes type;

  public CheckingPluginStateChangedEvent(Object plugin, CheckingPluginStateEventTypes type) {
    super(plugin);
    this.type = type;
  }

  public CheckingPluginStateEventTypes getType() {
    return type;
  }
}
