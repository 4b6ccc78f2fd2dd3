/*
 * Extends DefaultTableModel so that numeric cells come back formatted by a per-column format
 * class. Every column starts as Object.class, and setColumnClass can swap in AreaFormat,
 * LengthFormat or PercentFormat. getValueAt looks that class up in a map of Format instances taken
 * from UnitSettingPlugin when the model is built. getColumnSum reads through getValueAt, so it
 * only sums columns that have no format assigned yet.
 */
package gov.calnorix.smc.plugins.reporting.datasources;

import com.solibri.saf.plugins.unitsettingplugin.AreaFormat;
import com.solibri.saf.plugins.unitsettingplugin.LengthFormat;
import com.solibri.saf.plugins.unitsettingplugin.PercentFormat;
import com.solibri.saf.plugins.unitsettingplugin.UnitSettingPlugin;

import java.text.Format;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.table.DefaultTableModel;

public class FormattedTableModel extends DefaultTableModel
{
  private static final long serialVersionUID = 1L;

  /**
   * Maps each format class to its Format instance; Object.class and any other class have no entry,
   * so their cells are not formatted.
   */
  private HashMap classFormatMap = new HashMap();

  private final Vector columnClasses = new Vector();

  public FormattedTableModel(Vector data, Vector columnNames)
  {
    super(data, columnNames);

    this.classFormatMap.put(AreaFormat.class, UnitSettingPlugin.getInstance().getAreaFormat());

    this.classFormatMap.put(LengthFormat.class, UnitSettingPlugin.getInstance().getLengthFormat());

    this.classFormatMap.put(PercentFormat.class, UnitSettingPlugin.getInstance().getPercentFormat());

    // One entry per column name; setColumnClass with an index outside this range throws from
    // Vector.set.
    for (int i = 0; i < columnNames.size(); ++i)
    {
      this.columnClasses.add(Object.class);
    }
  }

  public Double getColumnSum(int listColumn)
  {
    double sum = 0.0;
    // nb. default value of type is Object, so we need conditional:
    for (int i = 0; i < this.getRowCount(); ++i)
    {
      Object value = this.getValueAt(i, listColumn);
      if (value instanceof Number)
      {
        sum += ((Number) value).doubleValue();
      }
    }
    return new Double(sum);
  }

  public void setColumnClass(int i, Class c)
  {
    this.columnClasses.set(i, c);
  }

  public Class getColumnClass(int i)
  {
    Class c = (Class) this.columnClasses.get(i);
    // A null entry falls back to the answer from DefaultTableModel.
    return c != null ? c : super.getColumnClass(i);
  }

  protected Format getFormat(int column)
  {
    Class c = this.getColumnClass(column);
    return (Format) this.classFormatMap.get(c);
  }

  /**
   * Null cells become empty strings, and numbers are formatted when the column maps to a Format.
   * Anything else, including text that is already formatted, is returned unchanged.
   */
  public Object getValueAt(int row, int column)
  {
    Format format = this.getFormat(column);

    Object value = super.getValueAt(row, column);
    if (value == null)
    {
      return "";
    }
    else if (value instanceof Number)
    {
      return ((format != null) ? format.format(value) : value);

    }
    else
    {
      return value;
    }
  }
}
