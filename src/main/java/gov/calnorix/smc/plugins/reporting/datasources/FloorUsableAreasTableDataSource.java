/*
 * Builds a one-time table of usable areas for each building storey, plus a BUILDING summary row.
 * For each sorted storey the constructor appends the name, usable office-plus-store area, USF/GSF
 * ratio, usable building common and floor common areas, floor usable area and two further cells.
 * Computing the ratio also accumulates the gross and usable totals that the summary row divides,
 * so every storey row must exist before getSumRow runs. Column formats are assigned last so that
 * getColumnSum still sees Numbers.
 */
package gov.calnorix.smc.plugins.reporting.datasources;

import com.solibri.sae.redox.Entity;
import com.solibri.sae.solibri.construction.SBuildingStorey;
import com.solibri.saf.plugins.unitsettingplugin.AreaFormat;
import com.solibri.saf.plugins.unitsettingplugin.PercentFormat;

import gov.calnorix.smc.plugins.BOMASettings;
import gov.calnorix.smc.plugins.BOMAUtils;
import gov.calnorix.smc.plugins.BomaPlugin;

import java.util.Arrays;
import java.util.Vector;

/**
 * DataSource that supports Usable Area Reports per floor.
 */
public class FloorUsableAreasTableDataSource extends RobustTableModelDataSource
{

  public FloorUsableAreasTableDataSource()
  {
    super(new FloorUsableAreasTableModel());
  }

  private static class FloorUsableAreasTableModel extends FormattedTableModel
  {
    private static final long serialVersionUID = 1L;

    private static final int COLUMN_FLOOR = 0;

    private static final int COLUMN_OFFICE_AREA = 1;

    private static final int COLUMN_USF_GSF = 2;

    private static final int COLUMN_FLOOR_BUILDING_COMMON_AREA = 3;

    private static final int COLUMN_FLOOR_FLOOR_COMMON_AREA = 4;

    private static final int COLUMN_FLOOR_USABLE_AREA = 5;

    private static final int COLUMN_SW_SN_USF = 6;

    private static final int COLUMN_VARIANCE = 7;

    /**
     * Running totals across all storeys; only getUsfGsf adds to them and only getBuildingUSFGSF
     * reads them.
     */
    private double totalGrossArea = 0.0;

    private double totalUsableArea = 0.0;

    private static final String[] columnNames =
    { "floor", "floorOfficeArea", "usfgsf", "floorBuildingCommonArea", "floorFloorCommonArea", "floorUsableArea", "swSnUsf", "variance" };

    /**
     * Constructor for the table model.
     */
    FloorUsableAreasTableModel()
    {
      super(new Vector<Vector<?>>(), new Vector<String>(Arrays.asList(columnNames)));
      this.totalGrossArea = 0.0;
      this.totalUsableArea = 0.0;
      Entity[] storeys = BomaPlugin.getStoreys();

      // Sort the storeys.
      Arrays.sort(storeys, SBuildingStorey.STOREY_COMPARATOR);

      Vector data = this.getDataVector();

      // Add data for each storey.
      for (int i = 0; i < storeys.length; i++)
      {
        // Cells are appended in column order, so the add calls must stay aligned with the COLUMN_
        // constants.
        Vector<Comparable<?>> row = new Vector<Comparable<?>>(columnNames.length);
        data.add(row);

        SBuildingStorey sto = (SBuildingStorey) storeys[i];

        row.add(sto.storeyName());

        row.add(getFloorOfficeArea(sto));
        row.add(this.getUsfGsf(sto));
        row.add(getFloorBuildingCommonArea(sto));
        row.add(getFloorFloorCommonArea(sto));
        row.add(getFloorUsableArea(sto));

        row.add(getSwSnUsf(sto));
        row.add(this.getVariance(row));
      }

      // Add the 'sum' row.
      data.add(this.getSumRow());

      // Area columns get the AreaFormat.
      int[] areaColumns =
      { COLUMN_OFFICE_AREA, COLUMN_FLOOR_BUILDING_COMMON_AREA, COLUMN_FLOOR_FLOOR_COMMON_AREA, COLUMN_FLOOR_USABLE_AREA, COLUMN_SW_SN_USF };
      for (int i = 0; i < areaColumns.length; i++)
      {
        this.setColumnClass(areaColumns[i], AreaFormat.class);
      }

      // USF/GSF and variance columns get the PercentFormat.
      this
          .setColumnClass(COLUMN_USF_GSF, PercentFormat.class);
      this.setColumnClass(COLUMN_VARIANCE, PercentFormat.class);
    }

