/*
 * Extends the measurement plugin with ANSI/BOMA area reporting: it attaches property sets of
 * calculator-backed properties to spaces, storeys and buildings, ranks spaces for rentable-area
 * splitting, and colors tenants. Product-model events reach update(), which calls initPsets() to
 * walk every entity and wire the calculators through initPropertySets(); the calculators
 * themselves only cast the component and delegate to BOMAUtils. A pair of id sets stored on the
 * current product model records which sub-models supply spaces and which supply construction.
 * getInstances() and createSpaceArea() read those sets, so storeys and spaces come from space
 * models and columns from construction models. The static helpers cast getInstance() to
 * BomaPlugin, so they need a plugin instance to exist.
 */
package gov.calnorix.smc.plugins;

import com.solibri.sae.geometry.MaterialInfo;
import com.solibri.sae.geometry.Point;
import com.solibri.sae.redox.DoubleProperty;
import com.solibri.sae.redox.Entity;
import com.solibri.sae.redox.EntityFilterInterface;
import com.solibri.sae.redox.Model;
import com.solibri.sae.redox.ObjectProperty;
import com.solibri.sae.redox.Property;
import com.solibri.sae.redox.PropertySet;
import com.solibri.sae.redox.TimeConsumingCalculator;
import com.solibri.sae.solibri.SEntity;
import com.solibri.sae.solibri.construction.SBuilding;
import com.solibri.sae.solibri.construction.SBuildingStorey;
import com.solibri.sae.solibri.construction.SColumn;
import com.solibri.sae.solibri.construction.SModel;
import com.solibri.sae.solibri.construction.SSpace;
import com.solibri.sae.solibri.construction.SWall;
import com.solibri.sae.ui.Ui;
import com.solibri.sae.util.Utils;
import com.solibri.saf.core.Application;
import com.solibri.saf.core.IView;
import com.solibri.saf.core.Perspective;
import com.solibri.saf.core.PlugInExitException;
import com.solibri.saf.core.PluginSettingsPanel;
import com.solibri.saf.core.PluginStateChangedEvent;
import com.solibri.saf.plugins.cadplugin.CadPluginStateChangedEvent;
import com.solibri.saf.plugins.cadplugin.CadPluginStateEventTypes;
import com.solibri.saf.plugins.compartmentationplugin.CompartmentationPlugin;
import com.solibri.saf.plugins.layoutplugin.ImmutableArea;
import com.solibri.saf.plugins.layoutplugin.LayoutPlugin;
import com.solibri.saf.plugins.measurementplugin.MeasurementPlugin;
import com.solibri.saf.plugins.measurementplugin.core.space.DefaultTenant;
import com.solibri.saf.plugins.measurementplugin.core.space.SpaceCategory;
import com.solibri.saf.plugins.measurementplugin.core.space.Tenant;
import com.solibri.saf.plugins.measurementplugin.core.space.area.RentableAreaCalculator;
import com.solibri.saf.plugins.modelhandling.ModelHandlingPluginStateChangedEvent;
import com.solibri.saf.plugins.modelhandling.ModelHandlingPluginStateEventTypes;
import com.solibri.saf.plugins.modelhandling.ProductModelHandlingPlugin;
import com.solibri.saf.plugins.modelsearchtreeplugin.ModelSearchTreePlugin;
import com.solibri.saf.plugins.unitsettingplugin.AreaUnitType;
import com.solibri.sai.pmi.IComponent;
import com.solibri.sai.pmi.IDoubleCalculator;
import com.solibri.sai.pmi.IObjectCalculator;

import gov.calnorix.smc.plugins.ui.ModelsToReportSelectionDialog;
import gov.calnorix.smc.plugins.views.BomaView;

import java.awt.Color;
import java.awt.geom.Area;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Set;

import javax.vecmath.Tuple3d;
import javax.vecmath.Vector3d;

public class BomaPlugin extends MeasurementPlugin
{
    //Keys of the model usage data stored on the product model
    private static final String MODEL_USAGE_PROPERTIES = "MODEL_USAGE_PROPERTIES";
    private static final String MODEL_USAGE_SETS = "MODEL_USAGE_SETS";

    /**
     * Indices into the two-element Set array kept under MODEL_USAGE_SETS: SPACE_MODELS selects the
     * set of sub-model ids with relevant spaces, CONSTRUCTION_MODELS the set with relevant
     * construction.
     */
    public static final int SPACE_MODELS = 0;
    public static final int CONSTRUCTION_MODELS = 1;

    /**
     * Set once by the constructor; a second construction throws before this field or the
     * calculator settings change.
     */
    private static BomaPlugin instance = null;

    public BomaPlugin()
    {
        if (instance != null)
        {
            throw new IllegalStateException("BomaPlugin is a singleton");
        }
        instance = this;
        
        // Configures the inherited rentable-area calculator: dominant areas on, gross areas off;
        // getRentableAreaRatio() below supplies the priority that decides between competing
        // spaces.
        getRentableAreaCalculator().setDoDominantAreas(true);
        getRentableAreaCalculator().setDoGrossAreas(false);
    }

    /** {@inheritDoc} */
    public ResourceBundle initResources(Locale currentLocale)
    {
        return super.initResources(currentLocale);
    }

    /** {@inheritDoc} */
    public void exit() throws PlugInExitException
    {
    }

    /** {@inheritDoc} */
    public void update(PluginStateChangedEvent event)
    {
        // Base measurement handling runs first; only events whose plugin is the product model
        // handler, plus CAD events, get the extra handling below.
        super.update(event);
        if (event instanceof ModelHandlingPluginStateChangedEvent && event.getPlugin() == ProductModelHandlingPlugin.getInstance())
        {
            ModelHandlingPluginStateChangedEvent mhpsce = (ModelHandlingPluginStateChangedEvent) event;
            if (mhpsce.getType() == ModelHandlingPluginStateEventTypes.MODEL_OPENED)
            {
                // On open the property sets are only attached; the area caches are left alone.
                initPsets();
            }
            else if (mhpsce.getType() == ModelHandlingPluginStateEventTypes.MODEL_MODIFIED)
            {
                // A modification re-runs the wiring so newly added entities get property sets and
                // existing ones get their calculators reset, then drops cached areas that may be
                // stale.
                initPsets();
                BOMAUtils.clearAreaCaches();
            }
            else if (mhpsce.getType() == ModelHandlingPluginStateEventTypes.MODEL_CLOSED)
            {
                BOMAUtils.clearAreaCaches();
            }
        }
        else if (event instanceof CadPluginStateChangedEvent)
        {
            CadPluginStateChangedEvent cpsce = (CadPluginStateChangedEvent) event;
            if (cpsce.getType() == CadPluginStateEventTypes.IMPORT_ENDED)
            {
                // After a CAD import the user is offered a choice of models to report on, but only
                // when the dialog itself says it is worth showing.
                ModelsToReportSelectionDialog dialog = new ModelsToReportSelectionDialog();
                if (dialog.isWorthShowing())
                {
                    Ui.centerInContainer(dialog, Application.getApplication().getFrame());
                    dialog.setVisible(true);
                }
            }
        }
        // The view sees every event, including those not handled above.
        BomaView.getInstance().update(event);
    }

