package gov.calnorix.smc.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.solibri.sae.redox.PropertySet;
import com.solibri.sae.solibri.SContains;
import com.solibri.sae.solibri.construction.SBuilding;
import com.solibri.sae.solibri.construction.SBuildingStorey;
import com.solibri.sae.solibri.construction.SSpace;
import com.solibri.sae.solibri.construction.SWall;
import com.solibri.saf.plugins.layoutplugin.LayoutPlugin;
import com.solibri.saf.plugins.modelhandling.ProductModelHandlingPlugin;
import com.solibri.saf.plugins.unitsettingplugin.UnitSettingPlugin;
import gov.calnorix.Program;
import java.io.File;
import java.util.Arrays;
import java.util.Iterator;
import javax.swing.SwingUtilities;
import org.junit.Test;

/**
 * Issue 4: ANSI/BOMA values of the example model against figures worked out by hand (m² = 1e6 mm²).
 * Ground floor spaces: 101 office 96, 102 store 144, 103 floor common 60, 104 building common 119.84
 * (12 x 10 less a 0.4 x 0.4 hole), 105 vertical penetration 40, 106 PBS specific / STP parking 140;
 * gross-area group 30.4 x 20.4 = 620.16. First floor: offices 120 + 120 + 119.84, floor common 60,
 * vertical penetration 40, building common 140.
 */
public class BomaAreasTest {

  /**
   * Areas come in mm², so one m² is 1e6 of them and each 1.0 delta below allows 1 mm².
   */
  private static final double M2 = 1e6;

  @Test
  public void areasFollowMethodAndUserCategory() throws Exception {
    Program.start();
    SBuildingStorey[] storeys = BomaPlugin.getStoreys();
    // Sorted so that index 0 is the ground floor the hand-worked figures refer to.
    Arrays.sort(storeys, SBuildingStorey.STOREY_COMPARATOR);
    SBuildingStorey gf = storeys[0];
    SBuilding building = (SBuilding) gf.getRelated(SContains.class, false, SBuilding.class).first();
    SSpace office = space(gf, "101");
    SSpace corridor = space(gf, "103");
    BOMASettings settings = BOMASettings.getInstance();
    // Saved so the finally block can put the method back for other tests sharing this JVM's
    // settings.
    int method = settings.getAreaCalculationMethod();
    try {
      // GSA method (1): STP parking leaves the measured gross area, floor common is usable, R/U = 1.
      settings.setAreaCalculationMethod(1);
      assertEquals(620.16 * M2, BOMAUtils.getGrossBuildingArea(gf), 1.0);
      // Holds only while the unit settings format areas in m² with two decimals.
      assertEquals("620.16 m²", UnitSettingPlugin.getInstance().getAreaFormat().format(BOMAUtils.getGrossBuildingArea(gf)));
      // 620.16 less the 140 of STP parking.
      assertEquals(480.16 * M2, BOMAUtils.getGrossBuildingAreaWOParking(gf), 1.0);
      // The six spaces sum to 599.84 (96 + 144 + 60 + 119.84 + 40 + 140); the GSA method leaves
      // out the 140 of parking.
      assertEquals(459.84 * M2, BOMAUtils.getMeasuredGrossArea(gf), 1.0);
      assertEquals(419.84 * M2, BOMAUtils.getFloorRentableArea(gf), 1.0); // 599.84 - stair 40 - parking 140
      assertEquals(419.84 * M2, BOMAUtils.getFloorUsableArea(gf), 1.0);
      assertEquals(979.68 * M2, BOMAUtils.getBuildingRentableArea(building), 1.0); // 419.84 + 559.84
      assertEquals(1.63, BOMAUtils.getBuildingRURatio(building), 1e-9); // 979.68 / (240 + 359.84)

      // ANSI/BOMA method (0): floor R/U = 419.84 / 359.84 -> 1.17 (first floor 559.84 / 499.84 -> 1.12).
      settings.setAreaCalculationMethod(0);
      assertEquals(599.84 * M2, BOMAUtils.getMeasuredGrossArea(gf), 1.0);
      assertEquals(359.84 * M2, BOMAUtils.getFloorUsableArea(gf), 1.0);
      assertEquals(60 * M2, BOMAUtils.getFloorCommonArea(gf), 1.0);
      // Exact to 1e-9 because the ratio is rounded to two decimals first: 419.84 / 359.84 = 1.1667
      // becomes 1.17.
      assertEquals(1.17, BOMAUtils.getFloorRURatio(gf), 1e-9);
      // A space's basic rentable area is its floor's R/U ratio times its own area.
      assertEquals(1.17 * 96 * M2, BOMAUtils.getBOMABasicRentableArea(office), 1.0);
      // 1.17 * 359.84 + 1.12 * 499.84 = 980.8336; common 1.17 * 119.84 + 1.12 * 140 = 297.0128 -> 1.43
      assertEquals(980.8336 * M2, BOMAUtils.getBuildingRentableArea(building), 1.0);
      assertEquals(1.43, BOMAUtils.getBuildingRURatio(building), 1e-9);

      // A user category: the corridor (floor common, 60) becomes office under the GSA method.
      settings.setAreaCalculationMethod(1);
      // This user category overrides the one from the model until the finally block removes it.
      BOMAUtils.setBOMACategory(corridor, ANSIBOMACategory.OFFICE_SPACE);
      // Office 96 plus the corridor's 60.
      assertEquals(156 * M2, BOMAUtils.getFloorUsableOfficeArea(gf), 1.0);
      assertEquals(1.48, BOMAUtils.getBuildingRURatio(building), 1e-9); // 979.68 / 659.84
      assertEquals(1.48 * 60 * M2, BOMAUtils.getPsetValue(corridor, BOMAUtils.PSET_BOMA_OFFICE_RENTABLE_AREA), 1.0);
    } finally {
      // Reset as the view's reset-categories action does, and restore the method.
      ((PropertySet) corridor.getExtensionProperty(BOMAUtils.PSET_NAME)).getProperty(BOMAUtils.PSET_CATEGORY_NAME).removeValue();
      ProductModelHandlingPlugin.getInstance().setModelModified(true);
      settings.setAreaCalculationMethod(method);
    }
    // Checked after the finally block, so these pass only if the reset really restored the model's
    // category.
    assertEquals(ANSIBOMACategory.FLOOR_COMMON, BOMAUtils.getBOMACategory(corridor));
    assertEquals(96 * M2, BOMAUtils.getFloorUsableOfficeArea(gf), 1.0);
  }

