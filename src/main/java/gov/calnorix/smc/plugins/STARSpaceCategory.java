/*
 * Defines a fixed set of space categories as shared constants, each built from a label whose first
 * two characters are its code, such as "01" from "01 - Assigned". A static counter gives each
 * constant an ordinal in declaration order, and VALS lists the constants in that order so
 * readResolve can turn a deserialized copy back into the shared constant. getClosest maps a code,
 * or text starting with one, to a constant.
 */
package gov.calnorix.smc.plugins;

import java.io.ObjectStreamException;
import java.io.Serializable;

public class STARSpaceCategory  implements Serializable{


	private static final long serialVersionUID = -6868504623331136882L;

    //the set of choices available to a user:
    public static final STARSpaceCategory ASSIGNED = new STARSpaceCategory("01 - Assigned");
	public static final STARSpaceCategory BUILDING_COMMON = new STARSpaceCategory("02 - Building Common");
	public static final STARSpaceCategory BUILDING_JOINT_USE = new STARSpaceCategory("03 - Building Joint Use");
    public static final STARSpaceCategory COMMITTED = new STARSpaceCategory("04 - Committed");
    public static final STARSpaceCategory COMMITTED_UNDER_ALTERATION = new STARSpaceCategory("05 - Committed Under Alteration");
    public static final STARSpaceCategory FACILITY_COMMON = new STARSpaceCategory("06 - Facility Common");
    public static final STARSpaceCategory FACILITY_JOINT_USE = new STARSpaceCategory("07 - Facility Joint Use");
    public static final STARSpaceCategory LEASE_COMMON = new STARSpaceCategory("08 - Lease Common");
    public static final STARSpaceCategory STRUCTURED_PARKING = new STARSpaceCategory("09 - Structured Parking");
    public static final STARSpaceCategory UNMARKETABLE = new STARSpaceCategory("10 - Unmarketable");
    public static final STARSpaceCategory VACANT = new STARSpaceCategory("11 - Vacant");
    public static final STARSpaceCategory UNDER_CONSTRUCTION = new STARSpaceCategory("12 - Under Construction");
    public static final STARSpaceCategory BACKFILL = new STARSpaceCategory("13 -  Backfill");
    public static final STARSpaceCategory ZERO_SQUARE_FEET = new STARSpaceCategory("14 - Zero Square Feet");
    public static final STARSpaceCategory LEASE_JOINT_USE = new STARSpaceCategory("15 - Lease Joint Use");
    public static final STARSpaceCategory COMMUNITY_JOINT_USE = new STARSpaceCategory("16 - Community Joint Use");

	public static final STARSpaceCategory N_A = new STARSpaceCategory("00 - n/a");

	/**
	 * Its initializer runs after the constants above have already counted up from the default 0,
	 * giving ASSIGNED 0 through N_A 16; no instance is made later, so the reset has no effect.
	 */
	private static int nextOrdinal = 0;


    /**
     * Index i must hold the constant whose ordinal is i, so this order must follow the declaration
     * order above.
     */
    private static STARSpaceCategory[] VALS = {
        ASSIGNED,
		BUILDING_COMMON,
		BUILDING_JOINT_USE,
        COMMITTED,
        COMMITTED_UNDER_ALTERATION,
        FACILITY_COMMON,
        FACILITY_JOINT_USE,
        LEASE_COMMON,
        STRUCTURED_PARKING,
        UNMARKETABLE,
        VACANT,
        UNDER_CONSTRUCTION,
        BACKFILL,
        ZERO_SQUARE_FEET,
        LEASE_JOINT_USE,
        COMMUNITY_JOINT_USE,
		N_A
    };


    //the "name" value is the string returned to the user
    private final transient String name;


    //the "number" value is a 2-digit string that uniquely identifies each instance
    private final transient String number;
    /**
     * The only serialized field, since name and number are transient; readResolve uses it to
     * return the shared constant, which keeps == comparisons valid after deserialization.
     */
    private int ordinal;


    /**
     * The label must have at least two characters, or substring throws.
     */
    private STARSpaceCategory(String name)
  	{
  		this.ordinal = nextOrdinal++;
  		this.name = name;
        this.number = name.substring(0,2);
  	}

    private Object readResolve() throws ObjectStreamException
  	{
  		return VALS[ordinal];
  	}


    //this static method compares the input string to each instance, returns the first match--
    //if given an input string with a space code("00", "01", etc.), returns that instance
    public static STARSpaceCategory getClosest(String name)
    {
        STARSpaceCategory retVal = null;

        if (name == null) {return retVal;}

        // Exact codes are tested untrimmed; "16" is not listed here but reaches
        // COMMUNITY_JOINT_USE through the loop below.
        if (name.equals("00")) {return N_A;}
        else if (name.equals("01")) {return ASSIGNED;}
        else if (name.equals("02")) {return BUILDING_COMMON;}
        else if (name.equals("03")) {return BUILDING_JOINT_USE;}
        else if (name.equals("04")) {return COMMITTED;}
        else if (name.equals("05")) {return COMMITTED_UNDER_ALTERATION;}
        else if (name.equals("06")) {return FACILITY_COMMON;}
        else if (name.equals("07")) {return FACILITY_JOINT_USE;}
        else if (name.equals("08")) {return LEASE_COMMON;}
        else if (name.equals("09")) {return STRUCTURED_PARKING;}
        else if (name.equals("10")) {return UNMARKETABLE;}
        else if (name.equals("11")) {return VACANT;}
        else if (name.equals("12")) {return UNDER_CONSTRUCTION;}
        else if (name.equals("13")) {return BACKFILL;}
        else if (name.equals("14")) {return ZERO_SQUARE_FEET;}
        else if (name.equals("15")) {return LEASE_JOINT_USE;}


        else if ((name == null) || (name.equals("")))
        {
        }
        else
        {
            // Other non-empty input is trimmed, and its first two characters are compared,
            // ignoring case, with each label's code in VALS order; the first match wins.
            for (int i = 0; i < VALS.length; i++) {
                // Takes at most two characters: " 07 - foo" gives "07", while "7" or
                // whitespace-only input gives a shorter prefix that matches no code, leaving null.
                String prefix = name.trim().substring(0, Math.min(2, name.trim().length()));
                String typePrefix = VALS[i].name.substring(0,2);

                if (typePrefix.equalsIgnoreCase(prefix)) {
                    retVal = VALS[i];
                    break;
                }
            }
        }

        // Null for null, empty or unmatched input such as "Assigned".
        return retVal;
    }


    public String toString()
    {
      return this.name;
    }

    public String getNumber()
    {
      return this.number;
    }

}
