// Stand-in for the host application's API: an event of the CAD (import) plug-in.
package com.solibri.saf.plugins.cadplugin;

import com.solibri.saf.core.PluginStateChangedEvent;

public class CadPluginStateChangedEvent extends PluginStateChangedEvent {

  private final CadPluginStateEventTypes type;

  public CadPluginStateChangedEvent(Object plugin, CadPluginStateEventTypes type) {
    super(plugin);
    this.type = type;
  }

  public CadPluginStateEventTypes getType() {
    return type;
  }
}
