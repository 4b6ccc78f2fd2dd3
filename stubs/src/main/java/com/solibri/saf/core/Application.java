// Stand-in for the host application's API: the application, its main window and its plug-ins.
package com.solibri.saf.core;

import com.solibri.saf.plugins.measurementplugin.MeasurementPlugin;
import com.solibri.saf.plugins.modelhandling.ProductModelHandlingPlugin;
import com.solibri.saf.plugins.visualizationplugin.VisualizationPlugin;
import java.awt.BorderLayout;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ServiceLoader;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

public class Application {

  private static Application application;
  private static ClassLoader classLoader = Application.class.getClassLoader();

  private final List plugins = new ArrayList();
  private JFrame frame;

  public static Application getApplication() {
    if (application == null) {
      application = new Application();
    }
    return application;
  }

  /** The main window; null until main has created it. */
  public JFrame getFrame() {
    return frame;
  }

  /** The class loader that loaded the plug-ins. */
  public static ClassLoader getClassLoader() {
    return classLoader;
  }

  /** Sends the event to every loaded plug-in, in load order, on the calling thread. */
  public void firePluginStateChanged(PluginStateChangedEvent e) {
    for (Iterator i = plugins.iterator(); i.hasNext();) {
      ((MeasurementPlugin) i.next()).update(e);
    }
  }

  /**
   * args: the application class name, the model files, then "-viewer". Shows the main window
   * with the plug-ins' views, opens the files and returns.
   */
  public static void main(String[] args) {
    try {
      Class.forName(args[0]).getDeclaredConstructor().newInstance();
      final List files = new ArrayList();
      for (int i = 1; i < args.length; i++) {
        if (!args[i].equals("-viewer")) {
          files.add(new File(args[i]));
        }
      }
      SwingUtilities.invokeAndWait(new Runnable() {
        public void run() {
          getApplication().createFrame();
        }
      });
      SwingUtilities.invokeAndWait(new Runnable() {
        public void run() {
          ProductModelHandlingPlugin.getInstance().openModels((File[]) files.toArray(new File[0]));
        }
      });
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  private void createFrame() {
    classLoader = Thread.currentThread().getContextClassLoader();
    frame = new JFrame("Model Checker - Viewer");
    frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    for (Iterator i = ServiceLoader.load(MeasurementPlugin.class, classLoader).iterator(); i.hasNext();) {
      plugins.add(i.next());
    }
    JTabbedPane views = new JTabbedPane();
    for (Iterator i = plugins.iterator(); i.hasNext();) {
      IView[] pluginViews = ((MeasurementPlugin) i.next()).getViews(new Perspective("SMC"));
      for (int j = 0; j < pluginViews.length; j++) {
        DefaultView view = (DefaultView) pluginViews[j];
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(view.getToolBar(), BorderLayout.NORTH);
        panel.add(view.getViewPanel(), BorderLayout.CENTER);
        views.addTab(view.getName(), view.getIcon(), panel);
      }
    }
    JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, views, VisualizationPlugin.getInstance());
    split.setDividerLocation(650);
    frame.getContentPane().add(split);
    frame.setSize(1300, 850);
    frame.setLocationRelativeTo(null);
    frame.setVisible(true);
  }
}
