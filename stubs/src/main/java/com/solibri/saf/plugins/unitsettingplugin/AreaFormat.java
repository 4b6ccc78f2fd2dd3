// Stand-in for the host application's API: format of internal areas (mm²) in the display area unit.
package com.solibri.saf.plugins.unitsettingplugin;

public class AreaFormat extends UnitFormat {
    AreaFormat(AreaUnitType unit, int decimals) {
        super(unit.mm2, unit.symbol, decimals);
    }
}
