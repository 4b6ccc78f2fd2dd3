// Stand-in for the host application's API: the kinds of model handling event.
package com.solibri.saf.plugins.modelhandling;

public class ModelHandlingPluginStateEventTypes {

  public static final ModelHandlingPluginStateEventTypes MODEL_OPENED = new ModelHandlingPluginStateEventTypes();
  public static final ModelHandlingPluginStateEventTypes MODEL_MODIFIED = new ModelHandlingPluginStateEventTypes();
  public static final ModelHandlingPluginStateEventTypes MODEL_CLOSED = new ModelHandlingPluginStateEventTypes();

  private ModelHandlingPluginStateEventTypes() {
  }
}
