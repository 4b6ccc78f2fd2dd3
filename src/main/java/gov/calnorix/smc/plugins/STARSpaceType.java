/*
 * Defines a fixed set of space types as shared constants, each holding a short code and the
 * ANSIBOMACategory it is linked with. A static counter numbers the constants in declaration order,
 * VALS lists them in that order, and only the ordinal is serialized, so readResolve can return the
 * shared constant. A static block also builds VALS_SORTED, a copy ordered by compareTo, which
 * compares codes as strings. getClosest looks up a constant by the first three characters of its
 * input.
 */
package gov.calnorix.smc.plugins;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.Arrays;

public class STARSpaceType implements Serializable, Comparable {

	private static final long serialVersionUID = -7142349199152896009L;

	//public constants: the allowed values
	public static final STARSpaceType CON = new STARSpaceType("CON", ANSIBOMACategory.PBS_SPECIFIC);
	public static final STARSpaceType STP = new STARSpaceType("STP", ANSIBOMACategory.PBS_SPECIFIC);
	public static final STARSpaceType UFO = new STARSpaceType("UFO", ANSIBOMACategory.PBS_SPECIFIC);

	public static final STARSpaceType CRV = new STARSpaceType("CRV", ANSIBOMACategory.VERTICAL_PENETRATION);

	public static final STARSpaceType CRH = new STARSpaceType("CRH", ANSIBOMACategory.FLOOR_COMMON);
	public static final STARSpaceType CST = new STARSpaceType("CST", ANSIBOMACategory.FLOOR_COMMON);
	public static final STARSpaceType TLT = new STARSpaceType("TLT", ANSIBOMACategory.FLOOR_COMMON);

	public static final STARSpaceType MCH = new STARSpaceType("MCH", ANSIBOMACategory.BUILDING_COMMON);

	public static final STARSpaceType ADP = new STARSpaceType("ADP", ANSIBOMACategory.OFFICE_SPACE);
	public static final STARSpaceType AUD = new STARSpaceType("AUD", ANSIBOMACategory.OFFICE_SPACE);
	public static final STARSpaceType CFT = new STARSpaceType("CFT", ANSIBOMACategory.OFFICE_SPACE);
	public static final STARSpaceType CLD = new STARSpaceType("CLD", ANSIBOMACategory.OFFICE_SPACE);
	public static final STARSpaceType CRJ = new STARSpaceType("CRJ", ANSIBOMACategory.OFFICE_SPACE);
	public static final STARSpaceType FDS = new STARSpaceType("FDS", ANSIBOMACategory.OFFICE_SPACE);
	public static final STARSpaceType FIT = new STARSpaceType("FIT", ANSIBOMACategory.OFFICE_SPACE);
	public static final STARSpaceType HUT = new STARSpaceType("HUT", ANSIBOMACategory.OFFICE_SPACE);
	public static final STARSpaceType INS = new STARSpaceType("INS", ANSIBOMACategory.OFFICE_SPACE);
	public static final STARSpaceType JCC = new STARSpaceType("JCC", ANSIBOMACategory.OFFICE_SPACE);
	public static final STARSpaceType JHR = new STARSpaceType("JHR", ANSIBOMACategory.OFFICE_SPACE);
	public static final STARSpaceType LAB = new STARSpaceType("LAB", ANSIBOMACategory.OFFICE_SPACE);
	public static final STARSpaceType PTL = new STARSpaceType("PTL", ANSIBOMACategory.OFFICE_SPACE);
	public static final STARSpaceType QRR = new STARSpaceType("QRR", ANSIBOMACategory.OFFICE_SPACE);
	public static final STARSpaceType STC = new STARSpaceType("STC", ANSIBOMACategory.OFFICE_SPACE);
	public static final STARSpaceType TFC = new STARSpaceType("TFC", ANSIBOMACategory.OFFICE_SPACE);
	public static final STARSpaceType TTO = new STARSpaceType("TTO", ANSIBOMACategory.OFFICE_SPACE);
	public static final STARSpaceType WRH = new STARSpaceType("WRH", ANSIBOMACategory.OFFICE_SPACE);

	public static final STARSpaceType LND = new STARSpaceType("LND", ANSIBOMACategory.PBS_SPECIFIC);
	public static final STARSpaceType GNS = new STARSpaceType("GNS", ANSIBOMACategory.OFFICE_SPACE);

