/*
 * Orders SSpace objects first by building storey, comparing the first storey from each space's
 * related SBuildingStorey set with the storey comparator, then by trimmed space-number text.
 */
package gov.calnorix.smc.plugins.ui;

import com.solibri.sae.solibri.SContains;
import com.solibri.sae.solibri.construction.SBuildingStorey;
import com.solibri.sae.solibri.construction.SSpace;

import java.util.Comparator;
import java.util.SortedSet;

public class SpaceComparator implements Comparator
{

	@Override
    @SuppressWarnings("unchecked")
	public int compare(final Object o1, final Object o2)
	{
		int result = 0;
		SSpace space0 = (SSpace)o1;
		SSpace space1 = (SSpace)o2;

		SortedSet floorSet0 = space0.getRelated(SContains.class, false, SBuildingStorey.class);
		Object floor0 = null;

		SortedSet floorSet1 = space1.getRelated(SContains.class, false, SBuildingStorey.class);
		Object floor1 = null;
		
		// A space with a storey sorts before one without, e.g. storey versus none gives -1; two
		// storeyless spaces stay at 0 and fall through to the number tie-break.
		if ( floorSet0.isEmpty() || floorSet1.isEmpty() ) {
			if ( !floorSet0.isEmpty() )
				result = -1;
			else if ( !floorSet1.isEmpty() )
				result = 1;
		} else {
			floor0 = floorSet0.first();
			floor1 = floorSet1.first();
	        result = SBuildingStorey.getBuildingStoreyComparator().compare(floor0, floor1);
		}
		
		if ( result == 0 )
		{
			String no0 = space0.spaceNumber.getStringValue();
			String no1 = space1.spaceNumber.getStringValue();
			// Null numbers become empty, so two missing numbers compare equal.
			if ( no0 == null ) no0 = "";
			if ( no1 == null ) no1 = "";
	        result = no0.trim().compareTo(no1.trim());
		}
		
        return result;
	}
}
