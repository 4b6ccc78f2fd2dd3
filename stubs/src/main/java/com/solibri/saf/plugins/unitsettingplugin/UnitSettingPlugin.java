// Stand-in for the host application's API: the user's display units.
package com.solibri.saf.plugins.unitsettingplugin;

/** Display units of the stand-in: square metres, metres and percentages, each with 2 decimals. */
public class UnitSettingPlugin {
    private static final UnitSettingPlugin INSTANCE = new UnitSettingPlugin();

    private final AreaFormat areaFormat = new AreaFormat(AreaUnitType.SQUARE_METER, 2);
    private final LengthFormat lengthFormat = new LengthFormat(LengthUnitType.METER, 2);
    private final PercentFormat percentFormat = new PercentFormat(2);

    public static UnitSettingPlugin getInstance() {
        return INSTANCE;
    }

    public AreaFormat getAreaFormat() {
        return areaFormat;
    }

    public LengthFormat getLengthFormat() {
        return lengthFormat;
    }

    public PercentFormat getPercentFormat() {
        return percentFormat;
    }
}
