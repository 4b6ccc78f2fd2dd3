// Stand-in for the host application's API: rentable (dominant) area outlines of spaces.
package com.solibri.saf.plugins.measurementplugin.core.space.area;

import com.solibri.sae.solibri.construction.SSpace;
import com.solibri.saf.plugins.layoutplugin.LayoutPlugin;
import com.solibri.saf.plugins.measurementplugin.MeasurementPlugin;
import com.solibri.saf.plugins.modelsearchtreeplugin.ModelSearchTreePlugin;
import com.solibri.sai.pmi.IComponent;

import java.awt.geom.Area;

/**
 * Each space starts from the plug-in's createSpaceArea(space). With dominant areas on, the part it
 * shares with another space of the same storey (vertical extents overlap) goes to the space that
 * the plug-in's getRentableAreaRatio favours: above 0.5 the first, below 0.5 the second, and at
 * exactly 0.5 the space with the lower id. Space groups are not measured and never compete.
 * Nothing is cached, so every result follows the current model and categories.
 */
public class RentableAreaCalculator {
    private boolean doDominantAreas;

    public void setDoDominantAreas(boolean value) {
        doDominantAreas = value;
    }

    /** The stand-in has no gross-area extension, so there is nothing to switch. */
    public void setDoGrossAreas(boolean value) {
    }

    public Area getRentableArea(SSpace space) {
        MeasurementPlugin plugin = MeasurementPlugin.getInstance();
        Area area = plugin.createSpaceArea(space).getAreaCopy();
        if (!doDominantAreas || space.isSpaceGroup()) {
            return area;
        }
        IComponent[] near = ModelSearchTreePlugin.getInstance().search(space, SSpace.class, 0.0, 0.0);
        for (int i = 0; i < near.length; i++) {
            SSpace other = (SSpace) near[i];
            if (other.isSpaceGroup() || other.bottomZ >= space.topZ || other.topZ <= space.bottomZ) {
                continue;
            }
            double ratio = plugin.getRentableAreaRatio(space, other);
            if (ratio < 0.5 || (ratio == 0.5 && other.getId() < space.getId())) {
                area.subtract(plugin.createSpaceArea(other).getAreaCopy());
            }
        }
        return area;
    }

    /** Union of the rentable areas of the spaces (space groups left out). */
    public Area getRentableArea(SSpace[] spaces) {
        Area result = new Area();
        for (int i = 0; i < spaces.length; i++) {
            if (!spaces[i].isSpaceGroup()) {
                result.add(getRentableArea(spaces[i]));
            }
        }
        return result;
    }

    /** In place: removes slivers, spikes and cracks narrower than tol (opening, then closing). */
    public void cleanArea(Area area, double tol) {
        LayoutPlugin.resizeArea(area, -tol / 2, false);
        LayoutPlugin.resizeArea(area, tol, false);
        LayoutPlugin.resizeArea(area, -tol / 2, false);
    }
}
