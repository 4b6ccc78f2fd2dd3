/*
 * Supplies a fixed report table of eleven requirement rows by four columns to the reporting engine
 * through RobustTableModelDataSource. The inner model's column names become the field names the
 * report asks for. The requirement column reads from a fixed list of names, and every other column
 * returns a text built from the row and column indexes.
 */
package gov.calnorix.smc.plugins.reporting.datasources;

import javax.swing.table.AbstractTableModel;

/**
 * This class creates a table data source with one row per requirement and
 * columns for the design value, target value and variance.
 */
public class ProximityToOfficeTableDataSource extends RobustTableModelDataSource {

    private static class ProximityToOfficeTableModel extends AbstractTableModel {
        private static final long serialVersionUID = 1L;
        /**
         * These names must match the report's field names, since a field with no matching column
         * reads as an empty string in RobustTableModelDataSource.
         */
        private static final String[] columnNames = {"posRequirement",
                                                     "posDesignValue",
                                                     "posTargetValue",
                                                     "posVariance"};

        /**
         * The order of this list sets the table's row order, and its length sets the row count.
         */
        private final String[] rowNames = { "Travel Distance to Elevator",
                                            "Number of Window Types",
                                            "Ratio of Atrium to USF",
                                            "Elevator Capacity",
                                            "Adjacencies",
                                            "Accessibility",
                                            "Glazing Evaluation" ,
                                            "Metric Dimensions" ,
                                            "Wall System Evaluation" ,
                                            "Access Flooring Evaluation" ,
                                            "Waste Removal Evaluation" };

        private final int COLUMN_REQUIREMENT = 0;
        private final int COLUMN_DESIGN_VALUE = 1;
        private final int COLUMN_TARGET_VALUE = 2;
        private final int COLUMN_VARIANCE = 3;

        public String getColumnName(final int column) {
            return columnNames[column];
        }

        public int getColumnCount() {
            return columnNames.length;
        }

        public int getRowCount() {
            return rowNames.length;
        }

        /**
         * For example, row 0, column 0 gives "Travel Distance to Elevator", while row 2, column 3
         * gives the text "2,3".
         */
        public Object getValueAt(final int rowIndex, final int columnIndex) {
            if (columnIndex == COLUMN_REQUIREMENT) {
                return rowNames[rowIndex];
            }
            else {
        		return new StringBuffer(String.valueOf(Integer.toString(rowIndex))).append(',').append(Integer.toString(columnIndex)).toString();
            }
        }
    }


    public ProximityToOfficeTableDataSource() {
        super(new ProximityToOfficeTableModel());
    }
}
