/*
 * Checks the measurement view's tree tables, its Select toolbar button and its area visualization
 * against the example model. The view and its panel are found once; tests read tree nodes from
 * column 0 of the active tree table and switch trees or toggles with toolbar buttons found by
 * text. Every Swing access runs on the event thread through invokeAndWait. The visualization test
 * records what a row's visualization hands to a stub VisualizationInterface. It then compares
 * plan-view snapshots for pure red pixels with the toggle off and on. Toggles and selection are
 * restored in finally blocks.
 */
package gov.calnorix.smc.plugins.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.solibri.sae.cad.java3d.J3dUtils;
import com.solibri.sae.geometry.Point;
import com.solibri.sae.solibri.construction.SBuilding;
import com.solibri.sae.solibri.construction.SBuildingStorey;
import com.solibri.sae.solibri.construction.SSpace;
import com.solibri.sae.solibri.construction.util.ConstructionUtils;
import com.solibri.sae.ui.IObjectTreeTable;
import com.solibri.sae.ui.IObjectTreeTableNode;
import com.solibri.saf.core.Perspective;
import com.solibri.saf.plugins.java3dplugin.Snapshot;
import com.solibri.saf.plugins.measurementplugin.MeasurementPlugin;
import com.solibri.saf.plugins.selectionplugin.SelectionPlugin;
import com.solibri.saf.plugins.unitsettingplugin.UnitSettingPlugin;
import com.solibri.saf.plugins.visualizationplugin.VisualizationInterface;
import com.solibri.saf.plugins.visualizationplugin.entities.LineArrayEntity;
import gov.calnorix.Program;
import gov.calnorix.smc.plugins.ANSIBOMACategory;
import gov.calnorix.smc.plugins.BOMAUtils;
import gov.calnorix.smc.plugins.views.BomaView;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;
import org.junit.BeforeClass;
import org.junit.Test;

/** Issue 5, items 1, 2 and 4: the view's trees, the selection button and the area visualization. */
public class BomaViewTreeTest {

  private static BomaView view;
  private static BomaViewPanel panel;

  @BeforeClass
  public static void startProgram() throws Exception {
    Program.start();
    view = (BomaView) MeasurementPlugin.getInstance().getViews(new Perspective("SMC"))[0];
    // The panel is found once by a recursive component search and shared by all tests.
    panel = (BomaViewPanel) find(view.getViewPanel(), BomaViewPanel.class);
  }

  @Test
  public void treesShowStoreysWithTheirSpacesAndSpacesUnderTheirCategories() throws Exception {
    onEdt(() -> {
      IObjectTreeTable tree = panel.getActiveTreeTable();
      // Row 0 of the buildings tree is the building node.
      assertTrue(node(tree, 0).getUserObject() instanceof SBuilding);
      List storeys = new ArrayList();
      // The building's storey nodes are collected into the list; the example model has two
      // storeys.
      panel.getChildNodes(node(tree, 0), SBuildingStorey.class, storeys, false);
      assertEquals(2, storeys.size());
      for (Object storey : storeys) {
        List spaces = new ArrayList();
        panel.getUserObjects((IObjectTreeTableNode) storey, SSpace.class, spaces, true);
        assertEquals(6, spaces.size()); // the storey's rooms, not its gross-area group
        for (Object space : spaces) {
          assertFalse(((SSpace) space).isSpaceGroup());
          // Each space must lie under the node of its nearest storey.
          assertEquals(((IObjectTreeTableNode) storey).getUserObject(), ConstructionUtils.getNearestStorey((SSpace) space));
        }
      }
    });
    // Categories switches the active tree to category grouping; the finally block switches back to
    // Buildings, so later tests see the building tree again.
    click("Categories");
    try {
      onEdt(() -> {
        List categoryNodes = new ArrayList();
        // Every row of the category tree is scanned for category child nodes.
        for (int row = 0; row < panel.getActiveTreeTable().getRowCount(); row++) {
          panel.getChildNodes(node(panel.getActiveTreeTable(), row), ANSIBOMACategory.class, categoryNodes, false);
        }
        Set spaces = new HashSet();
        for (Object n : categoryNodes) {
          IObjectTreeTableNode categoryNode = (IObjectTreeTableNode) n;
          List below = new ArrayList();
          panel.getUserObjects(categoryNode, SSpace.class, below, true);
          for (Object space : below) {
            assertEquals(categoryNode.getUserObject(), BOMAUtils.getBOMACategory((SSpace) space));
          }
          // A Set counts a space listed under several category nodes only once; 12 is 6 spaces on
          // each of the two storeys.
          spaces.addAll(below);
        }
        assertEquals(12, spaces.size());
      });
    } finally {
      click("Buildings");
    }
  }

