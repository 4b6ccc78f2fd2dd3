/*
 * Builds the area summary table of a report: one model with four columns (requirement, design
 * value, target value, variance), whose rows mix building-wide totals with three rows per building
 * storey. Each getValueAt call fetches the storeys again and sorts them. It then decides whether
 * the row is a fixed row or a storey row, and passes the column index to a helper that computes
 * and formats the design value. Each local helper leaves target and variance cells as empty
 * strings. Row positions depend on the storey count at call time, so the storey set must stay the
 * same between getRowCount and the cell reads that follow it.
 */
package gov.calnorix.smc.plugins.reporting.datasources;

import com.solibri.sae.solibri.construction.SBuildingStorey;
import com.solibri.sae.solibri.construction.SSpace;
import com.solibri.saf.plugins.unitsettingplugin.AreaUnitType;
import com.solibri.saf.plugins.unitsettingplugin.UnitSettingPlugin;

import gov.calnorix.smc.plugins.BOMAUtils;
import gov.calnorix.smc.plugins.BomaPlugin;
import gov.calnorix.smc.plugins.reporting.SpatialReport;

import java.util.Arrays;

import javax.swing.table.AbstractTableModel;

// -----------------------------------------------------------------------------
//    Table Data Source for the Area Summary of a BIM
//
//    Floor area values are rounded internally to the default area unit
//    (SQUARE_METER) before they are summed.
// -----------------------------------------------------------------------------
public class AreaVolumeTableDataSource extends RobustTableModelDataSource {
    /**
     * Hands a new model to the superclass; the model caches no data, so every cell is computed
     * when it is asked for.
     */
    public AreaVolumeTableDataSource() {
        super(new AreaVolumeTableModel());
    }

	/**
	 * Sums the usable area of every storey, rounding each storey's value with
	 * SQUARE_METER.getRoundedInternalValue before adding it. getFloorUsableArea below applies the
	 * same rounding, so the total is built from the values those storey rows format. Returns 0
	 * when there are no storeys. Being static, it needs no model instance.
	 */
	static double getBuildingUsableArea() {
        SBuildingStorey[] stos = BomaPlugin.getStoreys();
        double val = 0;

        for (int i = 0; i < stos.length; i++) {
            double area = AreaUnitType.SQUARE_METER.
                getRoundedInternalValue(BOMAUtils.getFloorUsableArea(stos[i]));
            val += area;
        }
        
		return val;
	}

    /**
     * Rows are laid out as five building rows, then three rows per storey, then six more building
     * rows. With 2 storeys that gives 11 + 2 * 3 = 17 rows, where the storey rows are 5..10 and
     * the trailing rows are 11..16.
     */
    private static class AreaVolumeTableModel extends AbstractTableModel {
        private static final long serialVersionUID = 1L;

        /**
         * This order fixes the meaning of the COLUMN_ constants: index 1 is the design value the
         * helpers compute, and indexes 2 and 3 are left empty.
         */
        private static final String[] columnNames = {"requirement", "designValue", "targetValue", "variance"};
        /**
         * Holds the 5 leading and 6 trailing fixed row names in one array. Storey names are not
         * stored here but generated on each call, so indexes 5..10 are reached only after the
         * storey rows are subtracted from the table row.
         */
        private final String[] rowNames = {
            "Gross Building Area",
            "Gross Measured Area",
            "Basic Rentable Area", 
            "Building Common Area",
            "Building Rentable Area", 
            "Rentable Area",
            "Store Area",
            "Usable Area",
            "Gross Parking Area",
            "Number of Parking Spots", 
            "Usable Office Area",
        };

        
        private final int COLUMN_REQUIREMENT = 0;
        /**
         * These are final ints with constant initializers, so Java treats them as constant
         * variables and the helpers can use them as switch case labels; removing final would stop
         * those switches from compiling.
         */
        private final int COLUMN_DESIGN_VALUE = 1;
        private final int COLUMN_TARGET_VALUE = 2;
        private final int COLUMN_VARIANCE = 3;
        
