/*
 * Computes, stores and reads ANSI/BOMA area figures for spaces, storeys and buildings of the
 * current model, using static helpers only. Text readers for occupant, zone and category property
 * sets return trimmed values, or "Undefined" when nothing is stored. Floor gross area is built as
 * a geometric Area: first from gross-area compartments, then from gross-area space groups, then
 * from a union of spaces, columns and walls. The Area is cached per storey until clearAreaCaches
 * runs. The calculate* methods combine values already stored in the "ANSI/BOMA Properties" set
 * through the get* readers, so storey values must be stored before the space and building values
 * built from them.
 */
package gov.calnorix.smc.plugins;

import com.solibri.sae.geometry.Point;
import com.solibri.sae.redox.DoubleProperty;
import com.solibri.sae.redox.ObjectProperty;
import com.solibri.sae.redox.Property;
import com.solibri.sae.redox.PropertySet;
import com.solibri.sae.solibri.SContains;
import com.solibri.sae.solibri.SEntity;
import com.solibri.sae.solibri.construction.SBuilding;
import com.solibri.sae.solibri.construction.SBuildingStorey;
import com.solibri.sae.solibri.construction.SColumn;
import com.solibri.sae.solibri.construction.SCurtainWall;
import com.solibri.sae.solibri.construction.SElement;
import com.solibri.sae.solibri.construction.SGrossAreaCompartment;
import com.solibri.sae.solibri.construction.SModel;
import com.solibri.sae.solibri.construction.SSpace;
import com.solibri.sae.solibri.construction.SWall;
import com.solibri.sae.solibri.construction.util.ConstructionUtils;
import com.solibri.saf.plugins.layoutplugin.LayoutPlugin;
import com.solibri.saf.plugins.modelhandling.ProductModelHandlingPlugin;
import com.solibri.saf.plugins.modelsearchtreeplugin.ModelSearchTreePlugin;
import com.solibri.saf.plugins.spacegroupingplugin.SpaceGroupTypes;
import com.solibri.sai.pmi.IComponent;

import java.awt.geom.Area;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.SortedSet;

import javax.media.j3d.BoundingBox;
import javax.vecmath.Point3d;

/**
 * Utility class for BOMA Plugin
 */
public class BOMAUtils {
	/**
	 * Every BOMA value on a space, storey or building is stored in and read from the extension
	 * property set with this name.
	 */
	public static final String PSET_NAME = "ANSI/BOMA Properties";
	public static final String PSET_CATEGORY_NAME = "Category";
	public static final String PSET_GSA_NET_AREA_NAME = "GSA BIM Area";
	public static final String PSET_BOMA_AREA_NAME = "Usable Area";
	public static final String PSET_BOMA_RENTABLE_AREA_NAME = "Rentable Area";
	public static final String PSET_BOMA_BASIC_RENTABLE_AREA_NAME = "Basic Rentable Area";
	public static final String PSET_BOMA_GROSS_BUILDING_AREA = "Floor Gross Area";
	public static final String PSET_BOMA_GROSS_BUILDING_AREA_WO_PARKING = "Gross Building Area w/o Parking";
	public static final String PSET_BOMA_MEASURED_GROSS_AREA = "Floor Measured Gross Area";
	public static final String PSET_BOMA_FLOOR_RENTABLE_AREA = "Rentable and Usable Area";
	public static final String PSET_BOMA_FLOOR_USABLE_AREA = "Floor Office and Rentable Area";
	public static final String PSET_BOMA_FLOOR_USABLE_OFFICE_AREA = "Office Polygon Area";
	public static final String PSET_BOMA_FLOOR_USABLE_STORE_AREA = "Store Polygon Area";
	public static final String PSET_BOMA_FLOOR_USABLE_BUILDING_COMMON_AREA = "Floor Rentable - Building Common Area";
	public static final String PSET_BOMA_FLOOR_USABLE_FLOOR_COMMON_AREA = "Floor Rentable - Floor Common Area";
	public static final String PSET_BOMA_FLOOR_VERTICAL_PENETRATION_AREA = "Floor Major Vertical Penetration Polygon Area";
	public static final String PSET_BOMA_FLOOR_PBS_SPECIFIC_AREA = "PBS Specific Polygon Area";
	public static final String PSET_BOMA_FLOOR_COMMON_AREA = "Floor Common Area";
	public static final String PSET_BOMA_FLOOR_RU_RATIO = "Floor R/U Ratio";
	/**
	 * This holds the same text as PSET_BOMA_OFFICE_RENTABLE_AREA, so the building total and the
	 * per-space rentable value are stored under one property name, each on its own entity.
	 */
	public static final String PSET_BOMA_BUILDING_RENTABLE_AREA = "Office Rentable Area";
	public static final String PSET_BOMA_BUILDING_RU_RATIO = "Building R/U Ratio";
	public static final String PSET_BOMA_POLYGON_AREA = "Polygon Area";
	public static final String PSET_BOMA_NON_ASSIGNABLE_AREA = "Non-assignable Area";
	public static final String PSET_BOMA_OFFICE_RENTABLE_AREA = "Office Rentable Area";

	/**
	 * Every gross area builder passes both minimums to LayoutPlugin.removePolygons, so changing
	 * either one changes every cached floor gross area.
	 */
	private static final double MIN_PROFILE_IN_GROSS_AREA = 4000000.0; // TODO -
																		// TEST
																		// DEPENDENT
																		// ON
																		// UNITS?
	private static final double MIN_HOLE_IN_GROSS_AREA = 1000000.0;

	/**
	 * Tolerance used for Wall search
	 */
	public static final double WALL_SEARCH_TOLERANCE = 500.0; // TODO - TEST
																// DEPENDENT ON
																// UNITS?

	/**
	 * Tolerance used for Column search
	 */
	public static final double COLUMN_SEARCH_TOLERANCE = 500.0; // TODO - TEST
																// DEPENDENT ON
																// UNITS?

	private static final HashMap spaceUsableAreaMap = new HashMap();
	/**
	 * Keyed by storey and holding the Area returned by getGrossArea; an entry, even an empty Area,
	 * is reused until clearAreaCaches empties the map.
	 */
	private static final HashMap grossAreaMap = new HashMap();
	/**
	 * Keyed by storey and filled by createMeasuredGrossArea with the calculator's rentable Area
	 * for all the spaces the storey contains.
	 */
	private static final HashMap measuredGrossAreaMap = new HashMap();

