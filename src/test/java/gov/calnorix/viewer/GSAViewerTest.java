/*
 * Checks that starting the program loads the plug-in, opens a current model and shows the
 * plug-in's view in the visible main frame. It also checks that the view's warnings list was
 * filled once the model was opened.
 */
package gov.calnorix.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.solibri.saf.core.Application;
import com.solibri.saf.core.Perspective;
import com.solibri.saf.plugins.measurementplugin.MeasurementPlugin;
import com.solibri.saf.plugins.modelhandling.ProductModelHandlingPlugin;
import gov.calnorix.Program;
import gov.calnorix.smc.plugins.BomaPlugin;
import gov.calnorix.smc.plugins.views.BomaView;
import java.awt.Container;
import javax.swing.DefaultListModel;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.SwingUtilities;
import org.junit.Test;

/** Issue 3: the start command opens the window with the plug-in's ANSI/BOMA view for the example model. */
public class GSAViewerTest {

  @Test
  public void startLoadsPluginOpensModelAndShowsBomaView() throws Exception {
    Program.start();

    MeasurementPlugin plugin = MeasurementPlugin.getInstance();
    assertTrue(plugin instanceof BomaPlugin);
    // A class loaded by a different loader would be a distinct type from the host's classes of the
    // same name, so the plug-in must come from the application's loader.
    assertSame(plugin.getClass().getClassLoader(), Application.getClassLoader());
    assertNotNull(ProductModelHandlingPlugin.getInstance().getCurrentModel());

    // The cast assumes the BOMA view is the first view returned for this perspective.
    BomaView view = (BomaView) plugin.getViews(new Perspective("SMC"))[0];
    assertEquals("ANSI/BOMA", view.getName());
    JFrame frame = Application.getApplication().getFrame();
    // isShowing is true only once the frame is displayable and visible, not merely constructed.
    assertTrue(frame.isShowing());
    assertTrue(SwingUtilities.isDescendingFrom(view.getViewPanel(), frame));
    assertTrue(SwingUtilities.isDescendingFrom(view.getToolBar(), frame));
    // The view got MODEL_OPENED: its warnings list was built (no rule sets are open in the stand-in).
    JList warnings = (JList) ((Container) view.getViewPanel().getComponent(0)).getComponent(1);
    // The list above is found by position (child 1 of the panel's first child), so reordering the
    // view's layout breaks that lookup.
    assertTrue(((DefaultListModel) warnings.getModel()).contains("Model is not checked"));
  }
}
