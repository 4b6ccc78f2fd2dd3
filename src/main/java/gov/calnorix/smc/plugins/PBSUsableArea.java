package gov.calnorix.smc.plugins;

import java.io.ObjectStreamException;
import java.io.Serializable;

/**
 * Class to hold identifiers for the PBS usable area codes.
 * 
 */
public final class PBSUsableArea implements Serializable, Comparable{

    private static final long serialVersionUID = 2678425023515926581L;

	/**
	 * Ordinals follow construction order (0, 1, 2). VALS must keep this order, because readResolve
	 * indexes it by ordinal.
	 */
	public static final PBSUsableArea ASSIGNABLE_SPACE = new PBSUsableArea("Assignable Space");
	public static final PBSUsableArea JOINT_USE_SPACE = new PBSUsableArea("Joint Use Space");
	public static final PBSUsableArea N_A = new PBSUsableArea("n/a");

	private static int nextOrdinal;
	private static PBSUsableArea[] VALS = {
		ASSIGNABLE_SPACE,
		JOINT_USE_SPACE,
		N_A,
	};

	
	private final String name;
	
	/** 
	* An ordinal assigned on construction used to preserve an ordering
	* for Serialization. 
	*/
	private int ordinal = nextOrdinal++;


	private PBSUsableArea(String name) {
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
	 * Compares the first two characters, ignoring case: "As" gives ASSIGNABLE_SPACE, "Jo" gives
	 * JOINT_USE_SPACE and "n/" gives N_A. Null, empty, one-character or unmatched input gives
	 * null.
	 */
	public static PBSUsableArea getClosest( String name ) {

		PBSUsableArea retVal = null;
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
	 * Ordered by ordinal. A non-PBSUsableArea argument throws ClassCastException.
	 */
	public int compareTo(Object other) {
		return ordinal - ((PBSUsableArea)other).ordinal; 
	};

    
}
