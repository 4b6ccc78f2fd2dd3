// Stand-in for the host application's API: access to the model view's canvases.
package com.solibri.sae.cad.java3d;

import com.solibri.saf.plugins.visualizationplugin.VisualizationPlugin;

public class J3dUtils {

  private static final SceneModel SCENE_MODEL = new SceneModel();

  public static SceneModel getSceneModel() {
    return SCENE_MODEL;
  }

  /** The scene holder; its one canvas is the plan view. */
  public static class SceneModel {

    private CanvasPanel[] canvases;

    public CanvasPanel[] getCanvases() {
      if (canvases == null) {
        canvases = new CanvasPanel[] {new CanvasPanel(new Immcanvas(VisualizationPlugin.getInstance()))};
      }
      return canvases;
    }
  }
}
