/*
 * Builds a table model of tenants and their sub-organizations from the model's spaces for the
 * spatial report. The TenantTableModel constructor gathers each non-group SSpace, groups the
 * reported ones by trimmed occupant organization name, and builds one 20-column row per tenant
 * with usable and rentable area sums. Rows are appended in name order, each followed by its
 * sub-organization rows from addSubTenants. The sorted names of all tenants, reported or not, are
 * handed to the SpatialReport singleton, and getValueAt blanks the sub columns of rows without a
 * sub-organization code.
 */
package gov.calnorix.smc.plugins.reporting.datasources;

import com.solibri.sae.solibri.construction.SSpace;
import com.solibri.saf.plugins.unitsettingplugin.AreaFormat;

import gov.calnorix.smc.plugins.ANSIBOMACategory;
import gov.calnorix.smc.plugins.BOMAUtils;
import gov.calnorix.smc.plugins.BomaPlugin;
import gov.calnorix.smc.plugins.reporting.SpatialReport;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

public class TenantTableDataSource extends RobustTableModelDataSource
{

	public TenantTableDataSource()
	{
		super( new TenantTableModel() );
	}

	private static class TenantTableModel extends
			FormattedTableModel
	{
		private static final long	serialVersionUID			= 1L;

		/**
		 * Rows are filled positionally with add, so this order must match both the COLUMN_ indices
		 * below and the order of the constructor's add calls.
		 */
		private static final String	columnNames[]				= new String[] {
				"tenant",
				"occupantOrganization",
				"usf",
				"usfOffice",
				"usfStore",
				"usfBuildingCommon",
				"usfFloorCommon",
				"rsf",
				"status",
				"housingPlan",
				"subTenant",
				"subOccupantOrganization",
				"subUsfOffice",
				"subUsfStore",
				"subUsfBuildingCommon",
				"subUsfFloorCommon",
				"subRsf",
				"subStatus",
				"subHousingPlan",
				"subProgramOfRequirements" };

		private static final int	COLUMN_TENANT				= 0;
		private static final int	COLUMN_OCCUPANT_ORGANIZATION= 1;
		private static final int	COLUMN_USF					= 2;
		private static final int	COLUMN_USF_OFFICE			= 3;
		private static final int	COLUMN_USF_STORE			= 4;
		private static final int	COLUMN_USF_BUILDING_COMMON	= 5;
		private static final int	COLUMN_USF_FLOOR_COMMON		= 6;
		private static final int	COLUMN_RSF					= 7;
		private static final int	COLUMN_STATUS				= 8;
		private static final int	COLUMN_HOUSING_PLAN			= 9;
		
		private static final int	COLUMN_SUB_TENANT			= 10;
		private static final int	COLUMN_SUB_OCCUPANT_ORGANIZATION= 11;
		private static final int	COLUMN_SUB_USF_OFFICE		= 12;
		private static final int	COLUMN_SUB_USF_STORE		= 13;
		private static final int	COLUMN_SUB_USF_BUILDING_COMMON = 14;
		private static final int	COLUMN_SUB_USF_FLOOR_COMMON = 15;
		private static final int	COLUMN_SUB_RSF				= 16;
		private static final int	COLUMN_SUB_STATUS			= 17;
		private static final int	COLUMN_SUB_HOUSING_PLAN		= 18;
		private static final int	COLUMN_SUB_PROGRAM_OF_REQS	= 19;
		
		/**
		 * These columns hold Double areas and are given AreaFormat as their column class; the text
		 * columns stay out.
		 */
		private static final int[] areaColumns = {COLUMN_USF, COLUMN_USF_OFFICE, COLUMN_USF_STORE, COLUMN_USF_BUILDING_COMMON, COLUMN_USF_FLOOR_COMMON,  
				COLUMN_RSF, COLUMN_SUB_USF_OFFICE, COLUMN_SUB_USF_STORE, COLUMN_SUB_USF_BUILDING_COMMON, COLUMN_SUB_USF_FLOOR_COMMON,  
				COLUMN_SUB_RSF};

		TenantTableModel()
		{
			super( new Vector(), new Vector( Arrays.asList( columnNames ) ) );
			// tenantSpacesMap gets an entry only when a reported space is added to it, so every
			// set in it is non-empty.
			HashMap dataRows = new HashMap();
			HashSet allTenantNames = new HashSet();
			HashMap tenantSpacesMap = new HashMap();

			SSpace[] spaceArray = (SSpace[])BomaPlugin.getInstances( SSpace.class );
			for( int i=0; i<spaceArray.length; i++ )
			{
				if( spaceArray[i].isSpaceGroup() )
					continue;

				boolean reportedSpace = SpatialReport.isReportedSpace( spaceArray[i] ); 

				String tenant = BOMAUtils.getOccupantOrganizationName( spaceArray[i] ).trim();

				// Every non-group space's tenant is recorded, even unreported ones, so
				// setTenantNames can receive tenants that get no row.
				allTenantNames.add( tenant );
				
				if( reportedSpace )
				{
					HashSet spaces = (HashSet) tenantSpacesMap.get( tenant );
					if( spaces == null )
					{
						spaces = new HashSet();
						tenantSpacesMap.put( tenant, spaces );
					}
					spaces.add( spaceArray[i] );
				}
			}
			
			String[] allTenants = (String[]) allTenantNames.toArray( new String[allTenantNames.size()] );
			Arrays.sort( allTenants );
			SpatialReport.getInstance().setTenantNames( allTenants );

			for( Iterator iter = tenantSpacesMap.keySet().iterator(); iter.hasNext(); )
			{
				String tenant = (String)iter.next();
				HashSet spaces = (HashSet) tenantSpacesMap.get( tenant );

				// The sub columns get placeholders (empty sub tenant, zero areas, single spaces)
				// that addSubTenants overwrites when the tenant has sub-organization codes.
				Vector v = new Vector( columnNames.length );
				dataRows.put( tenant, v );
				
				v.add( tenant );
				v.add( getOccupantOrganization( spaces ) );
				v.add( SpatialReport.getUsableAreaSum(spaces, tenant, null) );
				v.add( SpatialReport.getUsableAreaSum(spaces, tenant, ANSIBOMACategory.OFFICE_SPACE) );
				v.add( SpatialReport.getUsableAreaSum(spaces, tenant, ANSIBOMACategory.STORE_AREA) );
				v.add( SpatialReport.getUsableAreaSum(spaces, tenant, ANSIBOMACategory.BUILDING_COMMON) );
				v.add( SpatialReport.getUsableAreaSum(spaces, tenant, ANSIBOMACategory.FLOOR_COMMON) );
				v.add( getRentableAreaSum(spaces));
				v.add( "" );
				v.add( getHousingPlan(tenant));

				// An empty sub tenant marks a row with no sub-organization, which getValueAt uses
				// to show blanks instead of the zero placeholders.
				v.add( "" );
				v.add( getOccupantOrganization(spaces) );
				v.add( new Double(0.) );
				v.add( new Double(0.) );
				v.add( new Double(0.) );
				v.add( new Double(0.) );
				v.add( new Double(0.) );
				v.add( " " );
				v.add( " " );
				v.add( " " );
			}

			for( int i = 0; i < areaColumns.length; i++ )
			{
				int column = areaColumns[i];
				setColumnClass( column, AreaFormat.class );
			}

			// Example: tenants B and A give A's row, A's sub rows, B's row, B's sub rows;
			// addSubTenants must run right after its parent row is added so its rows land beneath
			// it.
			String[] s = (String[]) dataRows.keySet().toArray( new String[dataRows.keySet().size()] );
			Arrays.sort( s );
			Vector data = getDataVector();
			for( int i=0; i<s.length; i++)
			{
				Vector v = (Vector) dataRows.get( s[i] );
				if( v != null )
				{
					data.add( v );
					String tenant = (String)v.get( COLUMN_TENANT );
					HashSet spaces = (HashSet) tenantSpacesMap.get( tenant );
					addSubTenants( tenant, data, v, spaces );
				}
			}
		}

		/**
		 * Uses the code of whichever space the set's iterator yields first, so mixed codes within
		 * one tenant depend on HashSet order; a null or empty code becomes a single space.
		 */
		private Object getOccupantOrganization( HashSet spaces )
		{
			String organizationCode = null;
			if( !spaces.isEmpty() )
			{
				organizationCode = BOMAUtils.getOccupantOrganizationCode( (SSpace)spaces.iterator().next() );
			}
			if( organizationCode == null || organizationCode.length() == 0 )
				organizationCode = " ";
			
			return organizationCode;
		}

		private Double getRentableAreaSum( Collection spaces )
		{
			double area = 0.0;
			
			for( Iterator iter = spaces.iterator(); iter.hasNext(); )
			{
				SSpace space = (SSpace) iter.next();
				area += BOMAUtils.getBOMARentableArea( space );
			}
			return new Double(area);
		}

		private Object getHousingPlan( String tenant )
		{
			return "";
		}

		/**
		 * One row per distinct non-blank sub-organization code. The first code reached reuses the
		 * parent row itself, already in data, so with codes X and Y one shows on the tenant's own
		 * row and the other on a copy below; a tenant with no codes keeps its placeholder row.
		 */
		private void addSubTenants( String parentTenant, Vector data, Vector parentRow, HashSet tenantSpaces )
		{
			// Collect sub-occupant organization codes and their spaces:
			HashMap codeMap = new HashMap();	
			for( Iterator iter = tenantSpaces.iterator(); iter.hasNext(); )
			{
				SSpace space = (SSpace) iter.next();
				String subOrganizationCode = BOMAUtils.getOccupantSubOrganizationCode( space );
				// The blank check trims, but the untrimmed code is the key, so codes differing
				// only in whitespace give separate rows.
				if( subOrganizationCode != null && subOrganizationCode.trim().length() > 0 )
				{
					HashSet spaces = (HashSet) codeMap.get( subOrganizationCode );
					if( spaces == null )
					{
						spaces = new HashSet();
						codeMap.put( subOrganizationCode, spaces );
					}
					spaces.add( space );
				}
			}
			
			HashMap dataRows = new HashMap();
			boolean parentRowFilled = false;
			for( Iterator iter = codeMap.keySet().iterator(); iter.hasNext(); )
			{
				String subOrganizationCode = (String) iter.next();
				HashSet spaces = (HashSet) codeMap.get( subOrganizationCode );
				
				Vector v = (Vector) dataRows.get( subOrganizationCode );
				if( v == null )
				{
					// Copies are made after the parent row holds the first code's values; each sub
					// column is then overwritten except sub occupant organization and program of
					// requirements, which keep the parent's values.
					v = !parentRowFilled ? parentRow : new Vector( columnNames.length );
					dataRows.put( subOrganizationCode, v );
					if( parentRowFilled )
						v.addAll( parentRow );
					
					parentRowFilled = true;
					
					// Sub occupant organization code
					v.set( COLUMN_SUB_TENANT, subOrganizationCode );
					v.set( COLUMN_SUB_STATUS, "" );
					// Sub usable areas pass all the tenant's spaces plus the code, while the sub
					// rentable area sums only the spaces carrying that code.
					v.set( COLUMN_SUB_USF_OFFICE, SpatialReport.getUsableAreaSum(tenantSpaces, parentTenant, subOrganizationCode, ANSIBOMACategory.OFFICE_SPACE) );
					v.set( COLUMN_SUB_USF_STORE, SpatialReport.getUsableAreaSum(tenantSpaces, parentTenant, subOrganizationCode, ANSIBOMACategory.STORE_AREA) );
					v.set( COLUMN_SUB_USF_BUILDING_COMMON, SpatialReport.getUsableAreaSum(tenantSpaces, parentTenant, subOrganizationCode, ANSIBOMACategory.BUILDING_COMMON) );
					v.set( COLUMN_SUB_USF_FLOOR_COMMON, SpatialReport.getUsableAreaSum(tenantSpaces, parentTenant, subOrganizationCode, ANSIBOMACategory.FLOOR_COMMON) );
					v.set( COLUMN_SUB_RSF, getRentableAreaSum(spaces) );
					v.set( COLUMN_SUB_HOUSING_PLAN, getSubHousingPlan( parentTenant, subOrganizationCode, tenantSpaces ) );
				}
			}
		
			// The parent row is skipped here because the constructor already added it.
			String[] s = (String[]) dataRows.keySet().toArray( new String[dataRows.keySet().size()] );
			Arrays.sort( s );
			for( int i=0; i<s.length; i++ )
			{
				Vector v = (Vector) dataRows.get( s[i] );
				if( v != parentRow )
				{
					data.add( v );
				}
			}
		}

		private String getSubHousingPlan( String parentTenant, String subOrganizationCode, HashSet spaces )
		{
			return "";
		}


		@Override
		public Object getValueAt( int row, int column )
		{
			Object object = super.getValueAt( row, column );
			// Example: a tenant row without codes stores 0.0 in column 12, but with an empty sub
			// tenant this returns an empty string; columns up to the sub tenant column come back
			// unchanged.
			String subTenant = (String) super.getValueAt( row, COLUMN_SUB_TENANT );
			if( column > COLUMN_SUB_TENANT && "".equals( subTenant ) )
				return "";
			return object;
		}
	}
}
