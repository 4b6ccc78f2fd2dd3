// Stand-in for the host application's API: an event of the model handling plug-in.
package com.solibri.saf.plugins.modelhandling;

import com.solibri.saf.core.PluginStateChangedEvent;

public class ModelHandlingPluginStateChangedEvent extends PluginStateChangedEvent {

  private final ModelHandlingPluginStateEventTypes type;

  public ModelHandlingPluginStateChangedEvent(Object plugin, ModelHandlingPluginStateEventTypes type) {
    super(plugin);
    this.type = type;
  }

  public ModelHandlingPluginStateEventTypes getType() {
    return type;
  }
}