	/**
	 * Must run before recalculating after the model changes, otherwise getGrossArea and
	 * createMeasuredGrossArea keep returning the cached geometry.
	 */
	public static void clearAreaCaches() {
		spaceUsableAreaMap.clear();
		grossAreaMap.clear();
		measuredGrossAreaMap.clear();

		// With no model loaded, only the three maps are cleared and no stored property is touched.
		SModel m = (SModel) ProductModelHandlingPlugin.getInstance().getCurrentModel();
		if (m != null) {
			Enumeration enu = m.getEntities(SSpace.class);
			while (enu.hasMoreElements()) {
				SSpace aSpace = (SSpace) enu.nextElement();
				removeCalcBomaValues(aSpace);
			}
			enu = m.getEntities(SBuildingStorey.class);
			while (enu.hasMoreElements()) {
				SBuildingStorey sto = (SBuildingStorey) enu.nextElement();
				removeCalcBomaValues(sto);
			}
			enu = m.getEntities(SBuilding.class);
			while (enu.hasMoreElements()) {
				SBuilding build = (SBuilding) enu.nextElement();
				removeCalcBomaValues(build);
			}
		}

	}

	/**
	 * Entities without a BOMA property set are skipped; properties with any status other than 3
	 * keep their values.
	 */
	private static void removeCalcBomaValues(SEntity ent) {
		PropertySet pset = (PropertySet) ent.getExtensionProperty(PSET_NAME);
		if (pset != null) {
			Iterator ite = pset.getProperties();
			while (ite.hasNext()) {
				Property prop = (Property) ite.next();
				// only calculated values are removed
				if (prop.getStatus() == 3) {
					prop.removeValue();
				}
			}
		}
	}

	/**
	 * Uses the same status 3 rule as removeCalcBomaValues but for one storey, and leaves the
	 * cached gross and measured areas in place.
	 */
	public static void removeBomaValuesDependsSettings(SBuildingStorey sto) {

		PropertySet pset = (PropertySet) sto.getExtensionProperty(PSET_NAME);
		if (pset != null) {
			Iterator ite = pset.getProperties();
			while (ite.hasNext()) {
				Property prop = (Property) ite.next();
				if (prop.getStatus() == 3) {
					prop.removeValue();
				}
			}
		}
	}

	/**
	 * Building version of the storey overload, with the same status 3 rule and no cache clearing.
	 */
	public static void removeBomaValuesDependsSettings(SBuilding build) {

		PropertySet pset = (PropertySet) build.getExtensionProperty(PSET_NAME);
		if (pset != null) {
			Iterator ite = pset.getProperties();
			while (ite.hasNext()) {
				Property prop = (Property) ite.next();
				if (prop.getStatus() == 3) {
					prop.removeValue();
				}
			}
		}
	}

	/** Space Occupant Properties */
	public static final String PSET_SPACE_OCCUPANT_PROPERTIES = "Space Occupant Properties";
	/**
	 * These property names are looked up in the PSET_SPACE_OCCUPANT_PROPERTIES set by the
	 * getOccupant* readers below.
	 */
	public static final String PROP_OCCUPANT_ORGANIZATION_NAME = "Occupant Organization Name";
	public static final String PROP_OCCUPANT_ORGANIZATION_CODE = "Occupant Organization Code";
	public static final String PROP_OCCUPANT_ORGANIZATION_ABBREVIATION = "Occupant Organization Abbreviation";
	public static final String PROP_OCCUPANT_SUB_ORGANIZATION_CODE = "Occupant Sub-Organization Code";
	public static final String PROP_OCCUPANT_BILLING_ID = "Occupant Billing ID";

	/**
	 * Returns the trimmed value, or "Undefined" when the set is missing or isn't a PropertySet,
	 * the property is absent, or the value is null or blank. For example "  ABC " gives "ABC" and
	 * "   " gives "Undefined".
	 */
	public static String getOccupantOrganizationAbbreviation(SSpace space) {
		String abbreviation = null;
		Object pset = space.getExtensionProperty(PSET_SPACE_OCCUPANT_PROPERTIES);
		if (pset instanceof PropertySet) {
			Property p = ((PropertySet) pset).getProperty(PROP_OCCUPANT_ORGANIZATION_ABBREVIATION);
			if (p != null) {
				Object value = p.getValue();
				if (value == null)
					value = "";
				abbreviation = value.toString().trim();
			}
		}
		// The null case covers a missing set or property; a null value has already become "" and
		// then fails the blank test.
		if (abbreviation == null || abbreviation.trim().equals(""))
			abbreviation = "Undefined";
		return abbreviation;
	}

	/**
	 * Same lookup and "Undefined" fallback as the abbreviation reader, except that a name spelled
	 * with two spaces before "Name" is tried when the single-space name is absent.
	 */
	public static String getOccupantOrganizationName(SSpace space) {
		String tenantName = null;
		Object pset = space.getExtensionProperty(PSET_SPACE_OCCUPANT_PROPERTIES);
		if (pset instanceof PropertySet) {
			Property p = ((PropertySet) pset).getProperty(PROP_OCCUPANT_ORGANIZATION_NAME);
			// Only consulted when the correctly spaced property does not exist, not when it exists
			// with an empty value.
			if (p == null)
				p = ((PropertySet) pset).getProperty("Occupant Organization  Name");
			if (p != null) {
				Object value = p.getValue();
				if (value == null)
					value = "";
				tenantName = value.toString().trim();
			}
		}
		if (tenantName == null || tenantName.trim().equals(""))
			tenantName = "Undefined";
		return tenantName;
	}

	/**
	 * Same lookup and "Undefined" fallback as the abbreviation reader, for the organization code;
	 * no alternate spelling is tried.
	 */
	public static String getOccupantOrganizationCode(SSpace space) {
		String organizationCode = null;
		Object pset = space.getExtensionProperty(PSET_SPACE_OCCUPANT_PROPERTIES);
		if (pset instanceof PropertySet) {
			Property p = ((PropertySet) pset).getProperty(PROP_OCCUPANT_ORGANIZATION_CODE);
			if (p != null) {
				Object value = p.getValue();
				if (value == null)
					value = "";
				organizationCode = value.toString().trim();
			}

		}
		if (organizationCode == null || organizationCode.trim().equals(""))
			organizationCode = "Undefined";
		return organizationCode;
	}

