// Stand-in for the host application's API: compartmentation (building envelope) services.
package com.solibri.saf.plugins.compartmentationplugin;

import com.solibri.sae.solibri.construction.SColumn;
import com.solibri.sae.solibri.construction.SWall;
import com.solibri.sai.pmi.IComponent;

public class CompartmentationPlugin {
    /**
     * True when the element is on the building envelope. The stand-in reads the element's own
     * "is external" flag from the model file (walls and columns carry one); every other
     * component is not an envelope element.
     */
    public static boolean isExternalElement(IComponent component) {
        if (component instanceof SWall) {
            return ((SWall) component).isExternal.getBooleanValue();
        }
        if (component instanceof SColumn) {
            return ((SColumn) component).isExternal.getBooleanValue();
        }
        return false;
    }
}
