package gov.calnorix.smc.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.solibri.sae.solibri.SContains;
import com.solibri.sae.solibri.construction.SBuilding;
import com.solibri.sae.solibri.construction.SBuildingStorey;
import com.solibri.sae.solibri.construction.SSpace;
import com.solibri.sae.solibri.construction.util.ConstructionUtils;
import gov.calnorix.Program;
import java.util.Arrays;
import java.util.Iterator;
import org.junit.Test;

/** Issue 3/4: the example model opened by the program, as the plug-in sees it (storeys, containment, areas). */
public class ModelLoadingTest {

  @Test
  public void exampleModelGivesStoreysSpacesAndAreas() throws Exception {
    Program.start();

    SBuildingStorey[] storeys = BomaPlugin.getStoreys();
    Arrays.sort(storeys, SBuildingStorey.STOREY_COMPARATOR);
    assertEquals(2, storeys.length);
    assertEquals("Ground Floor", storeys[0].storeyName());
    assertEquals(3500.0, storeys[1].bottomElevation.getDoubleValue(), 0.0);

    // Ground floor: six spaces plus its gross-area group; the lobby is 12 m x 10 m less a 0.4 m x 0.4 m column hole.
    SSpace lobby = null;
    int spaces = 0;
    for (Iterator it = storeys[0].getRelated(SContains.class, true, SSpace.class).iterator(); it.hasNext();) {
      SSpace space = (SSpace) it.next();
      if (!space.isSpaceGroup()) {
        spaces++;
      }
      if ("104".equals(space.spaceNumber.getStringValue())) {
        lobby = space;
      }
    }
    assertEquals(6, spaces);
    assertEquals(119.84e6, lobby.area.getDoubleValue(), 1.0);
    assertSame(storeys[0], ConstructionUtils.getNearestStorey(lobby));
    assertEquals(ANSIBOMACategory.BUILDING_COMMON, BOMAUtils.getBOMACategory(lobby));

    SBuilding building = (SBuilding) lobby.getRelated(SContains.class, false, SBuilding.class, 10).first();
    assertEquals(14, building.getRelated(SContains.class, true, SSpace.class, 3).size());
    assertEquals(0, building.getRelated(SContains.class, true, SSpace.class).size());
  }
}
