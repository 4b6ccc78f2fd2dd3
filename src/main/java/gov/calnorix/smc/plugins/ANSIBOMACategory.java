/*
 * Defines a fixed set of eight space categories. Each one carries a code number, short and display
 * names, a priority, a BuildingCategory, and a display color with a darker shade computed once.
 * The static fields create every instance and list them in VALS, whose positions are their
 * ordinals. getCategory and getLocationType look a category up by that index, and getClosest looks
 * it up by code or name prefix. readResolve maps a deserialized copy back to the shared instance
 * with the same ordinal.
 */
package gov.calnorix.smc.plugins;

import com.solibri.saf.plugins.measurementplugin.core.space.SpaceCategory;

import java.awt.Color;
import java.io.ObjectStreamException;

/**
 * ANSI/BOMA space categories with their building category and display colors.
 */
public class ANSIBOMACategory implements SpaceCategory {

	static final long serialVersionUID = 3089197847231563564L;

	private static final Color LIGHT_GREEN = new Color( 0.60f, 0.80f, 0.40f );
	private static final Color LIGHT_BLUE = new Color( 0.40f, 0.60f, 0.80f );
	private static final Color LIGHT_MAGENTA = new Color( 0.70f, 0.40f, 0.70f );
	private static final Color LIGHT_YELLOW = new Color( 1.00f, 1.00f, 0.00f );
	private static final Color LIGHT_RED = new Color( 0.80f, 0.40f, 0.40f );
	private static final Color LIGHT_ORANGE = new Color( 1.00f, 0.70f, 0.00f );

	/**
	 * The instances get ordinals 0 to 7 in the order these fields are declared, while nextOrdinal
	 * still holds its default 0. VALS must list them in that same order, or ordinal lookups return
	 * the wrong category.
	 */
	public static ANSIBOMACategory OFFICE_SPACE = new ANSIBOMACategory(30,"01","Office","01 - Office",BuildingCategory.RENTABLE_AREA, LIGHT_GREEN);
	public static ANSIBOMACategory STORE_AREA = new ANSIBOMACategory(30,"","Store Area","Store Area",BuildingCategory.RENTABLE_AREA, LIGHT_GREEN);
	public static ANSIBOMACategory BUILDING_COMMON = new ANSIBOMACategory(20,"02","Building Common","02 - Building Common",BuildingCategory.RENTABLE_AREA, LIGHT_MAGENTA);
	public static ANSIBOMACategory FLOOR_COMMON = new ANSIBOMACategory(20,"03","Floor Common","03 - Floor Common",BuildingCategory.RENTABLE_AREA, LIGHT_YELLOW);
	public static ANSIBOMACategory VERTICAL_PENETRATION = new ANSIBOMACategory(10,"04","Vertical Penetration","04 - Vertical Penetration",BuildingCategory.NON_ASSIGNABLE_SPACE, LIGHT_BLUE);
	public static ANSIBOMACategory PBS_SPECIFIC = new ANSIBOMACategory(10,"05","PBS Specific","05 - PBS Specific",BuildingCategory.NON_ASSIGNABLE_SPACE, LIGHT_RED);
	public static ANSIBOMACategory NONE = new ANSIBOMACategory(30,"","Not Measured","Not Measured",BuildingCategory.NON_ASSIGNABLE_SPACE, LIGHT_ORANGE);
	public final static ANSIBOMACategory UNDEFINED = new ANSIBOMACategory(30,"","Undefined","Undefined",BuildingCategory.NON_ASSIGNABLE_SPACE, LIGHT_ORANGE);

	public final static ANSIBOMACategory[] VALS = {
		OFFICE_SPACE,
		STORE_AREA,
		BUILDING_COMMON,
		FLOOR_COMMON,
		VERTICAL_PENETRATION,
		PBS_SPECIFIC,
		NONE,
		UNDEFINED,
	};

	/**
	 * This initializer runs after all eight constructors and resets the counter to 0 once ordinals
	 * 0 to 7 are taken.
	 */
	private static int nextOrdinal = 0;
	private final int ordinal = nextOrdinal++;
	