    public IView[] getViews(Perspective perspective)
    {
        // The view is contributed only to the perspective whose id is "SMC"; any other perspective
        // gets an empty array.
        if (perspective.getId().equals("SMC"))
        {
            return new IView[] {BomaView.getInstance()};
        }
        return new IView[0];
    }

    public PluginSettingsPanel[] getSettingsPanels()
    {
        return new PluginSettingsPanel[0];
    }

    /**
     * Returns the space category that your plugin recognizes for the given space.
     */
    public SpaceCategory getSpaceCategory(SSpace space)
    {
        return BOMAUtils.getBOMACategory(space);
    }

    /**
     * Returns 0.5 if both entities have the same priority value, 0.0 if the first one's value is
     * greater, 1.0 otherwise. Entities that are not spaces get the value 1000.
     */
    public double getRentableAreaRatio(SEntity entity1, SEntity entity2)
    {
        SSpace space1 = entity1 instanceof SSpace ? (SSpace)entity1 : null;
        SSpace space2 = entity2 instanceof SSpace ? (SSpace)entity2 : null;
        // Starting values: a space begins at 0 and a non-space at 1000. If only one entity is a
        // space, no category is read, so for a space against a wall p1=0, p2=1000 and the result
        // is 1.0; two non-spaces give 1000 against 1000 and so 0.5.
        int p1 = space1 == null ? 1000 : 0, p2 = space2 == null ? 1000 : 0;
        if (space1 != null && space2 != null)
        {
            SpaceCategory cat1 = getSpaceCategory(space1);
            SpaceCategory cat2 = getSpaceCategory(space2);
            // A space without a category counts as priority 0, the same as a space the category
            // lookup found nothing for.
            p1 = (cat1 != null ? cat1.getPriority() : 0);
            p2 = (cat2 != null ? cat2.getPriority() : 0);
            // Special case: a PBS Specific space of STAR type UFO gets the Office Space priority against an Office Space.
            if (cat1 == ANSIBOMACategory.OFFICE_SPACE &&
                cat2 == ANSIBOMACategory.PBS_SPECIFIC &&
                BOMAUtils.getSTARSpaceType(space2) == STARSpaceType.UFO)
            {
                p2 = ANSIBOMACategory.OFFICE_SPACE.getPriority();
            }
            else if (cat2 == ANSIBOMACategory.OFFICE_SPACE &&
                cat1 == ANSIBOMACategory.PBS_SPECIFIC &&
                BOMAUtils.getSTARSpaceType(space1) == STARSpaceType.UFO)
            {
                p1 = ANSIBOMACategory.OFFICE_SPACE.getPriority();
            }
        }
        // Equal priorities split the area evenly; otherwise the entity with the higher value gets
        // 0.0 and the other 1.0, so the ratio is all-or-nothing except on ties.
        if (p1 == p2)
        {
            return 0.5;
        }
        else
        {
            return p1 > p2 ? 0.0 : 1.0;
        }
    }

    /**
     * Palette cycled through by getTenant() to give each new tenant a color.
     */
    private static final MaterialInfo[] TENANT_COLORS = MaterialInfo.getPalette(0);

    /**
     * Shared fallback tenant returned for spaces with no occupant name; it is never put into
     * TENANT_MAP.
     */
    public static final Tenant UNDEF_TENANT = new DefaultTenant("Undefined", Color.LIGHT_GRAY);

    /**
     * Static map from occupant organization name to Tenant, shared by every model opened in the
     * session and never cleared here; its size picks the next palette color.
     */
    private static final HashMap TENANT_MAP = new HashMap();

    /**
     * Returns the tenant for the given space, UNDEF_TENANT if none. This may create a new tenant record,
     * if the tenant did not exist before.
     */
    public Tenant getTenant(SSpace space)
    {
        // The occupant organization name is the tenant key, so spaces with the same name share one
        // Tenant object and color.
        String tenant = BOMAUtils.getOccupantOrganizationName(space);
        Tenant result = (Tenant)TENANT_MAP.get(tenant);
        // Only non-empty names are stored, so a null or empty name always misses the map and falls
        // through to UNDEF_TENANT.
        if (result == null)
        {
            if (tenant != null && tenant.length() > 0)
            {
                // We assign a color to a new tenant, sort of looping around.
                Color color = TENANT_COLORS[TENANT_MAP.size() % TENANT_COLORS.length].getColor();
                // Example: with a palette of 8 entries the first tenant takes index 0 and the
                // ninth takes 8 % 8 = 0 again, repeating the first color.
                result = new DefaultTenant(tenant, color);
                TENANT_MAP.put(tenant, result);
            }
            else
            {
                result = UNDEF_TENANT;
            }
        }
        return result;
    }

    /**
     * Attempts to assign the given category to the given space.
     */
    public void setSpaceCategory(SSpace space, SpaceCategory value)
    {
        // The cast means only ANSIBOMACategory values can be assigned; any other SpaceCategory
        // implementation throws ClassCastException.
        BOMAUtils.setBOMACategory(space, (ANSIBOMACategory)value);
    }

    private void initPsets()
    {
        Model model = (Model)ProductModelHandlingPlugin.getInstance().getCurrentModel();
        // With no model open nothing is wired, and later events retry.
        if (model != null) // could be called when there is no Model open
        {
            // Every SEntity is visited; initPropertySets() ignores the types it does not handle.
            Enumeration enu = model.getEntities(SEntity.class);
            while (enu.hasMoreElements())
            {
                SEntity entity = (SEntity)enu.nextElement();
                initPropertySets(entity);
            }
        }
    }