        private final int ROW_GROSS_BUILDING_AREA = 0;
        private final int ROW_GROSS_MEASURED_AREA = 1;
        private final int ROW_BASIC_RENTABLE_AREA = 2;
        private final int ROW_BUILDING_COMMON_AREA = 3;
        private final int ROW_BUILDING_RENTABLE_AREA = 4;
        private final int ROW_RENTABLE_AREA = 5;
        private final int ROW_STORE_AREA = 6;
        private final int ROW_USABLE_AREA = 7;
        private final int ROW_GROSS_PARKING_AREA = 8;        
        private final int ROW_NUMBER_OF_PARKING_SPOTS = 9;        
        private final int ROW_USABLE_OFFICE_AREA = 10;        

        /**
         * One row for each of the 11 row names. The ROW_ indexes from 5 upward are positions before
         * the storey rows are inserted, so every lookup shifts them by the number of storey rows.
         */
        private final int ROW_COUNT_WITHOUT_FLOOR_ROWS = 11;
        /**
         * Must match the three labels generated per storey and the three branches of the storey
         * loop in getValueAt; changing one without the others misaligns labels and values.
         */
        private final int FLOOR_ROW_COUNT = 3;
        /**
         * Fixed rows shown above the storey rows, namely rowNames 0..4.
         */
        private final int ROWS_BEFORE_FLOOR_ROWS = 5;
        
        public String getColumnName(int column) {
            return columnNames[column];
        }

        public int getColumnCount() {
            return columnNames.length;
        }

        /**
         * Reads the storey count on every call, so the row count follows the current model; with
         * no storeys it is 11.
         */
        public int getRowCount() {
            SBuildingStorey[] stos = BomaPlugin.getStoreys();
            
            return ROW_COUNT_WITHOUT_FLOOR_ROWS + stos.length * FLOOR_ROW_COUNT;
        }