	/**
	 * These fields are transient, so serializing an instance keeps only its ordinal, and
	 * readResolve recovers the rest from the shared instance.
	 */
	private final transient String name;
	private final transient String number;
	private final transient Color color;
	private final transient Color darkColor;
	private final transient int priority;
	private final transient String shortname;
	private final transient BuildingCategory buildingCategory;

	private ANSIBOMACategory(int priority, String number, String shortname, String name, BuildingCategory buildingCategory, Color color){
		this.priority = priority;
		this.number = number;
		this.shortname = shortname;
		this.name = name;
		this.buildingCategory = buildingCategory;
		this.color = color;
		// The darker shade is computed once here rather than on each getDarkColor call.
		this.darkColor = color.darker();
	}
	

	public Object readResolve() throws ObjectStreamException{
		// This returns the shared instance at the stored ordinal, so equality by reference holds
		// after deserialization.
		return VALS[ordinal]; 
	}
	
	public static ANSIBOMACategory getCategory(int locKey) {
		// locKey is a position in VALS; for example, 2 gives BUILDING_COMMON. A value outside 0 to
		// 7 throws ArrayIndexOutOfBoundsException.
		return VALS[locKey];
	}
	
	public int getOrdinal(){
		return ordinal;
	}
	
	@Override
	public String getNumber() {
		return number;
	}

	public String getCategoryName() {
		return name;
	}

	public BuildingCategory getBuildingCategory() {
		return buildingCategory;
	}
	
	@Override
	public Color getColor(){
		return color;
	}
	
	public Color getDarkColor(){
		return darkColor;
	}
		
	public static ANSIBOMACategory getLocationType(String locKey){
		// "04" parses to 4 and gives VERTICAL_PENETRATION. A non-numeric key throws
		// NumberFormatException.
		return getCategory(Integer.parseInt(locKey));
	}

	public static ANSIBOMACategory getClosest( String name ) {

		// An exact code is returned before the prefix search, so "02" gives BUILDING_COMMON
		// directly.
		if( "01".equals( name ) ) return OFFICE_SPACE;
		if( "02".equals( name ) ) return BUILDING_COMMON;
		if( "03".equals( name ) ) return FLOOR_COMMON;
		if( "04".equals( name ) ) return VERTICAL_PENETRATION;
		if( "05".equals( name ) ) return PBS_SPECIFIC;

		ANSIBOMACategory retVal = null;
		if ( (name != null) && ! name.equals("") ) 
		{
			for(int i = 0 ;i < ANSIBOMACategory.VALS.length; i++) 
			{
				// trim the search String and the compare String to be only the first 2 chars

				String prefix = name.trim().substring(0, Math.min( 2 ,name.trim().length()) );  // 2 is the short length
				// The first two characters of the trimmed input are compared, ignoring case, with
				// those of each display name in VALS order. For example, "store" gives "st" and
				// matches "Store Area", and "not" matches "Not Measured". Input shorter than two
				// characters after trimming never matches, and unmatched, null or empty input
				// yields null.
				String comp = ANSIBOMACategory.VALS[i].getName();
				String typePrefix = comp.substring(0, 2);// 2 is abbreviation length

				if (typePrefix.equalsIgnoreCase(prefix)) {
					retVal = ANSIBOMACategory.VALS[i];
					break;
				}

			}

			if (retVal != null){
				return retVal; // only the first Value that meets the criteria will be returned.
			}
		} else {
			return retVal;
		}

		return retVal;
	}


	public static ANSIBOMACategory[] getCategories(){
		return VALS;
	}

	public String toString(){
		return getCategoryName();
	}

    public int compareTo(Object other) {
        if (other instanceof ANSIBOMACategory) {
            // Sorting is by ordinal, so OFFICE_SPACE sorts before UNDEFINED. Any other kind of
            // object compares as -1.
            return ordinal - ((ANSIBOMACategory)other).ordinal;
        } else {
            return -1;
        }
    }

    public String getName( ) {
		return name;
	}

	public int getPriority() {
		return priority;
	}


	public String getShortName() {
		return shortname;
	}

}