	/**
	 * Same pattern for the sub-organization code.
	 */
	public static String getOccupantSubOrganizationCode(SSpace space) {
		String subOrganizationCode = null;
		Object pset = space.getExtensionProperty(PSET_SPACE_OCCUPANT_PROPERTIES);
		if (pset instanceof PropertySet) {
			Property p = ((PropertySet) pset).getProperty(PROP_OCCUPANT_SUB_ORGANIZATION_CODE);
			if (p != null) {
				Object value = p.getValue();
				if (value == null)
					value = "";
				subOrganizationCode = value.toString().trim();
			}
		}
		if (subOrganizationCode == null || subOrganizationCode.trim().equals(""))
			subOrganizationCode = "Undefined";
		return subOrganizationCode;
	}

	/**
	 * Same pattern for the billing id; the result is text even when the stored value is numeric,
	 * through toString.
	 */
	public static String getOccupantBillingId(SSpace space) {
		String billingId = null;
		Object pset = space.getExtensionProperty(PSET_SPACE_OCCUPANT_PROPERTIES);
		if (pset instanceof PropertySet) {
			Property p = ((PropertySet) pset).getProperty(PROP_OCCUPANT_BILLING_ID);
			if (p != null) {
				Object value = p.getValue();
				if (value == null)
					value = "";
				billingId = value.toString().trim();
			}
		}
		if (billingId == null || billingId.trim().equals(""))
			billingId = "Undefined";
		return billingId;
	}

	/** Space Zones */
	public static final String PSET_SPACE_ZONES = "Space Zones";
	/**
	 * The three zone readers below take these names from the PSET_SPACE_ZONES set and return
	 * "Undefined" when there is no usable value.
	 */
	public static final String PROP_SECURITY_ZONE = "Security Zone";
	public static final String PROP_PRESERVATION_ZONE = "Preservation Zone";
	public static final String PROP_PRIVACY_ZONE = "Privacy Zone";

	/**
	 * Same trim and "Undefined" rule as the occupant readers.
	 */
	public static String getSecurityZone(SSpace space) {
		String zone = null;
		Object pset = space.getExtensionProperty(PSET_SPACE_ZONES);
		if (pset instanceof PropertySet) {
			Property p = ((PropertySet) pset).getProperty(PROP_SECURITY_ZONE);
			if (p != null) {
				Object value = p.getValue();
				if (value == null)
					value = "";
				zone = value.toString().trim();
			}

		}
		if (zone == null || zone.trim().equals(""))
			zone = "Undefined";
		return zone;
	}

	/**
	 * Same pattern for the preservation zone.
	 */
	public static String getPreservationZone(SSpace space) {
		String zone = null;
		Object pset = space.getExtensionProperty(PSET_SPACE_ZONES);
		if (pset instanceof PropertySet) {
			Property p = ((PropertySet) pset).getProperty(PROP_PRESERVATION_ZONE);
			if (p != null) {
				Object value = p.getValue();
				if (value == null)
					value = "";
				zone = value.toString().trim();
			}

		}
		if (zone == null || zone.trim().equals(""))
			zone = "Undefined";
		return zone;
	}

	/**
	 * Same pattern for the privacy zone.
	 */
	public static String getPrivacyZone(SSpace space) {
		String zone = null;
		Object pset = space.getExtensionProperty(PSET_SPACE_ZONES);
		if (pset instanceof PropertySet) {
			Property p = ((PropertySet) pset).getProperty(PROP_PRIVACY_ZONE);
			if (p != null) {
				Object value = p.getValue();
				if (value == null)
					value = "";
				zone = value.toString().trim();
			}

		}
		if (zone == null || zone.trim().equals(""))
			zone = "Undefined";
		return zone;
	}

	public static final String PSET_GSA_SPACE_CATEGORIES = "GSA Space Categories";
	public static final String PROP_GSA_STAR_SPACE_TYPE = "GSA STAR Space Type";
	public static final String PROP_GSA_STAR_SPACE_CATEGORY = "GSA STAR Space Category";
	public static final String PROP_ANSIBOMA_SPACE_CATEGORY = "ANSI/BOMA Space Category";
	/**
	 * Unlike the STAR properties, the building category and PBS usable area are read from
	 * PSET_NAME, not from PSET_GSA_SPACE_CATEGORIES.
	 */
	public static final String PROP_BUILDING_CATEGORY = "Building Category";
	public static final String PROP_PBS_USABLE_AREA = "PBS Usable Area";

	/**
	 * Maps the stored text to the closest STARSpaceType, or returns null when there is no set, no
	 * property, no value or no match.
	 */
	public static STARSpaceType getSTARSpaceType(SSpace space) {
		Object pset = space.getExtensionProperty(PSET_GSA_SPACE_CATEGORIES);
		if (pset instanceof PropertySet) {
			// GSA STAR Space Type
			Property p = ((PropertySet) pset).getProperty(BOMAUtils.PROP_GSA_STAR_SPACE_TYPE);
			if (p != null) {
				Object value = p.getValue();
				// A null value is handed on as null rather than as the text "null", so getClosest
				// decides how an empty entry is treated.
				STARSpaceType star = STARSpaceType.getClosest(value == null ? null : value.toString());
				if (star != null)
					return star;
			}
		}
		return null;
	}

	/**
	 * Mirrors getSTARSpaceType for the STAR category property and returns null when no set,
	 * property or match is found.
	 */
	public static STARSpaceCategory getSTARSpaceCategory(SSpace space) {
		Object pset = space.getExtensionProperty(PSET_GSA_SPACE_CATEGORIES);
		if (pset instanceof PropertySet) {
			// GSA STAR Space Category
			Property p = ((PropertySet) pset).getProperty(BOMAUtils.PROP_GSA_STAR_SPACE_CATEGORY);
			if (p != null) {
				Object value = p.getValue();
				STARSpaceCategory star = STARSpaceCategory
						.getClosest(value == null ? null : value.toString());
				if (star != null)
					return star;
			}
		}
		return null;
	}

	/**
	 * Reads from the BOMA set through getPropertyValue and casts the stored object as it is, with
	 * no closest-match lookup.
	 */
	public static BuildingCategory getBuildingCategory(SSpace space) {
		return (BuildingCategory) space.getPropertyValue(PSET_NAME,
				PROP_BUILDING_CATEGORY);
	}

	/**
	 * Same direct read and cast as getBuildingCategory, for the PBS usable area property.
	 */
	public static PBSUsableArea getPBSUsableArea(SSpace space) {
		return (PBSUsableArea) space.getPropertyValue(PSET_NAME,
				PROP_PBS_USABLE_AREA);
	}