    /**
     * Sums the area columns over the storey rows only, because it runs before its own row is
     * added. The USF/GSF cell is a ratio of totals, and the two trailing nulls show as empty
     * strings through FormattedTableModel.getValueAt.
     */
    private Vector getSumRow()
    {
      Vector<Object> sumRow = new Vector<Object>();

      sumRow.add("BUILDING");

      sumRow.add(getColumnSum(COLUMN_OFFICE_AREA));
      sumRow.add(this.getBuildingUSFGSF());
      sumRow.add(getColumnSum(COLUMN_FLOOR_BUILDING_COMMON_AREA));
      sumRow.add(getColumnSum(COLUMN_FLOOR_FLOOR_COMMON_AREA));
      sumRow.add(getColumnSum(COLUMN_FLOOR_USABLE_AREA));
      sumRow.add(null);
      sumRow.add(null);
      return sumRow;
    }

    private Double getSwSnUsf(SBuildingStorey storey)
    {
      return null;
    }

    private Double getFloorUsableArea(SBuildingStorey sto)
    {
      double value = BOMAUtils.getFloorUsableArea(sto);

      return new Double(value);
    }

    private Double getFloorBuildingCommonArea(SBuildingStorey sto)
    {
      double value = BOMAUtils.getFloorUsableBuildingCommonArea(sto);

      return new Double(value);
    }

    private Double getFloorFloorCommonArea(SBuildingStorey sto)
    {
      double value = BOMAUtils.getFloorUsableFloorCommonArea(sto);

      return new Double(value);
    }

    /**
     * Compute USF/GSF for a floor and add its areas to the building totals.
     * 
     * @param sto SBuildingStorey The storey.
     * @return Double containing USF/GSF.
     */
    private Double getUsfGsf(SBuildingStorey sto)
    {
      // Retrieve the USF and GSF of the floor.
      double usf = BOMAUtils.getFloorUsableOfficeArea(sto) + BOMAUtils.getFloorUsableStoreArea(sto);
      double gross = BOMAUtils.getGrossBuildingArea(sto);
      // Calculation method 1 leaves parking out of the gross area.
      if (BOMASettings.getInstance().getAreaCalculationMethod() == BOMASettings.AREA_CALCULATION_METHOD_GSA)
      {
        gross = BOMAUtils.getGrossBuildingAreaWOParking(sto);
      }

      // Each call adds this floor's figures to the building totals, so calling it twice for one
      // storey would count that floor twice.
      totalGrossArea += gross;
      totalUsableArea += usf;

      // A floor with zero gross area reports 0.0 instead of dividing by zero, though its usable
      // area still enters the total. For example, usf 800.0 over gross 1000.0 gives 0.8.
      return gross != 0.0 ? new Double(usf / gross) : new Double(0.0);

    }

    private Double getFloorOfficeArea(SBuildingStorey sto)
    {
      // This is the same office-plus-store usable sum that getUsfGsf treats as USF.
      double value = BOMAUtils.getFloorUsableOfficeArea(sto) + BOMAUtils.getFloorUsableStoreArea(sto);

      return new Double(value);
    }

    private Double getVariance(Vector row)
    {
      return null;
    }

    private Double getBuildingUSFGSF()
    {
      // Ratio of totals, not an average of floor ratios: floors of 800/1000 and 200/1000 give
      // 1000/2000 = 0.5. With no gross area at all the result is 0.0.
      double value = totalGrossArea != 0.0 ? totalUsableArea / totalGrossArea : 0.0;
      return new Double(value);
    }
  }
}