    /**
     * Idempotent setup of a numeric property: an existing property is reused and only its quantity
     * type and calculator are reset, so repeated wiring on each model change never duplicates
     * properties.
     */
    private static void initProperty(SEntity entity, PropertySet pset, int quantityType, String propertyName,
                                     IDoubleCalculator calculator)
    {
        DoubleProperty property = (DoubleProperty)pset.getProperty(propertyName);
        if (property == null)
        {
            // The 0.0 initial value is a placeholder; the value shown comes from the calculator
            // set below.
            pset.addProperty(propertyName, new DoubleProperty(entity, 0.0, quantityType));
            // The property is re-read after adding so that the instance actually held by the set
            // is the one configured.
            property = (DoubleProperty)pset.getProperty(propertyName);
        }
        property.setQuantityType(quantityType);
        property.setDoubleCalculator(calculator);
    }

    /**
     * Same reuse rule as the numeric variant, for properties whose value is an object such as a
     * category.
     */
    private static void initProperty(SEntity entity, PropertySet pset, String propertyName, IObjectCalculator calculator)
    {
        if (pset.getProperty(propertyName) == null)
        {
            pset.addProperty(propertyName, new ObjectProperty(entity));
        }
        ((ObjectProperty)pset.getProperty(propertyName)).setObjectCalculator(calculator);
    }

    private static PropertySet initPropertySet(SEntity entity, String psetName)
    {
        // The property set lives as an extension property on the entity under the given name,
        // created on first use and returned unchanged afterwards.
        PropertySet pset = (PropertySet)entity.getExtensionProperty(psetName);
        if (pset == null)
        {
            pset = new PropertySet(entity);
            entity.addExtensionProperty(psetName, pset);
        }
        return pset;
    }

    /**
     * Chooses the property layout by entity type: non-group spaces, storeys and buildings each get
     * an "ANSI/BOMA Properties" set, and any other entity is left untouched. Area properties pass
     * quantity type 2 and the ratio properties 0.
     */
    public static void initPropertySets(SEntity entity)
    {
        // Space groups are excluded, so only individual spaces carry the per-space properties.
        if ((entity instanceof SSpace) && !((SSpace)entity).isSpaceGroup())
        {
            PropertySet pset = initPropertySet(entity, "ANSI/BOMA Properties");
            initProperty(entity, pset, "Category", PsetCategoryNameCalculator.instance);
            initProperty(entity, pset, "Building Category", PsetBuildingCategoryCalculator.instance);
            initProperty(entity, pset, "PBS Usable Area", PsetPBSUsableAreaCalculator.instance);
            initProperty(entity, pset, 2, "Usable Area", PsetANSIBOMAAreaCalculator.usableAreaInstance);
            initProperty(entity, pset, 2, "GSA BIM Area", PsetGSANetAreaCalculator.instance);
            // The "Rentable Area" property uses commonInstance, which matches BUILDING_COMMON and
            // FLOOR_COMMON spaces only.
            initProperty(entity, pset, 2, "Rentable Area", PsetANSIBOMAAreaCalculator.commonInstance);
            initProperty(entity, pset, 2, "Basic Rentable Area", PsetANSIBOMABasicRentableAreaCalculator.instance);
            initProperty(entity, pset, 2, "Polygon Area", PolygonAreaCalculator.instance);
            initProperty(entity, pset, 2, "Non-assignable Area", PsetANSIBOMAAreaCalculator.nonAssignableAreaInstance);
            initProperty(entity, pset, 2, "Office Rentable Area", PsetANSIBOMARentableAreaCalculator.instance);
        }
        else if (entity instanceof SBuildingStorey)
        {
            PropertySet pset = initPropertySet(entity, "ANSI/BOMA Properties");

            initProperty(entity, pset, 2, "Floor Gross Area", PsetANSIBOMAGrossBuildingAreaCalculator.instance);
            initProperty(entity, pset, 2, "Gross Building Area w/o Parking", PsetANSIBOMAGrossBuildingAreaWOParkingCalculator.instance);
            initProperty(entity, pset, 2, "Floor Measured Gross Area", PsetANSIBOMAMeasuredGrossAreaCalculator.instance);
            initProperty(entity, pset, 2, "Rentable and Usable Area", PsetANSIBOMAFloorRentableAreaCalculator.instance);
            initProperty(entity, pset, 2, "Floor Office and Rentable Area", PsetANSIBOMAFloorUsableAreaCalculator.instance);
            // individual categories
            initProperty(entity, pset, 2, "Office Polygon Area", PsetANSIBOMAFloorUsableOfficeAreaCalculator.instance);
            initProperty(entity, pset, 2, "Store Polygon Area", PsetANSIBOMAFloorUsableStoreAreaCalculator.instance);
            initProperty(entity, pset, 2, "Floor Rentable - Building Common Area", PsetANSIBOMAFloorUsableBuildingCommonAreaCalculator.instance);
            initProperty(entity, pset, 2, "Floor Rentable - Floor Common Area", PsetANSIBOMAFloorUsableFloorCommonAreaCalculator.instance);
            initProperty(entity, pset, 2, "Floor Major Vertical Penetration Polygon Area", PsetANSIBOMAFloorVerticalPenetrationAreaCalculator.instance);
            initProperty(entity, pset, 2, "PBS Specific Polygon Area", PsetANSIBOMAFloorPBSSpecificAreaCalculator.instance);
            // common floor area
            initProperty(entity, pset, 2, "Floor Common Area", PsetANSIBOMAFloorCommonAreaCalculator.instance);
            // ratio
            initProperty(entity, pset, 0, "Floor R/U Ratio", PsetANSIBOMAFloorRURatioCalculator.instance);
        }
        else if (entity instanceof SBuilding)
        {
            PropertySet pset = initPropertySet(entity, "ANSI/BOMA Properties");

            // A building reuses the name "Office Rentable Area" with a building-level calculator;
            // property sets are per entity, so this does not clash with the space property.
            initProperty(entity, pset, 2, "Office Rentable Area", PsetANSIBOMABuildingRentableAreaCalculator.instance);
            //ratio
            initProperty(entity, pset, 0, "Building R/U Ratio", PsetANSIBOMABuildingRURatioCalculator.instance);
        }
    }

