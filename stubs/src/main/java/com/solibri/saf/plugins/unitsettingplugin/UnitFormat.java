// Stand-in for the host application's API: number format that converts internal values to a display unit.
package com.solibri.saf.plugins.unitsettingplugin;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.FieldPosition;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.Locale;

/** Formats value / unitSize with the given decimals followed by " " + symbol, e.g. "1,234.56 m²". */
public class UnitFormat extends NumberFormat {
    private final double unitSize;
    private final String symbol;
    private final DecimalFormat decimal;

    UnitFormat(double unitSize, String symbol, int decimals) {
        this.unitSize = unitSize;
        this.symbol = symbol;
        decimal = new DecimalFormat(decimals > 0 ? "#,##0." + "0000000000".substring(0, decimals) : "#,##0",
            DecimalFormatSymbols.getInstance(Locale.US));
    }

    public StringBuffer format(double value, StringBuffer toAppendTo, FieldPosition pos) {
        return decimal.format(value / unitSize, toAppendTo, pos).append(' ').append(symbol);
    }

    public StringBuffer format(long value, StringBuffer toAppendTo, FieldPosition pos) {
        return format((double) value, toAppendTo, pos);
    }

    public Number parse(String source, ParsePosition pos) {
        Number n = decimal.parse(source, pos);
        return n == null ? null : Double.valueOf(n.doubleValue() * unitSize);
    }
}