  @Test
  public void sharedAreaGoesToTheLowerPriorityValue() throws Exception {
    Program.start();
    SBuildingStorey[] storeys = BomaPlugin.getStoreys();
    Arrays.sort(storeys, SBuildingStorey.STOREY_COMPARATOR);
    BomaPlugin plugin = (BomaPlugin) BomaPlugin.getInstance();
    SSpace office = space(storeys[0], "101");
    SSpace stair = space(storeys[0], "105");
    SWall wall = (SWall) BomaPlugin.getInstances(SWall.class)[0];
    assertEquals(0.0, plugin.getRentableAreaRatio(office, stair), 0.0); // office 30 against vertical penetration 10
    assertEquals(1.0, plugin.getRentableAreaRatio(stair, office), 0.0);
    // Two offices, one on each storey, have the same priority and split the shared area evenly.
    assertEquals(0.5, plugin.getRentableAreaRatio(office, space(storeys[1], "201")), 0.0);
    assertEquals(1.0, plugin.getRentableAreaRatio(office, wall), 0.0); // a space always wins against a wall
    assertEquals(0.5, plugin.getRentableAreaRatio(wall, wall), 0.0);
  }

  @Test
  public void externalColumnsAndWallsShapeTheAreas() throws Exception {
    Program.start();
    try {
      // Replaces the current model; the finally block reopens the example model that the other
      // tests count on.
      open("src/test/resources/external-columns.xml");
      SBuildingStorey storey = BomaPlugin.getStoreys()[0];
      SSpace office = (SSpace) BomaPlugin.getInstances(SSpace.class)[0];
      // 99.92 less the large column's 3 inside the office, plus the notch the small column fills.
      assertEquals(97 * M2, LayoutPlugin.getArea(BOMAUtils.getBOMAArea(office)), 1.0);
      // With no gross-area group: office, walls (10.4 x 10.4) and the large column's 2 x 0.3 outside.
      assertEquals(108.76 * M2, BOMAUtils.getGrossBuildingArea(storey), 1.0);
      // A STAR type without a value is no type; the storey's parking deduction still runs.
      assertNull(BOMAUtils.getSTARSpaceType(office));
      assertEquals(108.76 * M2, BOMAUtils.getGrossBuildingAreaWOParking(storey), 1.0);
    } finally {
      open("stubs/models/example.xml");
    }
  }

  /**
   * invokeAndWait returns only after openModels has returned on the event thread.
   */
  private static void open(String path) throws Exception {
    final File[] files = {new File(path)};
    SwingUtilities.invokeAndWait(() -> ProductModelHandlingPlugin.getInstance().openModels(files));
  }

  /**
   * Returns null when the storey holds no space with this number.
   */
  private static SSpace space(SBuildingStorey storey, String number) {
    for (Iterator it = storey.getRelated(SContains.class, true, SSpace.class).iterator(); it.hasNext();) {
      SSpace space = (SSpace) it.next();
      if (number.equals(space.spaceNumber.getStringValue())) {
        return space;
      }
    }
    return null;
  }
}
