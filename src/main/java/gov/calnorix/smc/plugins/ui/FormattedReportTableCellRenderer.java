/*
 * Table cell renderer for report tables that sends Double values to a unit or number formatting
 * renderer, shows null as a centered dash and renders any other value as default text,
 * right-aligned.
 */
package gov.calnorix.smc.plugins.ui;

import com.solibri.saf.plugins.unitsettingplugin.FormattedTableCellRenderer;
import com.solibri.saf.plugins.unitsettingplugin.UnitFormat;

import java.awt.Component;
import java.text.NumberFormat;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renders report table cells: doubles through a formatting delegate, nulls as a centered dash.
 */
class FormattedReportTableCellRenderer extends DefaultTableCellRenderer {

  private static final long serialVersionUID = 1L;
  /**
   * Created only by the two format constructors; the no-argument constructor leaves it null.
   */
  private FormattedTableCellRenderer doubleDelegate = null;
  private DefaultTableCellRenderer nullDelegate = null;

  protected FormattedReportTableCellRenderer() {
    // The dash renderer is centered, while this renderer right-aligns values that are neither null
    // nor Double.
    nullDelegate = new DefaultTableCellRenderer();
    nullDelegate.setHorizontalAlignment( SwingConstants.CENTER );
    this.setHorizontalAlignment( SwingConstants.RIGHT );
  }
  
  protected FormattedReportTableCellRenderer( UnitFormat format ) 
  {
	this();
	doubleDelegate = new FormattedTableCellRenderer( format );
  }

	protected FormattedReportTableCellRenderer(NumberFormat format)
	{
		this();
		doubleDelegate = new FormattedTableCellRenderer( format );
	}
	
	@Override
	public Component getTableCellRendererComponent( JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column )
	{
		// In a one-column table the focus border is never drawn.
		if ( hasFocus && table.getColumnCount() == 1 ) hasFocus = false;
		if ( value == null )
		{
			// The null cell shows a dash instead of an empty cell.
			value = "-";
			return nullDelegate.getTableCellRendererComponent( table, value, isSelected, hasFocus, row, column );
		}
		else if ( value instanceof Double )
		{
			return doubleDelegate.getTableCellRendererComponent( table, value, isSelected, hasFocus, row, column);
		}

	  	return super.getTableCellRendererComponent( table, value, isSelected, hasFocus, row, column);
	}
}
