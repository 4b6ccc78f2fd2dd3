// Stand-in for the host application's API: a plug-in state change, sent by the host to every plug-in.
package com.solibri.saf.core;

public class PluginStateChangedEvent {

  private final Object plugin;

  public PluginStateChangedEvent(Object plugin) {
    this.plugin = plugin;
  }

  /** The plug-in that sent the event. */
  public Object getPlugin() {
    return plugin;
  }
}
