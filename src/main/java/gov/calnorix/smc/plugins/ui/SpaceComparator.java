package gov.calnorix.smc.plugins.ui;

import com.solibri.sae.solibri.construction.SBuildingStorey;
import com.solibri.sae.solibri.construction.SSpace;

import java.util.Comparator;
import java.util.SortedSet;

/**
 * Orders spaces by their containing storey first, then by trimmed space number; a space with no
 * storey sorts after one that has a storey.
 */
public class SpaceComparator implements Comparator
{
	static Class containsClass, storeyClass;

	@Override
    @SuppressWarnings("unchecked")
	public int compare(final Object o1, final Object o2)
	{
		int result = 0;
		SSpace space0 = (SSpace)o1;
		SSpace space1 = (SSpace)o2;

		Class<?> c;
		// The contains and storey classes are looked up once and cached in static fields; a
		// missing class is rethrown as an error, not returned as an ordering.
		if (containsClass == null) {
			try {
				c = Class.forName("com.solibri.sae.solibri.SContains");
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
			containsClass = c;
		}
        Class<?> c1;
		if (storeyClass == null) {
			try {
				c1 = Class.forName("com.solibri.sae.solibri.construction.SBuildingStorey");
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
			storeyClass = c1;
		}
		SortedSet floorSet0 = space0.getRelated(containsClass, false, storeyClass);
		Object floor0 = null;

        Class<?> c2;
        if (containsClass == null) {
			try {
				c2 = Class.forName("com.solibri.sae.solibri.SContains");
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
			containsClass = c2;
		}
        Class<?> c3;
        if (storeyClass == null) {
			try {
				c3 = Class.forName("com.solibri.sae.solibri.construction.SBuildingStorey");
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
			storeyClass = c3;
		}
		SortedSet floorSet1 = space1.getRelated(containsClass, false, storeyClass);
		Object floor1 = null;
		
		// Two spaces with no storey compare equal here and fall through to the number check.
		if ( floorSet0.isEmpty() || floorSet1.isEmpty() ) {
			if ( !floorSet0.isEmpty() )
				result = -1;
			else if ( !floorSet1.isEmpty() )
				result = 1;
		} else {
			// Only the first storey of each sorted set is used, so a space related to several
			// storeys sorts by that one.
			floor0 = floorSet0.first();
			floor1 = floorSet1.first();
	        Comparator comp = SBuildingStorey.getBuildingStoreyComparator();
	        result = comp.compare(floor0, floor1);
		}
		
		if ( result == 0 )
		{
			String no0 = space0.spaceNumber.getStringValue();
			String no1 = space1.spaceNumber.getStringValue();
			// A null number is treated as an empty string, so it sorts before any non-empty
			// number.
			if ( no0 == null ) no0 = "";
			if ( no1 == null ) no1 = "";
	        // String order, not numeric: "10" sorts before "9".
	        result = no0.trim().compareTo(no1.trim());
		}
		
        return result;
	}
}