    /**
     * Derives a space's ANSI/BOMA category from its "GSA Space Categories" property set: an
     * explicit ANSI/BOMA category wins, a STAR space type mapped to a category comes second, and
     * UNDEFINED is the result otherwise, so the value is never null.
     */
    private static class PsetCategoryNameCalculator implements IObjectCalculator, TimeConsumingCalculator
    {
        private static PsetCategoryNameCalculator instance = new PsetCategoryNameCalculator();

        public Object calculateValue(IComponent iComponent)
        {
            SSpace aSpace = (SSpace)iComponent;
            ANSIBOMACategory cat = null;
            
            //Attempt to get space categories from Space Categories, that has a higher priority
            Object pset = aSpace.getExtensionProperty("GSA Space Categories");
            // If the extension property is absent or not a PropertySet, both lookups are skipped
            // and the result is UNDEFINED.
            if (pset instanceof PropertySet)
            {
                Property p = ((PropertySet)pset).getProperty("ANSI/BOMA Space Category");
                if (p != null)
                {
                    Object value = p.getValue();
                    if (value != null)
                    {
                        // getClosest() may return null for an unrecognized text, which leaves cat
                        // null so the STAR type is tried next.
                        ANSIBOMACategory spaceCategoriesCat = ANSIBOMACategory.getClosest(value.toString());
                        if (spaceCategoriesCat != null)
                        {
                            cat = spaceCategoriesCat;
                        }
                    }
                }

                // The STAR type is consulted only when the explicit category is missing, empty or
                // unmatched.
                if (cat == null)
                {
                    p = ((PropertySet)pset).getProperty("GSA STAR Space Type");
                    Object value = (p != null ? p.getValue() : null);
                    if (value != null)
                    {
                        STARSpaceType star = STARSpaceType.getClosest(value.toString());
                        if (star != null)
                        {
                            cat = star.getANSIBOMACategory();
                        }
                    }
                }
            }
            
            if (cat == null)
            {
                cat = ANSIBOMACategory.UNDEFINED;
            }
            return cat;
        }
    }

    private static class PsetBuildingCategoryCalculator implements IObjectCalculator
    {
        private static PsetBuildingCategoryCalculator instance = new PsetBuildingCategoryCalculator();

        public Object calculateValue(IComponent iComponent)
        {
            SSpace space = (SSpace)iComponent;
            ANSIBOMACategory category = BOMAUtils.getBOMACategory(space);
            // A space whose category lookup returns null is reported as NON_ASSIGNABLE_SPACE.
            return category != null ? category.getBuildingCategory() : BuildingCategory.NON_ASSIGNABLE_SPACE;
        }
    }

    private static class PsetPBSUsableAreaCalculator implements IObjectCalculator
    {
        private static PsetPBSUsableAreaCalculator instance = new PsetPBSUsableAreaCalculator();
        
        public Object calculateValue(IComponent iComponent)
        {
            SSpace space = (SSpace)iComponent;
            ANSIBOMACategory category = BOMAUtils.getBOMACategory(space);
            // Only office spaces are classified further; every other category is N_A.
            if (category == ANSIBOMACategory.OFFICE_SPACE)
            {
                STARSpaceCategory spaceCategory = BOMAUtils.getSTARSpaceCategory(space);
                // Within office space the STAR space category decides: assigned, vacant or
                // committed space is assignable, the four joint-use kinds are joint use, and any
                // other STAR category, including null, falls through to N_A.
                if (spaceCategory == STARSpaceCategory.ASSIGNED ||
                    spaceCategory == STARSpaceCategory.VACANT ||
                    spaceCategory == STARSpaceCategory.COMMITTED)
                {
                    return PBSUsableArea.ASSIGNABLE_SPACE;
                }
                else if (spaceCategory == STARSpaceCategory.BUILDING_JOINT_USE ||
                         spaceCategory == STARSpaceCategory.FACILITY_JOINT_USE ||
                         spaceCategory == STARSpaceCategory.LEASE_JOINT_USE ||
                         spaceCategory == STARSpaceCategory.COMMUNITY_JOINT_USE)
                {
                    return PBSUsableArea.JOINT_USE_SPACE;
                }
            }
            return PBSUsableArea.N_A;
        }
    }

    private static class PolygonAreaCalculator implements IDoubleCalculator, TimeConsumingCalculator
    {
        private static PolygonAreaCalculator instance = new PolygonAreaCalculator();

        public double calculateValue(IComponent iComponent)
        {
            SSpace aSpace = (SSpace)iComponent;

            // Example: if the ANSI/BOMA outline measures 98.0 and the space's own area property is
            // 100.0, the result is 100.0.
            Area area = BOMAUtils.getBOMAArea(aSpace);
            double space3DArea = aSpace.area.getDoubleValue();
            
            // the larger of the ANSI/BOMA polygon area and the space's own area
            return Math.max(LayoutPlugin.getArea(area), space3DArea);
        }
    }

    /**
     * Gets the polygon area of the given space if its ANSI/BOMA category is one of the given
     * categories (or no categories are given), 0 otherwise.
     */
    private static class PsetANSIBOMAAreaCalculator implements IDoubleCalculator, TimeConsumingCalculator
    {
        /**
         * Matches OFFICE_SPACE only; backs the "Usable Area" property.
         */
        private static PsetANSIBOMAAreaCalculator usableAreaInstance =
            new PsetANSIBOMAAreaCalculator(ANSIBOMACategory.OFFICE_SPACE);

        private static PsetANSIBOMAAreaCalculator commonInstance =
            new PsetANSIBOMAAreaCalculator(new ANSIBOMACategory[] {ANSIBOMACategory.BUILDING_COMMON, ANSIBOMACategory.FLOOR_COMMON});

        /**
         * Matches PBS_SPECIFIC and VERTICAL_PENETRATION; backs the "Non-assignable Area" property.
         */
        private static PsetANSIBOMAAreaCalculator nonAssignableAreaInstance =
            new PsetANSIBOMAAreaCalculator(new ANSIBOMACategory[] {ANSIBOMACategory.PBS_SPECIFIC, ANSIBOMACategory.VERTICAL_PENETRATION});

        private final ANSIBOMACategory[] categories;

