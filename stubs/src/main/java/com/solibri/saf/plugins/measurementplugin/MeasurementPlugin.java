// Stand-in for the host application's API: base class of the measurement plug-ins (BOMA is one).
package com.solibri.saf.plugins.measurementplugin;

import com.solibri.sae.solibri.SEntity;
import com.solibri.sae.solibri.construction.SSpace;
import com.solibri.saf.core.IView;
import com.solibri.saf.core.Perspective;
import com.solibri.saf.core.PlugInExitException;
import com.solibri.saf.core.PluginSettingsPanel;
import com.solibri.saf.core.PluginStateChangedEvent;
import com.solibri.saf.plugins.layoutplugin.ImmutableArea;
import com.solibri.saf.plugins.layoutplugin.LayoutPlugin;
import com.solibri.saf.plugins.measurementplugin.core.space.SpaceCategory;
import com.solibri.saf.plugins.measurementplugin.core.space.Tenant;
import com.solibri.saf.plugins.measurementplugin.core.space.area.RentableAreaCalculator;

import java.net.URL;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class MeasurementPlugin {
    private static MeasurementPlugin instance;

    private final RentableAreaCalculator calculator = new RentableAreaCalculator();

    public MeasurementPlugin() {
        instance = this;
    }

    /** The constructed plug-in (the concrete subclass). */
    public static MeasurementPlugin getInstance() {
        return instance;
    }

    public RentableAreaCalculator getRentableAreaCalculator() {
        return calculator;
    }

    /** An icon from the plug-in class's package folder res/images/, or null if there is none. */
    public Icon getIcon(String resourceName) {
        URL url = getClass().getResource("res/images/" + resourceName);
        return url == null ? null : new ImageIcon(url);
    }

    public ResourceBundle initResources(Locale currentLocale) {
        return null;
    }

    public void exit() throws PlugInExitException {
    }

    public void update(PluginStateChangedEvent event) {
    }

    public IView[] getViews(Perspective perspective) {
        return new IView[0];
    }

    public PluginSettingsPanel[] getSettingsPanels() {
        return new PluginSettingsPanel[0];
    }

    public SpaceCategory getSpaceCategory(SSpace space) {
        return null;
    }

    /** Share of the area between the two entities that goes to the first: 1.0 all, 0.0 none, 0.5 equal. */
    public double getRentableAreaRatio(SEntity entity1, SEntity entity2) {
        return 0.5;
    }

    public Tenant getTenant(SSpace space) {
        return null;
    }

    public void setSpaceCategory(SSpace space, SpaceCategory category) {
    }

    /** The base area of a space used by the rentable area calculator. */
    public ImmutableArea createSpaceArea(SSpace space) {
        return new ImmutableArea(LayoutPlugin.getAreaCopy(space));
    }
}
