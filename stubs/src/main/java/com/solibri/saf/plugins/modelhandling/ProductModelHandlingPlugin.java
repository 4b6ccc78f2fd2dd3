// Stand-in for the host application's API: holds the open product model and opens model files into it.
package com.solibri.saf.plugins.modelhandling;

import com.solibri.sae.solibri.construction.SModel;
import com.solibri.saf.core.Application;
import com.solibri.saf.plugins.cadplugin.CadPluginStateChangedEvent;
import com.solibri.saf.plugins.cadplugin.CadPluginStateEventTypes;
import com.solibri.sai.pmi.IModel;

import java.io.File;

public class ProductModelHandlingPlugin {

  private static final ProductModelHandlingPlugin INSTANCE = new ProductModelHandlingPlugin();

  private SModel currentModel;
  private File recentPath;

  public static ProductModelHandlingPlugin getInstance() {
    return INSTANCE;
  }

  /** The open product model, or null before a model is open. */
  public IModel getCurrentModel() {
    return currentModel;
  }

  /** The folder of the last model file opened, or null. */
  public File getRecentPath() {
    return recentPath;
  }

  /**
   * Reads each file (see ModelReader) into a sub-model of one new product model, makes it the
   * current model and tells the plug-ins: IMPORT_ENDED, then MODEL_OPENED.
   */
  public void openModels(File[] files) {
    SModel product = new SModel();
    for (int i = 0; i < files.length; i++) {
      SModel sub = ModelReader.read(files[i]);
      product.addEntity(sub);
      if (i == 0) {
        product.setName(sub.getName());
      }
      recentPath = files[i].getAbsoluteFile().getParentFile();
    }
    currentModel = product;
    Application.getApplication().firePluginStateChanged(
        new CadPluginStateChangedEvent(this, CadPluginStateEventTypes.IMPORT_ENDED));
    Application.getApplication().firePluginStateChanged(
        new ModelHandlingPluginStateChangedEvent(this, ModelHandlingPluginStateEventTypes.MODEL_OPENED));
  }

  /** Marking the model modified tells the plug-ins (MODEL_MODIFIED). */
  public void setModelModified(boolean modified) {
    if (modified) {
      Application.getApplication().firePluginStateChanged(
          new ModelHandlingPluginStateChangedEvent(this, ModelHandlingPluginStateEventTypes.MODEL_MODIFIED));
    }
  }
}