	public static final STARSpaceType KIS = new STARSpaceType("KIS", ANSIBOMACategory.PBS_SPECIFIC);
	public static final STARSpaceType OTH = new STARSpaceType("OTH", ANSIBOMACategory.PBS_SPECIFIC);
	public static final STARSpaceType RCC = new STARSpaceType("RCC", ANSIBOMACategory.PBS_SPECIFIC);
	public static final STARSpaceType ANT = new STARSpaceType("ANT", ANSIBOMACategory.PBS_SPECIFIC);
	public static final STARSpaceType BDK = new STARSpaceType("BDK", ANSIBOMACategory.PBS_SPECIFIC);
	public static final STARSpaceType BRG = new STARSpaceType("BRK", ANSIBOMACategory.PBS_SPECIFIC);
	public static final STARSpaceType WYD = new STARSpaceType("WYD", ANSIBOMACategory.PBS_SPECIFIC);

	public static final STARSpaceType N_A = new STARSpaceType("n/a", ANSIBOMACategory.UNDEFINED);


	/**
	 * Its initializer runs after the constants above have taken ordinals from 0 upward, starting
	 * at the default value; no instance is made later, so the reset has no effect.
	 */
	private static int nextOrdinal = 0;

	private final transient String name;
	private final transient ANSIBOMACategory ANSIBOMACat;

	private int ordinal;

	/**
	 * Position i must hold the constant with ordinal i, so a new constant must appear here in the
	 * same place as in the declarations.
	 */
	private static final STARSpaceType [] VALS = {
		CON,
		STP,
		UFO,
		CRV,
		CRH,
		CST,
		TLT,
		MCH,
		ADP,
		AUD,
		CFT,
		CLD,
		CRJ,
		FDS,
		FIT,
		HUT,
		INS,
		JCC,
		JHR,
		LAB,
		PTL,
		QRR,
		STC,
		TFC,
		TTO,
		WRH,
		LND,
		GNS,
		KIS,
		OTH,
		RCC,
		ANT,
		BDK,
		BRG,
		WYD,
		N_A
	};

	private static final STARSpaceType [] VALS_SORTED = new STARSpaceType[VALS.length];

	static {
		System.arraycopy(VALS, 0, VALS_SORTED, 0, VALS.length);
		// Sorts by compareTo, which uses case-sensitive string order, so N_A, whose name "n/a"
		// starts with a lowercase letter, comes after all upper-case codes.
		Arrays.sort(VALS_SORTED);
	}

	/**
	 * Returns the VALS array itself, not a copy, in the declaration order that readResolve relies
	 * on.
	 */
	public static STARSpaceType [] getSTARSpaceTypes()
	{
		return VALS;
	}

	public static STARSpaceType [] getSTARSpaceTypesSorted()
	{
		return VALS_SORTED;
	}

	private STARSpaceType(String name, ANSIBOMACategory defaultANSIBOMACategory)
	{
		this.ordinal = nextOrdinal++;
		this.name = name;
		this.ANSIBOMACat = defaultANSIBOMACategory;
	}

	/**
	 * Swaps a deserialized copy, whose transient name and category are null, for the shared
	 * constant, so == comparisons keep working.
	 */
	private Object readResolve() throws ObjectStreamException
	{
		return VALS[ordinal];
	}


	public static STARSpaceType getClosest(String name)
	{
		STARSpaceType retVal = null;

		if (name == null)
			{
				//do nothing
			}
		else
		{
			// Trims the input, keeps at most its first three characters and compares them,
			// ignoring case, to each full code in VALS order. For example, "lab room" gives LAB,
			// "n/a" gives N_A, and "ad" or an empty string gives null.
			for (int i = 0; i < VALS.length; i++) {

				if ( VALS[i].name.equalsIgnoreCase(name.trim().substring(0, Math.min(3, name.trim().length())))) {
					retVal = VALS[i];
					break;
				}

			}
		}

		return retVal;

	}


	public String toString(){
		return this.name;
	}

	public ANSIBOMACategory getANSIBOMACategory(){
		return this.ANSIBOMACat;
	}

	/**
	 * Compares this code with the other object's toString, so a null argument throws
	 * NullPointerException, and any object whose text equals a code compares equal to that
	 * constant.
	 */
	public int compareTo(Object other)
    {
        return name.compareTo(other.toString());
    }

}