        PsetANSIBOMAAreaCalculator(ANSIBOMACategory category)
        {
            // A null single category becomes a null array, which makes categoryMatches() accept
            // every space.
            categories = category != null ? new ANSIBOMACategory[] {category} : null;
        }
        
        public PsetANSIBOMAAreaCalculator(ANSIBOMACategory[] categories)
        {
            this.categories = categories;
        }

        public double calculateValue(IComponent iComponent)
        {
            SSpace space = (SSpace)iComponent;
            // Example: for nonAssignableAreaInstance a PBS_SPECIFIC space yields its polygon area,
            // while an OFFICE_SPACE space yields 0.
            return categoryMatches(space) ? BOMAUtils.getPolygonArea(space) : 0;
        }
        
        private boolean categoryMatches(SSpace space)
        {
            // A null array accepts all spaces; an empty array accepts none.
            if (categories == null) return true;
            ANSIBOMACategory category = BOMAUtils.getBOMACategory(space);
            for (int i = 0; i < categories.length; i++)
            {
                // The comparison is called on the array element, so a space whose category is null
                // matches no listed category.
                if (categories[i].equals(category)) return true;
            }
            return false;
        }
    }

    private static class PsetGSANetAreaCalculator implements IDoubleCalculator
    {
        private static PsetGSANetAreaCalculator instance = new PsetGSANetAreaCalculator();

        /**
         * Gets the net (or usable) area for the given space.
         */
        public double calculateValue(IComponent iComponent)
        {
            SSpace aSpace = (SSpace)iComponent;
            // Net area comes straight from BOMAUtils.getNetArea() and backs the "GSA BIM Area"
            // property.
            return BOMAUtils.getNetArea(aSpace);
        }
    }

    private static class PsetANSIBOMARentableAreaCalculator implements IDoubleCalculator, TimeConsumingCalculator
    {
        private static PsetANSIBOMARentableAreaCalculator instance = new PsetANSIBOMARentableAreaCalculator();

        public double calculateValue(IComponent iComponent)
        {
            SSpace aSpace = (SSpace)iComponent;
            return BOMAUtils.calculateBOMARentableArea(aSpace);
        }
    }

    private static class PsetANSIBOMABasicRentableAreaCalculator implements IDoubleCalculator, TimeConsumingCalculator
    {
        private static PsetANSIBOMABasicRentableAreaCalculator instance = new PsetANSIBOMABasicRentableAreaCalculator();

        public double calculateValue(IComponent iComponent)
        {
            SSpace aSpace = (SSpace)iComponent;
            return BOMAUtils.calculateBOMABasicRentableArea(aSpace);
        }
    }

    /**
     * Each storey-level calculator casts its component to SBuildingStorey, so it may only be
     * attached to storeys, which initPropertySets() guarantees.
     */
    private static class PsetANSIBOMAGrossBuildingAreaCalculator implements IDoubleCalculator, TimeConsumingCalculator
    {
        private static PsetANSIBOMAGrossBuildingAreaCalculator instance = new PsetANSIBOMAGrossBuildingAreaCalculator();

        public double calculateValue(IComponent iComponent)
        {
            SBuildingStorey storey = (SBuildingStorey)iComponent;
            return BOMAUtils.calculateGrossBuildingArea(storey);
        }
    }

    private static class PsetANSIBOMAGrossBuildingAreaWOParkingCalculator implements IDoubleCalculator, TimeConsumingCalculator
    {
        private static PsetANSIBOMAGrossBuildingAreaWOParkingCalculator instance = new PsetANSIBOMAGrossBuildingAreaWOParkingCalculator();

        public double calculateValue(IComponent iComponent)
        {
            SBuildingStorey storey = (SBuildingStorey)iComponent;
            return BOMAUtils.calculateGrossBuildingAreaWOParking(storey);
        }
    }

    private static class PsetANSIBOMAMeasuredGrossAreaCalculator implements IDoubleCalculator, TimeConsumingCalculator
    {
        private static PsetANSIBOMAMeasuredGrossAreaCalculator instance = new PsetANSIBOMAMeasuredGrossAreaCalculator();

        public double calculateValue(IComponent iComponent)
        {
            SBuildingStorey storey = (SBuildingStorey)iComponent;
            return BOMAUtils.calculateMeasuredGrossArea(storey);
        }
    }

    private static class PsetANSIBOMAFloorRentableAreaCalculator implements IDoubleCalculator, TimeConsumingCalculator
    {
        private static PsetANSIBOMAFloorRentableAreaCalculator instance = new PsetANSIBOMAFloorRentableAreaCalculator();

        public double calculateValue(IComponent iComponent)
        {
            SBuildingStorey storey = (SBuildingStorey)iComponent;
            return BOMAUtils.calculateFloorRentableArea(storey);
        }
    }

    private static class PsetANSIBOMAFloorUsableAreaCalculator implements IDoubleCalculator, TimeConsumingCalculator
    {
        private static PsetANSIBOMAFloorUsableAreaCalculator instance = new PsetANSIBOMAFloorUsableAreaCalculator();

        public double calculateValue(IComponent iComponent)
        {
            SBuildingStorey storey = (SBuildingStorey)iComponent;
            return BOMAUtils.calculateFloorUsableArea(storey);
        }
    }

    private static class PsetANSIBOMAFloorUsableOfficeAreaCalculator implements IDoubleCalculator, TimeConsumingCalculator
    {
        private static PsetANSIBOMAFloorUsableOfficeAreaCalculator instance = new PsetANSIBOMAFloorUsableOfficeAreaCalculator();

        public double calculateValue(IComponent iComponent)
        {
            SBuildingStorey storey = (SBuildingStorey)iComponent;
            // The five per-category floor calculators differ only in the category passed to
            // calculateFloorUsableXArea().
            return BOMAUtils.calculateFloorUsableXArea(storey, ANSIBOMACategory.OFFICE_SPACE);
        }
    }

    private static class PsetANSIBOMAFloorUsableStoreAreaCalculator implements IDoubleCalculator, TimeConsumingCalculator
    {
        private static PsetANSIBOMAFloorUsableStoreAreaCalculator instance = new PsetANSIBOMAFloorUsableStoreAreaCalculator();

        public double calculateValue(IComponent iComponent)
        {
            SBuildingStorey storey = (SBuildingStorey)iComponent;
            return BOMAUtils.calculateFloorUsableXArea(storey, ANSIBOMACategory.STORE_AREA);
        }
    }

