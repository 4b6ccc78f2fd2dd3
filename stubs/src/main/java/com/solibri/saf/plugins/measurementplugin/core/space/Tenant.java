// Stand-in for the host application's API: a tenant grouping level of the measurement tree.
package com.solibri.saf.plugins.measurementplugin.core.space;

public interface Tenant {
}
