package gov.calnorix.smc.plugins;

import java.io.ObjectStreamException;
import java.io.Serializable;

/**
 * Class to hold identifiers for the building category codes.
 * 
 */
public final class BuildingCategory implements Serializable, Comparable{

    private static final long serialVersionUID = 2678425023515926581L;

	/**
	 * Ordinals follow construction order (0, 1). VALS must list the constants in the same order
	 * for readResolve.
	 */
	public static final BuildingCategory NON_ASSIGNABLE_SPACE = new BuildingCategory("Non-Assignable Space");
	public static final BuildingCategory RENTABLE_AREA = new BuildingCategory("Rentable Area");
	
	private static int nextOrdinal;
	private static BuildingCategory[] VALS = {
		NON_ASSIGNABLE_SPACE,
		RENTABLE_AREA,
	};

	
	private final String name;
	
	/** 
	* An ordinal assigned on construction used to preserve an ordering
	* for Serialization. 
	*/
	private int ordinal = nextOrdinal++;


	private BuildingCategory(String name) {
        this.name = name;
    }

    /**
     * @return the singleton object based on the ordinal.
     *
     * @throws ObjectStreamException on Serialization error.
     */

    private Object readResolve() throws ObjectStreamException {
        return VALS[ordinal];
    }

    
    
	/**
	 * Matches by the first two characters, ignoring case: "No..." gives NON_ASSIGNABLE_SPACE and
	 * "Re..." gives RENTABLE_AREA. Null, empty, one-character or unmatched input gives null.
	 */
	public static BuildingCategory getClosest( String name ) {

		BuildingCategory retVal = null;
		if ( name != null ) 
		{
			for( int i = 0 ; i < VALS.length; i++) 
			{
				// trim the search String and the compare String to be only the first 2 chars

				String prefix = name.substring(0, Math.min( 2 ,name.length()) );  // 2 is the short length
				String typePrefix = VALS[i].name.substring(0, 2);// 2 is abbreviation length

				if (typePrefix.equalsIgnoreCase(prefix)) {
					retVal = VALS[i];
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


    public String toString() {
        return name;
    }


	/**
	 * Ordered by ordinal. A non-BuildingCategory argument throws ClassCastException.
	 */
	public int compareTo(Object other) {
		return ordinal- ((BuildingCategory)other).ordinal; 
	};

    
}
