// Stand-in for the host application's API: area units (internal unit: mm²).
package com.solibri.saf.plugins.unitsettingplugin;

public enum AreaUnitType {
    SQUARE_METER(1.0e6, "m²"),
    SQUARE_FEET(304.8 * 304.8, "ft²");

    final double mm2;
    final String symbol;

    AreaUnitType(double mm2, String symbol) {
        this.mm2 = mm2;
        this.symbol = symbol;
    }

    /** A value in this unit, in mm². */
    public double getInternalValue(double value) {
        return value * mm2;
    }

    /** The internal value rounded to whole units of this unit, in mm². */
    public double getRoundedInternalValue(double internalValue) {
        return Math.round(internalValue / mm2) * mm2;
    }
}