	/**
	 * Last fallback of getGrossArea: gathers the storey's spaces whose category isn't NONE, grows
	 * a box around them, adds columns and walls of the storey (searched inside that box when
	 * needed), and unions all their footprints.
	 */
	private static Area createComponentsGrossArea(SBuildingStorey floor) {
		SModel mod = (SModel) ProductModelHandlingPlugin.getInstance().getCurrentModel();
		HashSet set = new HashSet(1003);

		Point3d lower = new Point3d(Double.MAX_VALUE, Double.MAX_VALUE, Double.MAX_VALUE);
		Point3d upper = new Point3d(-Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE);
		// lower and upper are reused as scratch points: getBounds overwrites them for each space,
		// and after the loop they are refilled from box.
		BoundingBox box = new BoundingBox(lower, upper);
		Enumeration enu = mod.getEntities(SSpace.class);
		while (enu.hasMoreElements()) {
			SSpace space = (SSpace) enu.nextElement();
			// Do not use spaces of BOMA type NONE
			if (getBOMACategory(space) != ANSIBOMACategory.NONE) {
				// Storeys are compared by identity, so a space counts only when getNearestStorey
				// returns this same storey object.
				if (ConstructionUtils.getNearestStorey(space) == floor) {
					ModelSearchTreePlugin.getInstance().getBounds(space, lower, upper);
					box.combine(lower);
					box.combine(upper);
					set.add(space);
				}
			}
		}
		// With no qualifying space the box was never grown, so elements are gathered without
		// bounds and getBuildingElements does no spatial search.
		if (set.isEmpty()) {
			getBuildingElements(SColumn.class, null, null, floor, set);
			getBuildingElements(SWall.class, null, null, floor, set);
		} else {
			// Loads the combined box of all collected spaces, so the element search covers every
			// one of them.
			box.getLower(lower);
			box.getUpper(upper);
			getBuildingElements(SColumn.class, lower, upper,
					floor, set);
			getBuildingElements(SWall.class, lower, upper, floor,
					set);
		}
		// The set can hold spaces, contained elements and search results; the HashSet drops any
		// element that was found twice.
		Area result = LayoutPlugin.areaUnion((Collection) set, 0.0);

		LayoutPlugin.removePolygons(result, MIN_PROFILE_IN_GROSS_AREA,
				MIN_HOLE_IN_GROSS_AREA);
		// The result is returned after cleanArea; the call's return value is not used.
		BomaPlugin.getInstance().getRentableAreaCalculator().cleanArea(result, 10.0);
		return result;
	}

	/**
	 * First source tried by getGrossArea: the union of the storey's gross-area compartments, or
	 * those of the matching construction storey when this storey has none.
	 */
	private static Area createCompartmentGrossArea(SBuildingStorey floor) {
		SBuildingStorey storey = floor;

		SortedSet compartments = storey.getRelated(SContains.class, true, SGrossAreaCompartment.class);
		Area result = new Area();
		if (compartments.isEmpty()) {
			// When no matching storey is found, compartments stays empty and an empty Area is
			// returned, so getGrossArea moves on to the next source.
			floor = BomaPlugin.findCorrespondingStoreyWithConstruction(floor);
			if (floor != null) {
				storey = floor;

				compartments = storey.getRelated(SContains.class, true, SGrossAreaCompartment.class);
			}
		}

		if (!compartments.isEmpty()) {
			Iterator iter = compartments.iterator();

			while (iter.hasNext()) {
				SGrossAreaCompartment compartment = (SGrossAreaCompartment) iter.next();
				result.add(LayoutPlugin.getArea(compartment));
			}

			// remove any small holes / profiles of the specified size
			LayoutPlugin.removePolygons(result, MIN_PROFILE_IN_GROSS_AREA,
					MIN_HOLE_IN_GROSS_AREA);
			BomaPlugin.getInstance().getRentableAreaCalculator().cleanArea(result, 10.0);
		}

		return result;
	}

	/**
	 * Second source tried by getGrossArea: the union of contained space groups whose group type is
	 * GROSS_AREA; plain spaces are ignored, and an empty Area means none was found.
	 */
	private static Area createGrossAreaSpaceGrossArea(SBuildingStorey floor) {
		SortedSet spaces = floor.getRelated(SContains.class, true, SSpace.class);
		Area result = new Area();
		if (!spaces.isEmpty()) {
			Iterator iter = spaces.iterator();
			while (iter.hasNext()) {
				SSpace space = (SSpace) iter.next();
				if (space.isSpaceGroup()) {
					Object typeValue = space.spaceGroupType.getValue();
					if (SpaceGroupTypes.GROSS_AREA.equals(typeValue)) {
						result.add(LayoutPlugin.getArea(space));
					}
				}
			}
			// remove any small holes / profiles of the specified size
			LayoutPlugin.removePolygons(result, MIN_PROFILE_IN_GROSS_AREA,
					MIN_HOLE_IN_GROSS_AREA);
			BomaPlugin.getInstance().getRentableAreaCalculator().cleanArea(result, 10.0);
		}
		return result;
	}

	/**
	 * Returns the cached Area when present, otherwise tries compartments, then gross-area space
	 * groups, then the component union, and stores whichever result it reached, even an empty one.
	 * Callers that change the returned Area change the cache.
	 */
	public synchronized static Area getGrossArea(SBuildingStorey floor) {
		Area grossArea = (Area) grossAreaMap.get(floor);
		if (grossArea == null) {
			grossArea = createCompartmentGrossArea(floor);
			if (grossArea.isEmpty()) {
				grossArea = createGrossAreaSpaceGrossArea(floor);
				if (grossArea.isEmpty()) {
					grossArea = createComponentsGrossArea(floor);
				}
			}
			grossAreaMap.put(floor, grossArea);
		}
		return grossArea;
	}

	/**
	 * Cached per storey despite its name; the calculator is given every contained space with no
	 * filtering by category, and later calls reuse the stored Area.
	 */
	public static synchronized Area createMeasuredGrossArea(SBuildingStorey floor) {
		Area measuredGrossArea = (Area) measuredGrossAreaMap.get(floor);
		if (measuredGrossArea == null) {
			SortedSet spaces = floor.getRelated(SContains.class, true, SSpace.class);
			SSpace[] spaceArray = (SSpace[]) spaces.toArray(new SSpace[spaces.size()]);
			measuredGrossArea = BomaPlugin.getInstance().getRentableAreaCalculator().getRentableArea(
					spaceArray);
			measuredGrossAreaMap.put(floor, measuredGrossArea);
		}
		return measuredGrossArea;
	}

	/**
	 * Orders spaces by ascending category priority, then by descending area, then by id. Areas are
	 * compared rounded to 0.01, so areas that round alike compare equal and fall through to the
	 * id. For example, areas 12.345 and 12.340 both round to 1234 hundredths.
	 */
	private static class SpaceOrderComparator implements Comparator {

