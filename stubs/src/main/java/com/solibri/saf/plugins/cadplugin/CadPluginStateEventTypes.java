// Stand-in for the host application's API: the kinds of CAD plug-in event.
package com.solibri.saf.plugins.cadplugin;

public class CadPluginStateEventTypes {

  /** Model files have been read. */
  public static final CadPluginStateEventTypes IMPORT_ENDED = new CadPluginStateEventTypes();

  private CadPluginStateEventTypes() {
  }
}
