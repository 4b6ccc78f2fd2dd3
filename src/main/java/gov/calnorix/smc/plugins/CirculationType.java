package gov.calnorix.smc.plugins;

import java.io.ObjectStreamException;
import java.io.Serializable;

/**
 * Class to hold identifiers for the circulation types.
 * 
 */
public class CirculationType implements Serializable{

    private static final long serialVersionUID = 8852003629014103108L;

	/**
	 * Ordinals follow construction order (0, 1, 2). VALS must keep this order, because readResolve
	 * indexes it by ordinal.
	 */
	public static final CirculationType SECURE = new CirculationType( "Secure");
	public static final CirculationType RESTRICTED = new CirculationType("Restricted");
	public static final CirculationType PUBLIC = new CirculationType("Public");
	
	private static int nextOrdinal;
	private static CirculationType[] VALS = {
		SECURE,
		RESTRICTED,
		PUBLIC,
	};

	
	private final String name;
	
	/** 
	* An ordinal assigned on construction used to preserve an ordering
	* for Serialization. 
	*/
	private int ordinal = nextOrdinal++;


	private CirculationType(String name) {
        this.name = name;
    }

    /**
     * @return the singleton object based on the ordinal.
     *
     * @throws ObjectStreamException on Serialization error.
     */

    private Object readResolve() throws ObjectStreamException {
        // Returns the shared constant, so deserialized values stay identical to SECURE, RESTRICTED
        // or PUBLIC.
        return VALS[ordinal];
    }

    
    
	/**
	 * Compares the first two characters, ignoring case: "Se", "Re" and "Pu" are distinct. The
	 * first match in VALS wins. Null, empty, one-character or unmatched input gives null.
	 */
	public static CirculationType getClosest( String name ) {

		CirculationType retVal = null;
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

    
}