		/**
		 * Returning 0 for the same object keeps the sort consistent before any property is read.
		 */
		public int compare(Object o1, Object o2) {
			int result = 0;
			if (o1 != o2) {
				SSpace s1 = (SSpace) o1;
				SSpace s2 = (SSpace) o2;
				int p1 = getANSIBOMACategoryPriority(s1);
				int p2 = getANSIBOMACategoryPriority(s2);
				result = p1 - p2;
				if (result == 0) {
					double a1 = s1.area.getDoubleValue();
					double a2 = s2.area.getDoubleValue();
					// a2 is passed first, so larger areas sort first: with s1 at 20.0 and s2 at
					// 15.5 this compares 1550 with 2000, giving a negative result and placing s1
					// ahead.
					result = Double.compare(Math.rint(100.0 * a2), Math.rint(100.0 * a1));
					if (result == 0)
						result = s1.getId() - s2.getId();
				}
			}
			return result;
		}
	}

	/**
	 * Synchronized on the class, so it never runs at the same time as the cached area builders.
	 */
	public static synchronized Area createBOMAArea(SSpace[] spaces) {
		return BomaPlugin.getInstance().getRentableAreaCalculator()
				.getRentableArea(spaces);
	}

	/**
	 * Single-space variant, also synchronized on the class.
	 */
	public static synchronized Area getBOMAArea(SSpace space) {
		return BomaPlugin.getInstance().getRentableAreaCalculator()
				.getRentableArea(space);
	}

	/**
	 * Calculate Net Area of a space by subtracting the nearby walls and columns
	 */
	protected static double getNetArea(SSpace aSpace) {
		Area spaceArea = LayoutPlugin.getAreaCopy(aSpace);

		Point lower = new Point(), upper = new Point();

		ModelSearchTreePlugin searchTree = ModelSearchTreePlugin.getInstance();

		searchTree.getBounds(aSpace, lower, upper);

		// The search box keeps the space's plan extent but gets a new vertical range: from 200.0
		// above the space's lower z up through 1250.0 more. For example a lower z of 0 gives a
		// band from 200 to 1450, and only walls and columns crossing that band are found.
		lower.z += +200.0;
		upper.z = lower.z + 1250.0;

		IComponent[] nearWalls = searchTree.search(lower, upper,
				SWall.class,
				WALL_SEARCH_TOLERANCE, 0.0);

		IComponent[] nearColumns = searchTree.search(lower, upper,
				SColumn.class,
				COLUMN_SEARCH_TOLERANCE, 0.0);

		// Subtracting walls that overlap each other is harmless, since a region already removed
		// stays removed.
		for (int i = 0; i < nearWalls.length; i++) {
			spaceArea.subtract(LayoutPlugin.getArea(nearWalls[i]));
		}

		for (int i = 0; i < nearColumns.length; i++) {
			spaceArea.subtract(LayoutPlugin.getArea(nearColumns[i]));
		}
		// Returns the numeric area of the shape that remains after every wall and column has been
		// removed.
		return LayoutPlugin.getArea(spaceArea);
	}

	/**
	 * Lower numbers sort first in SpaceOrderComparator. Office, store and NONE spaces get 5 when
	 * their STAR type is TFC and 30 otherwise; other categories use their own priority.
	 */
	private static int getANSIBOMACategoryPriority(SSpace space) {
		ANSIBOMACategory category = getBOMACategory(space);
		int priority = 30;

		if ((category == ANSIBOMACategory.OFFICE_SPACE)
				|| (category == ANSIBOMACategory.STORE_AREA)
				|| (category == ANSIBOMACategory.NONE)) {
			STARSpaceType starType = getSTARSpaceType(space);
			if (starType == STARSpaceType.TFC)
				priority = 5;
			else
				priority = 30;

		} else if (category != null) {
			priority = category.getPriority();
		}
		return priority;
	}

	/**
	 * A missing BOMA set or a null Category value gives UNDEFINED, so callers can compare with ==
	 * without a null check.
	 */
	public static ANSIBOMACategory getBOMACategory(SSpace aSpace) {
		Object pset = aSpace.getExtensionProperty(PSET_NAME);
		ANSIBOMACategory category = null;
		if (pset instanceof PropertySet) {
			// Category, Type ANSIBOMACategory
			Property p = ((PropertySet) pset).getProperty(PSET_CATEGORY_NAME);
			category = (ANSIBOMACategory) p.getValue();
		}
		if (category == null)
			category = ANSIBOMACategory.UNDEFINED;
		return category;
	}

	/**
	 * Falls back to the space's own area only when the space has no BOMA set at all, not when the
	 * set exists with an empty value.
	 */
	public static double getPolygonArea(SSpace aSpace) {
		Object pset = aSpace.getExtensionProperty(PSET_NAME);
		if (pset instanceof PropertySet) {
			DoubleProperty p = (DoubleProperty) ((PropertySet) pset).getProperty(PSET_BOMA_POLYGON_AREA);
			return p.getDoubleValue();
		}
		return aSpace.area.getDoubleValue();
	}

	/**
	 * Same fallback rule as getPolygonArea, for the GSA net area.
	 */
	public static double getGSANetArea(SSpace aSpace) {
		Object pset = aSpace.getExtensionProperty(PSET_NAME);
		if (pset instanceof PropertySet) {
			DoubleProperty p = (DoubleProperty) ((PropertySet) pset).getProperty(PSET_GSA_NET_AREA_NAME);
			return p.getDoubleValue();
		}
		return aSpace.area.getDoubleValue();
	}

	/**
	 * With no BOMA set this falls through getBOMABasicRentableArea to getPolygonArea, so the
	 * result is the space's own area.
	 */
	public static double getBOMARentableArea(SSpace aSpace) {
		Object pset = aSpace.getExtensionProperty(PSET_NAME);
		if (pset instanceof PropertySet) {
			DoubleProperty p = (DoubleProperty) ((PropertySet) pset).getProperty(PSET_BOMA_OFFICE_RENTABLE_AREA);
			return p.getDoubleValue();
		}
		return getBOMABasicRentableArea(aSpace);
	}

	public static double getBOMABasicRentableArea(SSpace aSpace) {
		Object pset = aSpace.getExtensionProperty(PSET_NAME);
		if (pset instanceof PropertySet) {
			DoubleProperty p = (DoubleProperty) ((PropertySet) pset).getProperty(PSET_BOMA_BASIC_RENTABLE_AREA_NAME);
			return p.getDoubleValue();
		}
		return getPolygonArea(aSpace);
	}

