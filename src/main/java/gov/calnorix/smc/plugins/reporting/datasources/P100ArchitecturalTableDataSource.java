/*
 * Supplies a fixed requirements table built directly on AbstractTableModel, so no unit formatting
 * applies. The column count comes from columnNames and the row count from the eleven entries of
 * rowNames. Cells are computed on each getValueAt call rather than stored.
 */
package gov.calnorix.smc.plugins.reporting.datasources;

import javax.swing.table.AbstractTableModel;

public class P100ArchitecturalTableDataSource extends RobustTableModelDataSource
{

  public P100ArchitecturalTableDataSource()
  {
    super(new P100ArchitecturalTableModel());
  }

  private static class P100ArchitecturalTableModel extends AbstractTableModel
  {

    private static final long serialVersionUID = 1L;

    private static final String[] columnNames =
    { "p100Requirement", "p100DesignValue", "p100TargetValue", "p100Variance" };

    /**
     * The length of this array alone decides the row count, and each entry labels the matching
     * row.
     */
    private final String[] rowNames =
    { "Nearest Elevator", "Nearest Electrical Closet", "Nearest Communications Closet", "Nearest Exit", "Mechanical Space per Floor (%)", "Major Mechanical Space  per Building (%)", "Largest AHU (CFM)", "LEED Score", "Security Level", "Stand-off Distance", "Explosive Threat" };

    private final int COLUMN_REQUIREMENT = 0;
    private final int COLUMN_DESIGN_VALUE = 1;
    private final int COLUMN_TARGET_VALUE = 2;
    private final int COLUMN_VARIANCE = 3;

    /*
     * (non-Javadoc)
     * 
     * @see javax.swing.table.TableModel#getColumnName(int)
     */
    @Override
    public String getColumnName(int columnIndex)
    {
      return columnNames[columnIndex];
    }

    /*
     * (non-Javadoc)
     * 
     * @see javax.swing.table.TableModel#getColumnCount()
     */
    public int getColumnCount()
    {
      return columnNames.length;
    }

    /*
     * (non-Javadoc)
     * 
     * @see javax.swing.table.TableModel#getRowCount()
     */
    public int getRowCount()
    {
      return rowNames.length;
    }

    /*
     * (non-Javadoc)
     * 
     * @see javax.swing.table.TableModel#getValueAt(int, int)
     */
    public Object getValueAt(final int rowIndex, final int columnIndex)
    {
      // The requirement column shows the row label. Every other cell returns its own coordinates
      // as text, so row 2, column 3 yields "2,3".
      if (columnIndex == COLUMN_REQUIREMENT)
      {
        return rowNames[rowIndex];
      }
      else
      {
        return new StringBuffer(String.valueOf(Integer.toString(rowIndex))).append(',').append(Integer.toString(columnIndex)).toString();
      }
    }

  }
}