    private static class PsetANSIBOMAFloorUsableBuildingCommonAreaCalculator implements IDoubleCalculator, TimeConsumingCalculator
    {
        private static PsetANSIBOMAFloorUsableBuildingCommonAreaCalculator instance = new PsetANSIBOMAFloorUsableBuildingCommonAreaCalculator();

        public double calculateValue(IComponent iComponent)
        {
            SBuildingStorey storey = (SBuildingStorey)iComponent;
            return BOMAUtils.calculateFloorUsableXArea(storey, ANSIBOMACategory.BUILDING_COMMON);
        }
    }

    private static class PsetANSIBOMAFloorUsableFloorCommonAreaCalculator implements IDoubleCalculator, TimeConsumingCalculator
    {
        private static PsetANSIBOMAFloorUsableFloorCommonAreaCalculator instance = new PsetANSIBOMAFloorUsableFloorCommonAreaCalculator();

        public double calculateValue(IComponent iComponent)
        {
            SBuildingStorey storey = (SBuildingStorey)iComponent;
            return BOMAUtils.calculateFloorUsableXArea(storey, ANSIBOMACategory.FLOOR_COMMON);
        }
    }

    private static class PsetANSIBOMAFloorVerticalPenetrationAreaCalculator implements IDoubleCalculator, TimeConsumingCalculator
    {
        private static PsetANSIBOMAFloorVerticalPenetrationAreaCalculator instance = new PsetANSIBOMAFloorVerticalPenetrationAreaCalculator();

        public double calculateValue(IComponent iComponent)
        {
            SBuildingStorey storey = (SBuildingStorey)iComponent;
            return BOMAUtils.calculateFloorUsableXArea(storey, ANSIBOMACategory.VERTICAL_PENETRATION);
        }
    }

    private static class PsetANSIBOMAFloorPBSSpecificAreaCalculator implements IDoubleCalculator, TimeConsumingCalculator
    {
        private static PsetANSIBOMAFloorPBSSpecificAreaCalculator instance = new PsetANSIBOMAFloorPBSSpecificAreaCalculator();

        public double calculateValue(IComponent iComponent)
        {
            SBuildingStorey storey = (SBuildingStorey)iComponent;
            return BOMAUtils.calculateFloorUsableXArea(storey, ANSIBOMACategory.PBS_SPECIFIC);
        }
    }

    private static class PsetANSIBOMAFloorCommonAreaCalculator implements IDoubleCalculator, TimeConsumingCalculator
    {
        private static PsetANSIBOMAFloorCommonAreaCalculator instance = new PsetANSIBOMAFloorCommonAreaCalculator();

        public double calculateValue(IComponent iComponent)
        {
            SBuildingStorey storey = (SBuildingStorey)iComponent;
            // Floor common area comes from a dedicated BOMAUtils method rather than from
            // calculateFloorUsableXArea().
            return BOMAUtils.calculateFloorCommonArea(storey);
        }
    }

    private static class PsetANSIBOMAFloorRURatioCalculator implements IDoubleCalculator, TimeConsumingCalculator
    {
        private static PsetANSIBOMAFloorRURatioCalculator instance = new PsetANSIBOMAFloorRURatioCalculator();

        public double calculateValue(IComponent iComponent)
        {
            SBuildingStorey storey = (SBuildingStorey)iComponent;
            return BOMAUtils.calculateFloorRURatio(storey);
        }
    }

    /**
     * Building-level calculators cast to SBuilding and are attached only to buildings.
     */
    private static class PsetANSIBOMABuildingRentableAreaCalculator implements IDoubleCalculator, TimeConsumingCalculator
    {
        private static PsetANSIBOMABuildingRentableAreaCalculator instance = new PsetANSIBOMABuildingRentableAreaCalculator();

        public double calculateValue(IComponent iComponent)
        {
            SBuilding build = (SBuilding)iComponent;
            return BOMAUtils.calculateBuildingRentableArea(build);
        }
    }

    private static class PsetANSIBOMABuildingRURatioCalculator implements IDoubleCalculator, TimeConsumingCalculator
    {
        private static PsetANSIBOMABuildingRURatioCalculator instance = new PsetANSIBOMABuildingRURatioCalculator();

        public double calculateValue(IComponent iComponent)
        {
            SBuilding build = (SBuilding)iComponent;
            return BOMAUtils.calculateBuildingRURatio(build);
        }
    }

    /**
     * Accepts a space that carries any non-null "GSA Space Categories" extension property,
     * whatever its content; used to find sub-models with classified spaces.
     */
    private static class GSASpacesFilter implements EntityFilterInterface
    {
        private static final long serialVersionUID = 1L;

        public boolean accept(Entity entity)
        {
            if (entity instanceof SSpace &&
                entity.getExtensionProperty("GSA Space Categories") != null)
            {
                return true;
            }
            return false;
        }
    }