	public static double getGrossBuildingArea(SBuildingStorey sto) {
		return getPsetValue(sto, PSET_BOMA_GROSS_BUILDING_AREA);
	}

	public static double getGrossBuildingAreaWOParking(SBuildingStorey sto) {
		return getPsetValue(sto, PSET_BOMA_GROSS_BUILDING_AREA_WO_PARKING);
	}

	/**
	 * Without a BOMA set this falls back to getGrossBuildingArea, which then also finds no set and
	 * returns 0.0.
	 */
	public static double getMeasuredGrossArea(SBuildingStorey sto) {
		Object pset = sto.getExtensionProperty(PSET_NAME);
		if (pset instanceof PropertySet) {
			DoubleProperty p = (DoubleProperty) ((PropertySet) pset).getProperty(PSET_BOMA_MEASURED_GROSS_AREA);
			return p.getDoubleValue();
		}
		return getGrossBuildingArea(sto);
	}

	public static double getFloorRentableArea(SBuildingStorey sto) {
		return getPsetValue(sto, PSET_BOMA_FLOOR_RENTABLE_AREA);
	}

	public static double getFloorUsableArea(SBuildingStorey sto) {
		return getPsetValue(sto, PSET_BOMA_FLOOR_USABLE_AREA);
	}

	public static double getFloorUsableOfficeArea(SBuildingStorey sto) {
		return getPsetValue(sto, PSET_BOMA_FLOOR_USABLE_OFFICE_AREA);
	}

	public static double getFloorUsableStoreArea(SBuildingStorey sto) {
		return getPsetValue(sto, PSET_BOMA_FLOOR_USABLE_STORE_AREA);
	}

	public static double getFloorUsableBuildingCommonArea(SBuildingStorey sto) {
		return getPsetValue(sto, PSET_BOMA_FLOOR_USABLE_BUILDING_COMMON_AREA);
	}

	public static double getFloorUsableFloorCommonArea(SBuildingStorey sto) {
		return getPsetValue(sto, PSET_BOMA_FLOOR_USABLE_FLOOR_COMMON_AREA);
	}

	public static double getFloorVerticalPenetrationArea(SBuildingStorey sto) {
		return getPsetValue(sto, PSET_BOMA_FLOOR_VERTICAL_PENETRATION_AREA);
	}

	public static double getFloorPBSSpecificArea(SBuildingStorey sto) {
		return getPsetValue(sto, PSET_BOMA_FLOOR_PBS_SPECIFIC_AREA);
	}

	public static double getFloorCommonArea(SBuildingStorey sto) {
		return getPsetValue(sto, PSET_BOMA_FLOOR_COMMON_AREA);
	}

	public static double getFloorRURatio(SBuildingStorey sto) {
		return getPsetValue(sto, PSET_BOMA_FLOOR_RU_RATIO);
	}

	public static double getBuildingRentableArea(SBuilding build) {
		return getPsetValue(build, PSET_BOMA_BUILDING_RENTABLE_AREA);
	}

	public static double getBuildingRURatio(SBuilding build) {
		return getPsetValue(build, PSET_BOMA_BUILDING_RU_RATIO);
	}

	/**
	 * Returns 0.0 when the entity has no BOMA property set; the property is read as a
	 * DoubleProperty.
	 */
	public static double getPsetValue(SEntity entity, String key) {
		Object pset = entity.getExtensionProperty(PSET_NAME);
		if (pset instanceof PropertySet) {
			DoubleProperty p = (DoubleProperty) ((PropertySet) pset).getProperty(key);
			return p.getDoubleValue();
		}
		return 0.0;
	}

	/**
	 * The building is the first one found upward through containment, up to depth 10, or else one
	 * found in the model. Only office and store spaces get a value: building R/U ratio times basic
	 * rentable area, for example 1.12 × 100.0 = 112.0. Every other category gets 0.0.
	 */
	public static double calculateBOMARentableArea(SSpace aSpace) {
		SModel mod = (SModel) ProductModelHandlingPlugin.getInstance().getCurrentModel();
		SortedSet buildings = aSpace.getRelated(SContains.class, false, SBuilding.class,
				10);
		SBuilding build = buildings.isEmpty() ? null : (SBuilding) buildings.first();

		if (build == null)
			build = (SBuilding) mod.find(SBuilding.class);

		ANSIBOMACategory cat = BOMAUtils.getBOMACategory(aSpace);
		if ((cat == ANSIBOMACategory.OFFICE_SPACE)
				|| (cat == ANSIBOMACategory.STORE_AREA)) {
			return getBuildingRURatio(build) * BOMAUtils.getBOMABasicRentableArea(aSpace);
		}
		return 0.0;
	}

	/**
	 * Multiplies the stored polygon area by the storey's stored R/U ratio, for example 80.0 × 1.05
	 * = 84.0. The factor stays 1.0 when the space's storey object isn't an SBuildingStorey.
	 */
	public static double calculateBOMABasicRentableArea(SSpace aSpace) {
		SEntity myStorey = ConstructionUtils.getStoreyObject(aSpace);
		double factor = 1.0;
		if (myStorey instanceof SBuildingStorey) {
			factor = BOMAUtils.getFloorRURatio((SBuildingStorey) myStorey);
		}
		return factor * BOMAUtils.getPolygonArea(aSpace);
	}

	/**
	 * Measures the cached gross Area, building and caching it first if this storey has no entry
	 * yet.
	 */
	public static double calculateGrossBuildingArea(SBuildingStorey sto) {
		return LayoutPlugin.getArea(getGrossArea(sto));
	}

	/**
	 * Starts from the floor gross area already stored on the storey, not from fresh geometry, so
	 * that value must be written first; the polygon area of each contained space whose STAR type
	 * is STP is then subtracted.
	 */
	public static double calculateGrossBuildingAreaWOParking(SBuildingStorey sto) {
		double grossArea = getGrossBuildingArea(sto);

		SortedSet set = sto.getRelated(SContains.class, true, SSpace.class);

		Iterator ite = set.iterator();
		while (ite.hasNext()) {
			SSpace aSpace = (SSpace) ite.next();
			if (BOMAUtils.getSTARSpaceType(aSpace) == STARSpaceType.STP) {
				grossArea -= getPolygonArea(aSpace);
			}
		}
		return grossArea;
	}

