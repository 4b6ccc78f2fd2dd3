// Stand-in for the host application's API: a space category of the measurement plug-in.
package com.solibri.saf.plugins.measurementplugin.core.space;

import java.awt.Color;

public interface SpaceCategory {
    String getNumber();

    Color getColor();

    /** A lower value wins the area shared with a neighbouring space. */
    int getPriority();
}
