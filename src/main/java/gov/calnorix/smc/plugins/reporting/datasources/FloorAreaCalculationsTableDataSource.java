package gov.calnorix.smc.plugins.reporting.datasources;

import com.solibri.sae.redox.Entity;
import com.solibri.sae.solibri.construction.SBuildingStorey;
import com.solibri.saf.plugins.unitsettingplugin.AreaFormat;
import com.solibri.saf.plugins.unitsettingplugin.PercentFormat;

import gov.calnorix.smc.plugins.BOMAUtils;
import gov.calnorix.smc.plugins.BomaPlugin;

import java.util.Arrays;
import java.util.Vector;

/**
 * Data source for the floor area calculations table: one row per storey
 * plus a building total row.
 */
@SuppressWarnings("serial")
public class FloorAreaCalculationsTableDataSource 
			extends RobustTableModelDataSource
{
	/**
	 * Create a new floor area calculations table.
	 * @param rentableSpaceMode Not used.
	 */
	public FloorAreaCalculationsTableDataSource(int rentableSpaceMode)
	{
		// The rentableSpaceMode argument is ignored; every instance builds the same table.
		super(new FloorAreaTableModel());
	}


	private static class FloorAreaTableModel extends FormattedTableModel
	{

		private static final String[] columnNames = {
			"floor",
			"grossBuildingArea",
			"grossBuildingAreaWOParking",
			"grossMeasuredArea",
			"majorVerticalPenetration",
			"pbsSpecificSpaces",
			"floorRentableArea",
			"swSnGrossBuildingArea",
			"variance"
		};

		private static final long serialVersionUID = 1;

		private static final int COLUMN_FLOOR = 0;
		private static final int COLUMN_GROSS_BUILDING_AREA = 1;
		private static final int COLUMN_GROSS_BUILDING_AREA_WO_PARKING = 2;
		private static final int COLUMN_GROSS_MEASURED_AREA = 3;
		private static final int COLUMN_MAJOR_VERTICAL_PENETRATION = 4;
		private static final int COLUMN_PBS_SPECIFIC_SPACES = 5;
		private static final int COLUMN_FLOOR_RENTABLE_AREA = 6;
		private static final int COLUMN_SW_SN_GROSS_BUILDING_AREA = 7;
		private static final int COLUMN_VARIANCE = 8;

		FloorAreaTableModel()
		{
			// The table starts with an empty data vector and fills its rows in this constructor,
			// so the content is a snapshot of the model taken at construction time.
			super(new Vector(), new Vector(Arrays.asList(columnNames)));

			// create a table data model out of the information, in this case floor area
			// calculations; rows are ordered by the storey comparator
			Entity[] stos = BomaPlugin.getStoreys();
			// The array returned by getStoreys is sorted in place, which affects the caller's
			// array if that array is shared.
			Arrays.sort(stos, com.solibri.sae.solibri.construction.SBuildingStorey.STOREY_COMPARATOR);
			Vector row, data = getDataVector();
			// add a row to the table for each of the storeys/floors
			for (int i = 0; i < stos.length; ++i)
			{
				// Values must be added in exactly COLUMN_* order, because the position inside the
				// row is the column index.
				row = new Vector(columnNames.length);
				data.add(row);
				com.solibri.sae.solibri.construction.SBuildingStorey sto =
					(com.solibri.sae.solibri.construction.SBuildingStorey) stos[i];
				// store the storey name
				row.add(sto.storeyName());
				// store the calculated building area for the floor
				row.add(new Double(getGrossBuildingArea(sto)));
				row.add(new Double(getGrossBuildingAreaWOParking(sto)));
				// store the measured gross area for the floor
				row.add(new Double(getGrossMeasuredArea(sto)));
				row.add(new Double(getMajorVerticalPenetrationArea(sto)));
				row.add(new Double(getPbsSpecificArea(sto)));
				row.add(new Double(getFloorRentableArea(sto)));
				// the last two columns stay empty
				row.add(null);
				row.add(null);
			}
			// The building row is built before being appended, so getColumnSum covers only the
			// storey rows and does not count itself.
			Vector buildingRow = new Vector(columnNames.length);
			buildingRow.add("BUILDING");
			// Sums are taken over unrounded storey values, unlike the per-storey rounding used in
			// the efficiency table.
			buildingRow.add(getColumnSum(COLUMN_GROSS_BUILDING_AREA));
			buildingRow.add(getColumnSum(COLUMN_GROSS_BUILDING_AREA_WO_PARKING));
			buildingRow.add(getColumnSum(COLUMN_GROSS_MEASURED_AREA));
			buildingRow.add(getColumnSum(COLUMN_MAJOR_VERTICAL_PENETRATION));
			buildingRow.add(getColumnSum(COLUMN_PBS_SPECIFIC_SPACES));
			buildingRow.add(getColumnSum(COLUMN_FLOOR_RENTABLE_AREA));
			// the last two columns stay empty
			buildingRow.add(null);
			buildingRow.add(null);
			
			data.add(buildingRow);
			// arrange column formatting for area data:
			int[] areaColumns =
				{
					COLUMN_FLOOR_RENTABLE_AREA,
					COLUMN_GROSS_BUILDING_AREA,
					COLUMN_GROSS_BUILDING_AREA_WO_PARKING,
					COLUMN_GROSS_MEASURED_AREA,
					COLUMN_MAJOR_VERTICAL_PENETRATION,
					COLUMN_PBS_SPECIFIC_SPACES
				};
			for (int i = 0; i < areaColumns.length; ++i)
			{
				// The column class selects the AreaFormat that FormattedTableModel.getValueAt applies.
				setColumnClass(areaColumns[i], AreaFormat.class);
			}
			// arrange column formatting for percentage values:
			// The variance column is formatted as a percentage even though every cell in it is
			// null.
			setColumnClass(COLUMN_VARIANCE, PercentFormat.class);
		}

		public Object getValueAt(int row, int column)
		{
			return super.getValueAt(row, column);
		}

		private double getFloorRentableArea(com.solibri.sae.solibri.construction.SBuildingStorey sto) 
		{
			return BOMAUtils.getFloorRentableArea(sto);
		}

		private double getPbsSpecificArea(SBuildingStorey sto) 
		{
			return BOMAUtils.getFloorPBSSpecificArea(sto);
		}

		private double getMajorVerticalPenetrationArea(SBuildingStorey sto) 
		{
			return BOMAUtils.getFloorVerticalPenetrationArea(sto);
		}

		private double getGrossMeasuredArea(SBuildingStorey sto) 
		{
			return BOMAUtils.getMeasuredGrossArea(sto);
		}

		private double getGrossBuildingArea(SBuildingStorey sto) 
		{
			return BOMAUtils.getGrossBuildingArea(sto);
		}
		private double getGrossBuildingAreaWOParking(SBuildingStorey sto) 
		{
			return BOMAUtils.getGrossBuildingAreaWOParking(sto);
		}
	}

}