	/**
	 * Adds elements of clazz to result: those the storey contains, and those not related to it
	 * whose nearest storey is sto. Only when the storey contains none of that class, and bounds are
	 * given, are elements found by a spatial search inside the box also added.
	 */
	private static void getBuildingElements(Class clazz, Point3d lower,
			Point3d upper, SBuildingStorey sto, Set result) {
		SModel mod = (SModel) ProductModelHandlingPlugin.getInstance().getCurrentModel();

		SortedSet elements = sto.getRelated(SContains.class, true, clazz);
		// The spatial search uses tolerances of 1.0 and 1.0, and its hits are added without any
		// check of their nearest storey.
		if ((lower != null) && (upper != null) && (elements.isEmpty())) {
			IComponent[] search = ModelSearchTreePlugin.getInstance().search(
					lower, upper, clazz, 1.0, 1.0);
			for (int i = 0; i < search.length; i++) {
				result.add(search[i]);
			}
		}
		result.addAll(elements);
		// Every model element of the class that the storey doesn't contain is checked against its
		// nearest storey, so elements tied to the floor only by position are still found.
		Enumeration enu = mod.getEntities(clazz);
		while (enu.hasMoreElements()) {
			SElement element = (SElement) enu.nextElement();
			if (!(elements.contains(element)))
				if (ConstructionUtils.getNearestStorey(element) == sto)
					result.add(element);
		}
	}

	/**
	 * The GSA method subtracts the polygon area of every contained space whose STAR type is STP;
	 * other methods return the measured Area unchanged.
	 */
	public static double calculateMeasuredGrossArea(SBuildingStorey sto) {
		double totalMeasuredArea = LayoutPlugin.getArea(createMeasuredGrossArea(sto));
		int method = BOMASettings.getInstance().getAreaCalculationMethod();

		if (method == BOMASettings.AREA_CALCULATION_METHOD_GSA) {
			double measuredArea = totalMeasuredArea;

			SortedSet set = sto.getRelated(SContains.class, true, SSpace.class);

			Iterator ite = set.iterator();
			while (ite.hasNext()) {
				SSpace aSpace = (SSpace) ite.next();
				if (BOMAUtils.getSTARSpaceType(aSpace) == STARSpaceType.STP) {
					measuredArea -= getPolygonArea(aSpace);
				}
			}
			return measuredArea;
		}
		return totalMeasuredArea;
	}

	public static double calculateFloorRentableArea(SBuildingStorey sto) {
		// The Area copy constructor keeps the subtractions below from changing the cached measured
		// gross Area.
		Area measuredGrossArea = new Area(createMeasuredGrossArea(sto));
		SortedSet set = sto.getRelated(SContains.class, true, SSpace.class);

		SSpace[] spaceArray = (SSpace[]) set.toArray(new SSpace[set.size()]);
		Arrays.sort(spaceArray, new SpaceOrderComparator());

		for (int i = 0; i < spaceArray.length; i++) {
			SSpace space = spaceArray[i];
			// Only vertical penetration and PBS specific spaces have their rentable shapes cut
			// from the measured area; every other category stays in the floor rentable area.
			if ((getBOMACategory(space) == ANSIBOMACategory.VERTICAL_PENETRATION)
					|| (getBOMACategory(space) == ANSIBOMACategory.PBS_SPECIFIC)) {
				measuredGrossArea.subtract(BOMAUtils.getBOMAArea(space));
			}
		}
		return LayoutPlugin.getArea(measuredGrossArea);
	}

	/**
	 * Sums stored storey values, so office, store and common totals must be written before this
	 * runs. The GSA method also adds the floor common area.
	 */
	public static double calculateFloorUsableArea(SBuildingStorey sto) {
		int method = BOMASettings.getInstance().getAreaCalculationMethod();
		if (method == BOMASettings.AREA_CALCULATION_METHOD_GSA) {
			return getFloorUsableOfficeArea(sto) + getFloorUsableStoreArea(sto)
					+ getFloorUsableBuildingCommonArea(sto) + getFloorUsableFloorCommonArea(sto);
		}
		return getFloorUsableOfficeArea(sto) + getFloorUsableStoreArea(sto) + getFloorUsableBuildingCommonArea(sto);
	}

	/**
	 * Sums the polygon area of contained spaces whose category matches exactly; passing UNDEFINED
	 * counts spaces that have no category set.
	 */
	public static double calculateFloorUsableXArea(SBuildingStorey sto,
			ANSIBOMACategory catType) {
		double area = 0.0;

		SortedSet set = sto.getRelated(SContains.class, true, SSpace.class);

		Iterator ite = set.iterator();
		while (ite.hasNext()) {
			SSpace aSpace = (SSpace) ite.next();
			ANSIBOMACategory cat = BOMAUtils.getBOMACategory(aSpace);
			if (cat == catType) {
				area += BOMAUtils.getPolygonArea(aSpace);
			}
		}
		return area;
	}

	/**
	 * Rentable minus usable, clamped at zero, so 900.0 rentable and 950.0 usable gives 0.0 rather
	 * than -50.0.
	 */
	public static double calculateFloorCommonArea(SBuildingStorey sto) {
		double value = BOMAUtils.getFloorRentableArea(sto)
				- BOMAUtils.getFloorUsableArea(sto);
		if (value < 0.0)
			value = 0.0;
		return value;
	}

	/**
	 * Returns the trimmed text after the first hyphen, or "" when there is no hyphen. For example
	 * "12 - Office" gives "Office".
	 */
	public static String cleanCategoryNumbers(String name) {
		int p = name.indexOf("-");
		if (p > -1) {
			name = name.substring(p + 1);
			return name.trim();
		}
		return "";
	}

	/**
	 * GSA always gives 1.0. Otherwise the ratio is rounded half up to two decimals: 1234.0 /
	 * 1000.0 = 1.234, then 123.4 + 0.5 = 123.9, truncated to 123, gives 1.23. A usable area of
	 * zero or less gives 1.0.
	 */
	public static double calculateFloorRURatio(SBuildingStorey sto) {
		int method = BOMASettings.getInstance().getAreaCalculationMethod();
		if (method == BOMASettings.AREA_CALCULATION_METHOD_GSA) {
			return 1.0;
		}
		double floorUsableArea = BOMAUtils.getFloorUsableArea(sto);
		if (floorUsableArea > 0.0) {
			double value = BOMAUtils.getFloorRentableArea(sto)
					/ floorUsableArea;
			value = 0.01 * (int) (value * 100.0 + 0.5); // round happens here !!!
			return value;
		}
		return 1.0;
	}