        public Object getValueAt(int rowIndex, int columnIndex) {
            // Sorting with the storey comparator makes the order of storey rows, and which storey
            // each row maps to, come from that comparator rather than from the order getStoreys
            // returns.
            SBuildingStorey[] stos = BomaPlugin.getStoreys();
            Arrays.sort(stos, SBuildingStorey.getBuildingStoreyComparator());

            // Builds three labels per storey in sorted order; for storey i they sit at i*3, i*3+1
            // and i*3+2, which line up with table rows 5+i*3 onward.
            String[] floorRowNames = new String[FLOOR_ROW_COUNT * stos.length];
            for (int i = 0; i < stos.length; i++) {
            	floorRowNames[i * FLOOR_ROW_COUNT + 0] = 
            			new StringBuffer("Floor Common Area, ").append(stos[i].getDisplayName()).toString();
            	floorRowNames[i * FLOOR_ROW_COUNT + 1] =
            			new StringBuffer("Floor Rentable Area, ").append(stos[i].getDisplayName()).toString();
            	floorRowNames[i * FLOOR_ROW_COUNT + 2] = 
            			new StringBuffer("Floor Usable Area, ").append(stos[i].getDisplayName()).toString();
            }

            // Column 0 holds row labels. Example with 2 storeys: row 3 gives rowNames[3]; row 11
            // is at or past 5+6, so it gives rowNames[11-6], which is Rentable Area; row 7 gives
            // floorRowNames[2], the usable area label of the first sorted storey.
            if (columnIndex == 0) {
                if (rowIndex < ROWS_BEFORE_FLOOR_ROWS) {
                    return rowNames[rowIndex];
                }
                if (rowIndex >= ROWS_BEFORE_FLOOR_ROWS + stos.length * FLOOR_ROW_COUNT) {
                    return rowNames[rowIndex - stos.length * FLOOR_ROW_COUNT];
                }
                return floorRowNames[rowIndex - ROWS_BEFORE_FLOOR_ROWS];
            }
            // Rows 0..4 sit above the storey rows, so their indexes are compared directly without
            // any shift.
            if (rowIndex == ROW_GROSS_BUILDING_AREA) {
                return AreaTableDataSource.getGrossBuildingArea(columnIndex);
            }
            if (rowIndex == ROW_GROSS_MEASURED_AREA) {
                return AreaTableDataSource.getMeasuredGrossBuildingArea(columnIndex);
            }
            if (rowIndex == ROW_BASIC_RENTABLE_AREA) {
                return getBasicRentableArea(columnIndex);
            }
            if (rowIndex == ROW_BUILDING_COMMON_AREA) {
                return getBuildingCommonArea(columnIndex);
            }
            if (rowIndex == ROW_BUILDING_RENTABLE_AREA) {
                return AreaTableDataSource.getTotalRentableArea(columnIndex);
            }
            // Trailing rows are matched by adding the storey rows back to their rowNames index:
            // with 2 storeys Rentable Area is row 5+6 = 11. This row reads the same value source
            // as Building Rentable Area.
            if (rowIndex == ROW_RENTABLE_AREA + FLOOR_ROW_COUNT * stos.length) {
                return AreaTableDataSource.getTotalRentableArea(columnIndex);
            }
            if (rowIndex == ROW_STORE_AREA + FLOOR_ROW_COUNT * stos.length) {
                return getStoreArea(columnIndex);
            }
            if (rowIndex == ROW_USABLE_AREA + FLOOR_ROW_COUNT * stos.length) {
                return getUsableArea(columnIndex);
            }
            if (rowIndex == ROW_GROSS_PARKING_AREA + FLOOR_ROW_COUNT * stos.length) {
                return AreaTableDataSource.getGrossParkingArea(columnIndex);
            }
            if (rowIndex == ROW_NUMBER_OF_PARKING_SPOTS + FLOOR_ROW_COUNT * stos.length) {
                return AreaTableDataSource.getNumberOfParkingSlots(columnIndex);
            }
            if (rowIndex == ROW_USABLE_OFFICE_AREA + FLOOR_ROW_COUNT * stos.length) {
                return AreaTableDataSource.getUsableOfficeArea(columnIndex);
            }
            // Only storey rows remain below this bound. The loop walks the storeys in sorted order
            // and returns at the first slot the row does not exceed; lower rows were already taken
            // by a smaller i. Example with 2 storeys, row 9: storey 0 covers 5..7, and storey 1
            // checks 8 and then 9, so the result is the rentable area of the second sorted storey.
            if (rowIndex < stos.length * FLOOR_ROW_COUNT + ROWS_BEFORE_FLOOR_ROWS) {
                for (int i = 0; i < stos.length; i++) {
                    if (rowIndex <= ROWS_BEFORE_FLOOR_ROWS + i * FLOOR_ROW_COUNT + 0) {
                        return getFloorCommonArea(stos[i], columnIndex);
                    }
                    if (rowIndex <= ROWS_BEFORE_FLOOR_ROWS + i * FLOOR_ROW_COUNT + 1) {
                        return getFloorRentableArea(stos[i], columnIndex);
                    }
                    if (rowIndex <= ROWS_BEFORE_FLOOR_ROWS + i * FLOOR_ROW_COUNT + 2) {
                        return getFloorUsableArea(stos[i], columnIndex);
                    }
                }
                return "??";
            }

            // Row indexes past the last trailing row end here with an empty cell.
            return "";
        }

		/**
		 * Sums BOMA basic rentable area over all SSpace instances that SpatialReport reports,
		 * without the per-storey rounding used elsewhere, and formats the sum with the area format
		 * from UnitSettingPlugin. The cast needs getInstances to return an actual SSpace array,
		 * otherwise it throws ClassCastException.
		 */
		private Object getBasicRentableArea(int columnIndex) {
			Object value = null;
			
			switch (columnIndex) {
			case COLUMN_DESIGN_VALUE:
	            SSpace spaces[] = (SSpace[]) BomaPlugin.getInstances(SSpace.class);
	            double val = 0;
	            for (int i = 0; i < spaces.length; i++) {
	                if (SpatialReport.isReportedSpace(spaces[i])) {
	                    val += BOMAUtils.getBOMABasicRentableArea(spaces[i]);
	                }
	            }
	            value = UnitSettingPlugin.getInstance().getAreaFormat().format(val);
	            break;
			case COLUMN_TARGET_VALUE:		// N/A
				value = ""; 
				break;
			case COLUMN_VARIANCE:			// N/A
				value = ""; 
				break;
			}
			
			return value.toString();
		}

