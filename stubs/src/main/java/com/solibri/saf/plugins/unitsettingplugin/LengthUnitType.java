// Stand-in for the host application's API: length units (internal unit: mm).
package com.solibri.saf.plugins.unitsettingplugin;

public enum LengthUnitType {
    METER(1000.0, "m"),
    DECIMAL_INCHES(25.4, "in");

    final double mm;
    final String symbol;

    LengthUnitType(double mm, String symbol) {
        this.mm = mm;
        this.symbol = symbol;
    }

    /** A length in mm, in this unit. */
    public double getExternalValue(double internalValue) {
        return internalValue / mm;
    }
}