	public static double calculateBuildingRentableArea(SBuilding build) {
		double area = 0.0;

		// Collects spaces down to containment depth 3 below the building and sums their stored
		// basic rentable areas by category; the GSA method also counts floor common spaces.
		SortedSet set = build.getRelated(SContains.class, true, SSpace.class,
				3);

		int method = BOMASettings.getInstance().getAreaCalculationMethod();
		if (method == BOMASettings.AREA_CALCULATION_METHOD_GSA) {
			Iterator ite = set.iterator();
			while (ite.hasNext()) {
				SSpace aSpace = (SSpace) ite.next();
				ANSIBOMACategory cat = BOMAUtils.getBOMACategory(aSpace);
				if ((cat == ANSIBOMACategory.OFFICE_SPACE)
						|| (cat == ANSIBOMACategory.STORE_AREA)
						|| (cat == ANSIBOMACategory.FLOOR_COMMON)
						|| (cat == ANSIBOMACategory.BUILDING_COMMON)) {
					area += BOMAUtils.getBOMABasicRentableArea(aSpace);
				}
			}
			return area;
		}

		Iterator ite = set.iterator();
		while (ite.hasNext()) {
			SSpace aSpace = (SSpace) ite.next();
			ANSIBOMACategory cat = BOMAUtils.getBOMACategory(aSpace);
			if ((cat == ANSIBOMACategory.OFFICE_SPACE)
					|| (cat == ANSIBOMACategory.STORE_AREA)
					|| (cat == ANSIBOMACategory.BUILDING_COMMON)) {
				area += BOMAUtils.getBOMABasicRentableArea(aSpace);
			}
		}
		return area;
	}

	/**
	 * The GSA method divides the summed usable area by the summed office and store area of storeys
	 * down to depth 2. Other methods use rentable / (rentable − building common): 1000.0 / 900.0 =
	 * 1.111, which rounds to 1.11.
	 */
	public static double calculateBuildingRURatio(SBuilding build) {
		int method = BOMASettings.getInstance().getAreaCalculationMethod();
		if (method == BOMASettings.AREA_CALCULATION_METHOD_GSA) {
			double usableArea = 0.0;
			double officeArea = 0.0;

			SortedSet set = build.getRelated(SContains.class, true, SBuildingStorey.class,
					2);

			Iterator ite = set.iterator();
			while (ite.hasNext()) {
				SBuildingStorey sto = (SBuildingStorey) ite.next();
				officeArea += getFloorUsableOfficeArea(sto)
						+ getFloorUsableStoreArea(sto);
				usableArea += getFloorUsableArea(sto);
			}
			double value = usableArea / officeArea;
			value = 0.01 * (int) (value * 100.0 + 0.5); // round happens here !!!
			return value;
		}
		double commonArea = 0.0;
		// Reads the stored building rentable area, so calculateBuildingRentableArea's result must
		// be stored before this runs.
		double rentArea = BOMAUtils.getBuildingRentableArea(build);
		SortedSet set = build.getRelated(SContains.class, true, SSpace.class,
				3);

		Iterator ite = set.iterator();
		while (ite.hasNext()) {
			SSpace aSpace = (SSpace) ite.next();
			ANSIBOMACategory cat = BOMAUtils.getBOMACategory(aSpace);
			if (cat == ANSIBOMACategory.BUILDING_COMMON) {
				commonArea += BOMAUtils.getBOMABasicRentableArea(aSpace);
			}
		}
		double value = rentArea / (rentArea - commonArea);
		value = 0.01 * (int) (value * 100.0 + 0.5); // round happens here !!!
		return value;

	}

	/**
	 * Writes the Category as an ObjectProperty into the space's existing BOMA set, then flags the
	 * model as modified.
	 */
	public static void setBOMACategory(SSpace aSpace,
			ANSIBOMACategory category) {

		PropertySet pset = (PropertySet) aSpace.getExtensionProperty(PSET_NAME);

		pset.setValue(PSET_CATEGORY_NAME, ObjectProperty.class, category, true);

		ProductModelHandlingPlugin.getInstance().setModelModified(true);
	}

	/**
	 * Adds to the caller's set without clearing it; space groups are skipped whatever their
	 * category.
	 */
	public static void getSpacesWithCategory(Collection spaces,
			ANSIBOMACategory category, Set result) {
		Iterator iter = spaces.iterator();
		while (iter.hasNext()) {
			SSpace space = (SSpace) iter.next();
			if (space.isSpaceGroup())
				continue;

			if (BOMAUtils.getBOMACategory(space) == category) {
				result.add(space);
			}
		}
	}

	/**
	 * Scans every wall in the model, across all storeys, and keeps those whose isExternal flag is
	 * true.
	 */
	public static HashSet getExternalWalls() {
		HashSet comps = new HashSet();
		SModel mod = (SModel) ProductModelHandlingPlugin.getInstance().getCurrentModel();
		Enumeration enu = mod.getEntities(SWall.class);
		while (enu.hasMoreElements()) {
			SWall aWall = (SWall) enu.nextElement();
			if (aWall.isExternal.getBooleanValue())
				comps.add(aWall);
		}
		return comps;
	}

	/**
	 * Keeps only the external walls of the caller's glazed set.
	 */
	public static HashSet getExternalGlazedWalls(Set glazedWalls) {
		HashSet comps = new HashSet();
		Iterator ite = glazedWalls.iterator();
		while (ite.hasNext()) {
			SWall aWall = (SWall) ite.next();
			if (aWall.isExternal.getBooleanValue())
				comps.add(aWall);
		}
		return comps;
	}

	/**
	 * For walls whose nearest storey is sto: external glazed walls add their whole gross area,
	 * curtain walls add gross area, and other external walls add window area. Glazed walls are
	 * skipped in the first loop, so each wall is counted once.
	 */
	public static double getStoFenestrationArea(SBuildingStorey sto, Set glazedWalls) {
		Iterator ite;
		SWall aWall;
		double area = 0.0;

		Set extGlazedWalls = getExternalGlazedWalls(glazedWalls);

		ite = getExternalWalls().iterator();
		while (ite.hasNext()) {
			aWall = (SWall) ite.next();
			if (ConstructionUtils.getNearestStorey(aWall).equals(sto)) {
				if (extGlazedWalls.contains(aWall))
					continue;
				if (aWall instanceof SCurtainWall) {
					area += aWall.grossArea.getDoubleValue();
				} else {
					area += aWall.areaOfWindows.getDoubleValue();
				}
			}
		}

		ite = extGlazedWalls.iterator();
		while (ite.hasNext()) {
			aWall = (SWall) ite.next();
			if (ConstructionUtils.getNearestStorey(aWall).equals(sto)) {
				area += aWall.grossArea.getDoubleValue();
			}
		}
		return area;
	}
}