		/**
		 * Store Area design value: the polygon areas of every reported space added together,
		 * unrounded.
		 */
		private Object getStoreArea(int columnIndex) {
			Object value = null;
			
			switch (columnIndex) {
			case COLUMN_DESIGN_VALUE:
	            SSpace spaces[] = (SSpace[]) BomaPlugin.getInstances(SSpace.class);
	            double val = 0;
	            for (int i = 0; i < spaces.length; i++) {
	                if (SpatialReport.isReportedSpace(spaces[i])) {
	                    val +=  BOMAUtils.getPolygonArea(spaces[i]);
	                }
	            }
	            value = UnitSettingPlugin.getInstance().getAreaFormat().format(val);
	            break;
			case COLUMN_TARGET_VALUE:		// N/A
				value = ""; 
				break;
			case COLUMN_VARIANCE:			// N/A
				value = ""; 
				break;
			}
			
			return value.toString();
		}
		
		/**
		 * Adds each storey's common area after the same square-metre rounding the storey rows use,
		 * so this total lines up with the Floor Common Area rows.
		 */
		private Object getBuildingCommonArea(int columnIndex) {
			Object value = null;
			
			switch (columnIndex) {
			case COLUMN_DESIGN_VALUE:
				// Building Common Area
	            SBuildingStorey[] stos = BomaPlugin.getStoreys();
	            double val = 0;

	            for (int i = 0; i < stos.length; i++) {
	                double commonArea =
	                    AreaUnitType.SQUARE_METER.getRoundedInternalValue(
	                        BOMAUtils.getFloorCommonArea(stos[i]));
	                val += commonArea;
	            }
	            value = UnitSettingPlugin.getInstance().getAreaFormat().format(val);
				break;
			case COLUMN_TARGET_VALUE:		// N/A
				value = ""; 
				break;
			case COLUMN_VARIANCE:			// N/A
				value = ""; 
				break;
			}
			
			return value.toString();
		}
		
		/**
		 * getBuildingUsableArea builds the sum; this helper only formats it.
		 */
		private Object getUsableArea(int columnIndex) {
			Object value = null;
			
			switch (columnIndex) {
			case COLUMN_DESIGN_VALUE:
	            // Usable Area
	            double val = getBuildingUsableArea();
	            value = UnitSettingPlugin.getInstance().getAreaFormat().format(val);
				break;
			case COLUMN_TARGET_VALUE:		// N/A
				value = ""; 
				break;
			case COLUMN_VARIANCE:			// N/A
				value = ""; 
				break;
			}
			
			return value.toString();
		}

		/**
		 * Each storey helper rounds one storey's value and then formats it; the three differ only
		 * in which BOMAUtils figure they read.
		 */
		private Object getFloorCommonArea(SBuildingStorey sto, int columnIndex) {
			Object value = null;
			
			switch (columnIndex) {
			case COLUMN_DESIGN_VALUE:
                double area = 
                    AreaUnitType.SQUARE_METER.getRoundedInternalValue(
                        BOMAUtils.getFloorCommonArea(sto));
                
	            value = UnitSettingPlugin.getInstance().getAreaFormat().format(area);
	            break;
			case COLUMN_TARGET_VALUE:		// N/A
				value = ""; 
				break;
			case COLUMN_VARIANCE:			// N/A
				value = ""; 
				break;
			}
			
			return value.toString();
		}		
		
		private Object getFloorRentableArea(SBuildingStorey sto, int columnIndex) {
			Object value = null;
			
			switch (columnIndex) {
			case COLUMN_DESIGN_VALUE:
                double area = 
                    AreaUnitType.SQUARE_METER.getRoundedInternalValue(
                        BOMAUtils.getFloorRentableArea(sto));
                
	            value = UnitSettingPlugin.getInstance().getAreaFormat().format(area);
	            break;
			case COLUMN_TARGET_VALUE:		// N/A
				value = ""; 
				break;
			case COLUMN_VARIANCE:			// N/A
				value = ""; 
				break;
			}
			
			return value.toString();
		}		
		
		private Object getFloorUsableArea(SBuildingStorey sto, int columnIndex) {
			Object value = null;
			
			switch (columnIndex) {
			case COLUMN_DESIGN_VALUE:
                double area = 
                    AreaUnitType.SQUARE_METER.getRoundedInternalValue(
                        BOMAUtils.getFloorUsableArea(sto));
                
	            value = UnitSettingPlugin.getInstance().getAreaFormat().format(area);
	            break;
			case COLUMN_TARGET_VALUE:		// N/A
				value = ""; 
				break;
			case COLUMN_VARIANCE:			// N/A
				value = ""; 
				break;
			}
			
			return value.toString();
		}		
	}
    
}
