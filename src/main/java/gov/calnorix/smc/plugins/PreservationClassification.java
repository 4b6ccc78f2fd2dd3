package gov.calnorix.smc.plugins;

import java.io.ObjectStreamException;
import java.io.Serializable;

/**
 * Class to hold identifiers for the preservation classification zones.
 * 
 */
public class PreservationClassification implements Serializable{

    private static final long serialVersionUID = 8126025169923867431L;

	/**
	 * Ordinals follow construction order (0, 1, 2). VALS must keep this order, because readResolve
	 * indexes it by ordinal.
	 */
	public static final PreservationClassification RESTORATION_ZONE = new PreservationClassification( "Restoration Zone");
	public static final PreservationClassification REHABILITATION_ZONE = new PreservationClassification("Rehabilitation Zone");
	public static final PreservationClassification RENOVATION_ZONE = new PreservationClassification("Renovation Zone");
	
	private static int nextOrdinal;
	private static PreservationClassification[] VALS = {
		RESTORATION_ZONE,
		REHABILITATION_ZONE,
		RENOVATION_ZONE,
	};

	
	private final String name;
	
	/** 
	* An ordinal assigned on construction used to preserve an ordering
	* for Serialization. 
	*/
	private int ordinal = nextOrdinal++;


	private PreservationClassification(String name) {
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
	 * Three characters are used because every zone name starts with "Re". For example, "ren" gives
	 * RENOVATION_ZONE while "re" matches nothing. Null, empty or unmatched input gives null.
	 */
	public static PreservationClassification getClosest( String name ) {

		PreservationClassification retVal = null;
		if ( name != null ) 
		{
			for( int i = 0 ; i < VALS.length; i++) 
			{
				// trim the search String and the compare String to be only the first 3 chars

				String prefix = name.substring(0, Math.min( 3 ,name.length()) );  // 3 is the short length
				// Each zone name must be at least three characters long and unique in its first
				// three, or the lookup fails or picks the wrong zone.
				String typePrefix = VALS[i].name.substring(0, 3);// 3 is abbreviation length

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

    
}