    /**
     * Returns the live id set for the given index, building both sets on first use and storing
     * them on the product model so they last as long as that model. Callers such as setModelUsed()
     * mutate the returned set directly. With no model open an empty set is returned instead.
     */
    private Set getModelIndicesUsageSet(int index)
    {
        Model m = (Model)ProductModelHandlingPlugin.getInstance().getCurrentModel();
        if(m == null)
            return Collections.EMPTY_SET;

        PropertySet pset = (PropertySet)m.getExtensionProperty(MODEL_USAGE_PROPERTIES);
        if(pset == null)
        {
            pset = new PropertySet(m);
            HashSet modelsWithSpaces = new HashSet();
            HashSet modelsWithComponents = new HashSet();
            Set[] sets = new Set[] { modelsWithSpaces, modelsWithComponents };
            ObjectProperty modelUsageProperty = new ObjectProperty(m);
            // Both sets go into one property as an array, so index 0 and 1 must stay aligned with
            // SPACE_MODELS and CONSTRUCTION_MODELS.
            modelUsageProperty.setValue(sets, true);
            pset.addProperty(MODEL_USAGE_SETS, modelUsageProperty);

            SModel subModels[] = (SModel[])m.findAll(SModel.class);
            for(int i = 0; i < subModels.length; i++)
            {
                SModel subModel = subModels[i];
                // See if SSpace instances with GSA categories are present
                int spaceCount = subModel.getComponentCount(SSpace.class, new GSASpacesFilter(), false);
                // A lone sub-model is counted in both sets whatever it contains. Example: with two
                // sub-models, one having GSA spaces and walls and the other only walls, the space
                // set holds the first and the construction set holds both.
                if(spaceCount > 0 || subModels.length == 1)
                    modelsWithSpaces.add(new Integer(subModels[i].getId()));

                // Construction relevance is judged by the presence of walls alone.
                int wallCount = subModels[i].getComponentCount(SWall.class, false);
                if(wallCount > 0 || subModels.length == 1)
                    modelsWithComponents.add(new Integer(subModels[i].getId()));
            }
            m.addExtensionProperty(MODEL_USAGE_PROPERTIES, pset);
        }

        // Stale ids are pruned on every call, so the stored sets shrink when sub-models are
        // removed from the product model.
        ObjectProperty prop = (ObjectProperty)pset.getProperty(MODEL_USAGE_SETS);
        Set sets[] = (Set[])prop.getValue();
        // Make sure we don't return modelIds of models that have been
        // deleted from the product model.
        for (int i=0; i< sets.length; i++)
        {
            for (Iterator iterator=sets[i].iterator(); iterator.hasNext();)
            {
                Integer id = (Integer)iterator.next();
                if (m.find(id.intValue()) == null) iterator.remove();
            }
        }
        
        // index must be SPACE_MODELS or CONSTRUCTION_MODELS; anything else throws
        // ArrayIndexOutOfBoundsException.
        return sets[index];
    }

    /**
     * Turns the id set into sub-model objects; the pruning inside getModelIndicesUsageSet() means
     * every id resolves. Order follows HashSet iteration, so it is unspecified.
     */
    private SModel[] getModelsFromUsageSet(int setIndex)
    {
        Set modelsIndices = getModelIndicesUsageSet(setIndex);
        SModel models[] = new SModel[modelsIndices.size()];
        Model m = (Model)ProductModelHandlingPlugin.getInstance().getCurrentModel();
        int i = 0;
        for(Iterator iterator = modelsIndices.iterator(); iterator.hasNext();)
        {
            Integer id = (Integer)iterator.next();
            models[i++] = (SModel)m.find(id.intValue());
        }

        return models;
    }

    public void setModelHasRelevantSpaces(SModel model, Boolean status)
    {
        setModelUsed(model, SPACE_MODELS, status);
    }

    /**
     * status is unboxed, so it must not be null; after the change the view panel is refreshed so
     * it reflects the new selection.
     */
    private void setModelUsed(SModel model, int index, Boolean status)
    {
        if(status)
            getModelIndicesUsageSet(index).add(new Integer(model.getId()));
        else
            getModelIndicesUsageSet(index).remove(new Integer(model.getId()));
        BomaView.getInstance().updatePanel();
    }

    public Set getModelsWithRelevantSpaces()
    {
        // A fresh HashSet is returned, so callers can change it without touching the stored ids.
        return new HashSet(Arrays.asList(getModelsFromUsageSet(SPACE_MODELS)));
    }

    public void setModelHasRelevantConstruction(SModel model, Boolean status)
    {
        setModelUsed(model, CONSTRUCTION_MODELS, status);
    }

    public Set getModelsWithRelevantConstruction()
    {
        return new HashSet(Arrays.asList(getModelsFromUsageSet(CONSTRUCTION_MODELS)));
    }

    //The Storeys of Spaces should be searched using space model and where the Spaces are located!
    public static SBuildingStorey[] getStoreys()
    {
        // SBuildingStorey is routed to the space models by getInstances(), so these are the
        // storeys of the models flagged as having relevant spaces.
        return (SBuildingStorey[])getInstances(SBuildingStorey.class);
    }

    /** Gets all instances of the given class contained in the models relevant for that class. */
    public static Entity[] getInstances(Class clazz)
    {
        return getInstances(clazz, Utils.ACCEPT_ALL_FILTER);
    }

    public static Entity[] getInstances(Class clazz, EntityFilterInterface filter)
    {
        // SSpace and SBuildingStorey are collected from space models; every other class is
        // collected from construction models.
        return getInstances(clazz, !clazz.equals(SSpace.class) && !clazz.equals(SBuildingStorey.class) ? CONSTRUCTION_MODELS : SPACE_MODELS, filter);
    }

    public static Entity[] getInstances(Class clazz, int index, EntityFilterInterface filter)
    {
        // Entities from all selected models are concatenated without removing duplicates. Example:
        // two models with 3 storeys each give an array of 6.
        SModel models[] = ((BomaPlugin)getInstance()).getModelsFromUsageSet(index);
        ArrayList entities = new ArrayList();
        // gather merged entities from all models
        for(int i = 0; i < models.length; i++)
        {
            for(Enumeration stEnum = models[i].getEntities(clazz, filter); stEnum.hasMoreElements(); entities.add(stEnum.nextElement()));
        }

        // The result array is created with the requested class as its component type, which is
        // what lets callers such as getStoreys() cast it to SBuildingStorey[].
        return (Entity[])entities.toArray((Entity[]) Array.newInstance(clazz, entities.size()));
    }

    /**
     * Finds a storey in the construction models at about the same elevation as the given one.
     * Storeys are pooled in a HashSet, so when several lie within range the one returned is
     * unspecified; null means none qualifies.
     */
    public static SBuildingStorey findCorrespondingStoreyWithConstruction(SBuildingStorey storey)
    {
        // iterate through all components-models and find storeys algo is O(models*storeys)
        Set modelsUsedInComponentReporting = ((BomaPlugin)getInstance()).getModelsWithRelevantConstruction();

        HashSet storeysWithComponents = new HashSet();
        for (Iterator iterator = modelsUsedInComponentReporting.iterator(); iterator.hasNext();)
        {
            Model m = (Model)iterator.next();
            for (Enumeration storeyEnum = m.getEntities(SBuildingStorey.class); storeyEnum.hasMoreElements();)
                storeysWithComponents.add(storeyEnum.nextElement());
        }

        for (Iterator iterator1 = storeysWithComponents.iterator(); iterator1.hasNext();)
        {
            SBuildingStorey otherStorey = (SBuildingStorey)iterator1.next();
            // The given storey itself is skipped even when its model is also a construction model.
            // Example: for a storey at 3000, a candidate at 3400 differs by 400 and is returned,
            // while one at 4000 differs by exactly 1000 and is rejected, since the test is strict.
            if (!otherStorey.equals(storey) && Math.abs(storey.bottomElevation.getDoubleValue() - otherStorey.bottomElevation.getDoubleValue()) < 1000.0D) // 1meter vertical elevation difference is allowed error
            {
                return otherStorey;
            }
        }
    
        return null;
    }

