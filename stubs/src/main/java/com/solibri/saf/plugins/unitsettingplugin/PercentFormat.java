// Stand-in for the host application's API: format of ratios as percentages (0.75 -> "75.00 %").
package com.solibri.saf.plugins.unitsettingplugin;

public class PercentFormat extends UnitFormat {
    PercentFormat(int decimals) {
        super(0.01, "%", decimals);
    }
}
