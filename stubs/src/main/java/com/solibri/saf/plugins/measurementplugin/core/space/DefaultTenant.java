// Stand-in for the host application's API: a named tenant record with a display colour.
package com.solibri.saf.plugins.measurementplugin.core.space;

import java.awt.Color;

public class DefaultTenant implements Tenant {
    private final String name;
    private final Color color;

    public DefaultTenant(String name, Color color) {
        this.name = name;
        this.color = color;
    }

    public String toString() {
        return name;
    }
}