    /**
     * External columns with a larger bottom area than this are subtracted from the space area,
     * smaller ones may be added to it.
     */
    private static final double EXCESSIVE_COLUMN_SIZE = AreaUnitType.SQUARE_FEET.getInternalValue(25.0D);

    /**
     * Builds the reporting outline of a space: large external columns from construction models are
     * cut out, then small ones lying along the space's long edges are added back in. The result is
     * wrapped in an ImmutableArea.
     */
    public ImmutableArea createSpaceArea(SSpace space)
    {
        Area spaceArea = LayoutPlugin.getAreaCopy(space);

        // Components area 
        IComponent search[] = ModelSearchTreePlugin.getInstance().search(space, SColumn.class, 0.0D, 0.0D);

        Set models = getModelsWithRelevantConstruction();
        ArrayList smallColumns = new ArrayList();
        for(int i = 0; i < search.length; i++)
        {
            SColumn column = (SColumn)search[i];
            // Columns from non-construction models and internal columns are ignored entirely.
            if(models.contains(column.getModel()) && CompartmentationPlugin.isExternalElement(column))
            {
                if(column.bottomArea.getDoubleValue() > EXCESSIVE_COLUMN_SIZE)
                {
                    spaceArea.subtract(LayoutPlugin.getArea(column));
                } else
                {
                    smallColumns.add(column);
                }
            }
        }
        
        // Without small columns the edge strips are not built at all.
        if (!smallColumns.isEmpty())
        {
            // The largest polygon is taken after the large columns were subtracted, so the edges
            // follow the cut outline.
            Point[] spacePoly = LayoutPlugin.getLargestPolygon(spaceArea, 0.0);
            ArrayList segAreas = new ArrayList();
            Vector3d ab = new Vector3d();
            Point[] segPoly = { new Point(), new Point(), new Point(), new Point() }; 
            for (int i=0; i<spacePoly.length; i++)
            {
                // j wraps to 0 for the last vertex, closing the polygon with its final edge.
                int j = (i+1) % spacePoly.length;
                Point a = spacePoly[i];
                Point b = spacePoly[j];
                ab.sub(b, a);
                // Squared lengths are compared to avoid a square root: an edge 300 long gives
                // 90000 and is skipped, one 500 long gives 250000 and gets a strip.
                if (ab.lengthSquared() > 400*400)
                {
                    // The direction must be unit length because getSegmentRectangle() scales it by
                    // the offsets; an unnormalized vector would stretch the strip by the edge
                    // length.
                    ab.normalize();
                    // find the rectangle of the wall (with precalculated sizes)
                    getSegmentRectangle(a, b, ab, 1000, 1000, segPoly);
                    // create a single area for it
                    Area segArea = LayoutPlugin.polygonToArea(segPoly);
                    segAreas.add(segArea);
                }
            }

            // find columns that are on one of these polygons, clip the polys with column's polygon and add to area
            for (Iterator iter = smallColumns.iterator(); iter.hasNext();)
            {
                SColumn column = (SColumn)iter.next();
                Area columnArea = LayoutPlugin.getAreaCopy(column);
                // slight enlargement of the column area
                LayoutPlugin.resizeArea(columnArea, 50, false);
                // Only the part of the enlarged column that overlaps the edge strips enough
                // survives; an empty result adds nothing to the space.
                columnArea = getIntersectingColumnArea(segAreas, columnArea);
                spaceArea.add(columnArea);
            }
        }
        
        return new ImmutableArea(spaceArea);
    }

    /**
     * Clips a column to the edge strips it substantially overlaps. The first strip whose overlap
     * exceeds 20% of the column starts the result, and each later qualifying strip is intersected
     * with it, so a column touching two strips keeps only the part common to both.
     */
    private Area getIntersectingColumnArea(ArrayList segAreas, Area columnArea)
    {
        Area result = new Area();
        // One scratch area is reused across strips and reset on each pass.
        Area temp = new Area();

        // here we need to intersect area of column with these areas 
        double area = LayoutPlugin.getArea(columnArea);
        for (Iterator iter = segAreas.iterator(); iter.hasNext();)
        {
            Area segArea = (Area)iter.next();
            temp.reset();
            temp.add(segArea);
            temp.intersect(columnArea);
            if (!temp.isEmpty())
            {
                // Example: with a column area of 100, an overlap of 30 gives 0.3 and is kept,
                // while an overlap of 15 gives 0.15 and is dropped.
                double intersectionRatio = LayoutPlugin.getArea(temp) / area;
                if (intersectionRatio > 0.2)
                {
                    if (!result.isEmpty())
                    {
                        result.intersect(temp);
                    }
                    else
                    {
                        result.add(temp);
                    }
                }
            }
        }
        
        return result;
    }


    /**
     * Fills rectangle with a strip along segment a-b, extended by lengthOffset past both ends and
     * extending widthOffset to one side of the edge. Only x and y are written, and the array must
     * hold four preallocated tuples.
     */
    private static void getSegmentRectangle(Tuple3d a, Tuple3d b, Vector3d ab, double widthOffset, double lengthOffset, Tuple3d[] rectangle)
    {
        double wx = ab.x * widthOffset;
        double wy = ab.y * widthOffset;
        double lx = ab.x * lengthOffset;
        double ly = ab.y * lengthOffset;
        rectangle[0].x = a.x - lx; rectangle[0].y = a.y - ly;
        // Example: a=(0,0), b=(2000,0), ab=(1,0), both offsets 1000 give corners (-1000,0),
        // (-1000,-1000), (3000,-1000), (3000,0), a strip on the side given by the perpendicular
        // (ab.y, -ab.x).
        rectangle[1].x = a.x - lx + wy; rectangle[1].y = a.y - ly - wx;
        rectangle[2].x = b.x + lx + wy; rectangle[2].y = b.y + ly - wx;
        rectangle[3].x = b.x + lx; rectangle[3].y = b.y + ly;
    }

}
