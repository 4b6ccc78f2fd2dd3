// Stand-in for the host application's API: an Area that its holder cannot change.
package com.solibri.saf.plugins.layoutplugin;

import java.awt.geom.Area;

public class ImmutableArea {
    private final Area area;

    public ImmutableArea(Area area) {
        this.area = new Area(area);
    }

    /** A fresh copy of the wrapped area. */
    public Area getAreaCopy() {
        return new Area(area);
    }
}