  @Test
  public void selectButtonPutsTheSpacesOfTheSelectedStoreyInTheSelection() throws Exception {
    // Row 1 is the first storey, right below the building in row 0.
    onEdt(() -> panel.getActiveTreeTable().setRowSelectionInterval(1, 1)); // the first storey
    try {
      click("Select");
      onEdt(() -> {
        Set selection = SelectionPlugin.getInstance().getSelection();
        // Select must put exactly the storey's 6 spaces into the selection.
        assertEquals(6, selection.size());
        for (Object space : selection) {
          assertEquals(node(panel.getActiveTreeTable(), 1).getUserObject(), ConstructionUtils.getNearestStorey((SSpace) space));
        }
      });
    } finally {
      onEdt(() -> {
        SelectionPlugin.getInstance().getSelection().clear();
        panel.getActiveTreeTable().clearSelection();
      });
    }
  }

  @Test
  public void spaceVisualizationHandsItsOutlineAndLabelsToThePlanView() throws Exception {
    List<Object> seen = new ArrayList<>();
    onEdt(() -> {
      IObjectTreeTable tree = panel.getActiveTreeTable();
      int row = 0;
      // Walks down past the building and storey rows to the first space row.
      while (!(node(tree, row).getUserObject() instanceof SSpace)) {
        row++;
      }
      tree.setRowSelectionInterval(row, row);
      SSpace space = (SSpace) node(tree, row).getUserObject();
      panel.getRowVisualization(new int[] {row}).visualize(recorder(seen));
      // The space goes to index 0 of the list, so it can be read back outside the lambda.
      seen.add(0, space);
    });
    SSpace space = (SSpace) seen.get(0);
    assertTrue(seen.contains(space.spaceNumber.getStringValue()));
    // The label shows the GSA net area in the user's area format.
    assertTrue(seen.contains(UnitSettingPlugin.getInstance().getAreaFormat().format(BOMAUtils.getGSANetArea(space))));
    // the red outline is the space's ANSI/BOMA polygon
    assertEquals(BOMAUtils.getBOMAArea(space).getBounds2D(), seen.get(seen.indexOf(Color.RED) + 1));

    // Before the toggle, the plan view has no pure red pixel.
    assertFalse(hasRed(planImage()));
    click("Area Visualization");
    try {
      assertTrue(hasRed(planImage()));
    } finally {
      // A second click turns the toggle off again, so no red is left in the plan view.
      click("Area Visualization");
      onEdt(() -> panel.getActiveTreeTable().clearSelection());
    }
    assertFalse(hasRed(planImage()));
  }

  /** Records the labels, and each line colour followed by the lines' bounds. */
  private static VisualizationInterface recorder(List<Object> seen) {
    // Only visualize and addText record anything; the other methods do nothing.
    return new VisualizationInterface() {
      public void clearVisualizations() { }
      public void setVisible(boolean visible) { }
      public void setFootprintsVisible(boolean visible) { }
      public void setFootprintsVisible(double minZ, double maxZ, boolean visible) { }
      public void visualize(LineArrayEntity lines) {
        Rectangle2D bounds = null;
        for (Object p : lines.getPoints()) {
          // Each point becomes a zero-size rectangle and the union grows the bounding box; points
          // (0,0) and (3,2) give x 0 to 3 and y 0 to 2.
          Rectangle2D r = new Rectangle2D.Double(((Point) p).x, ((Point) p).y, 0, 0);
          bounds = bounds == null ? r : bounds.createUnion(r);
        }
        // The colour is added just before the bounds, which the check after indexOf(Color.RED) + 1
        // relies on.
        seen.add(lines.getColor().get());
        seen.add(bounds);
      }
      public void addText(String text, Font font, Color color, Point position, double tolerance) {
        seen.add(text);
      }
    };
  }

  private static BufferedImage planImage() throws Exception {
    BufferedImage[] image = new BufferedImage[1];
    // The snapshot of the scene's first canvas is taken on the event thread.
    onEdt(() -> image[0] = Snapshot.capture(J3dUtils.getSceneModel().getCanvases()[0].getCanvas()));
    return image[0];
  }

  private static boolean hasRed(BufferedImage image) {
    for (int x = 0; x < image.getWidth(); x++) {
      for (int y = 0; y < image.getHeight(); y++) {
        // Only an exact RGB match counts, so shaded or blended red is not seen as red.
        if (image.getRGB(x, y) == Color.RED.getRGB()) {
          return true;
        }
      }
    }
    return false;
  }

  private static IObjectTreeTableNode node(IObjectTreeTable tree, int row) {
    // Column 0 of the tree table holds the node itself.
    return (IObjectTreeTableNode) tree.getValueAt(row, 0);
  }

  private static void click(String text) throws Exception {
    onEdt(() -> {
      for (Component c : view.getToolBar().getComponents()) {
        // Matches on button text only, not on tooltip.
        if (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText())) {
          ((AbstractButton) c).doClick();
          return;
        }
      }
      throw new AssertionError("no button " + text);
    });
  }

  private static void onEdt(Runnable r) throws Exception {
    SwingUtilities.invokeAndWait(r);
  }

  private static Component find(Container root, Class type) {
    for (Component c : root.getComponents()) {
      if (type.isInstance(c)) {
        return c;
      }
      // Depth-first: a subtree that holds a match is searched again to return that match.
      if (c instanceof Container && find((Container) c, type) != null) {
        return find((Container) c, type);
      }
    }
    return null;
  }
}
