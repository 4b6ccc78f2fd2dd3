// Stand-in for the host application's API: identification data of a model (name, version, authoring application).
package com.solibri.saf.plugins.componentviewerplugin.ui;

import com.solibri.sae.redox.Model;

public class IdentificationType {

  public static final IdentificationType NAME = new IdentificationType(null);
  public static final IdentificationType VERSION = new IdentificationType("Version");
  public static final IdentificationType APPLICATION = new IdentificationType("Application");

  /** Name of the extension property set the model reader fills from the model file's attributes. */
  public static final String PSET = "Identification";

  private final String property;

  private IdentificationType(String property) {
    this.property = property;
  }

  public String getStringValue(Model model) {
    if (model == null) {
      return null;
    }
    if (property == null) {
      return model.getName();
    }
    Object value = model.getPropertyValue(PSET, property);
    return value == null ? null : value.toString();
  }
}
