// Stand-in for the host application's API: format of internal lengths (mm) in the display length unit.
package com.solibri.saf.plugins.unitsettingplugin;

public class LengthFormat extends UnitFormat {
    LengthFormat(LengthUnitType unit, int decimals) {
        super(unit.mm, unit.symbol, decimals);
    }
}
