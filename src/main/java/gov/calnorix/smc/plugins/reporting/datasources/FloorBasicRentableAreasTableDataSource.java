/*
 * Builds a one-time table of basic rentable areas for each building storey, and the data source
 * hands that table model to its superclass constructor. The model's constructor sorts the storeys
 * and appends one row per storey: floor name, floor common area, formatted R/U ratio, office area,
 * building common areas and total rentable area. It then appends a BUILDING row and only after
 * that assigns AreaFormat to the area columns. All figures come from BOMAUtils queries made during
 * construction, so later model changes are not reflected.
 */
package gov.calnorix.smc.plugins.reporting.datasources;

import com.solibri.sae.redox.Entity;
import com.solibri.sae.solibri.SContains;
import com.solibri.sae.solibri.construction.SBuilding;
import com.solibri.sae.solibri.construction.SBuildingStorey;
import com.solibri.sae.solibri.construction.SSpace;
import com.solibri.saf.plugins.unitsettingplugin.AreaFormat;
import com.solibri.saf.plugins.unitsettingplugin.PercentFormat;
import com.solibri.saf.plugins.unitsettingplugin.UnitSettingPlugin;

import gov.calnorix.smc.plugins.ANSIBOMACategory;
import gov.calnorix.smc.plugins.BOMAUtils;
import gov.calnorix.smc.plugins.BomaPlugin;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Vector;

/**
 * DataSource that supports basic Rentable Areas Table by floor.
 */
public class FloorBasicRentableAreasTableDataSource extends RobustTableModelDataSource
{

  public FloorBasicRentableAreasTableDataSource()
  {
    super(new FloorBasicRentableAreasTableModel());
  }

  private static class FloorBasicRentableAreasTableModel extends FormattedTableModel
  {
    private static final long serialVersionUID = 1L;

    /**
     * Column indices must match both the order of columnNames and the order in which the
     * constructor appends cells to each row.
     */
    private static final int COLUMN_FLOOR = 0;
    private static final int COLUMN_FLOOR_COMMON_AREA = 1;
    private static final int COLUMN_R_U_RATIO = 2;
    private static final int COLUMN_OFFICE_AREA = 3;
    private static final int COLUMN_BUILDING_COMMON_AREAS = 4;
    private static final int COLUMN_TOTAL_RENTABLE_AREA = 5;

    private static final String[] columnNames =
    { "floor", "floorCommonArea", "floorRuRatio", "officeArea", "buildingCommonAreas", "totalRentableArea" };

    /**
     * Constructor for the table model.
     */
    FloorBasicRentableAreasTableModel()
    {
      super(new Vector<Vector<?>>(), new Vector<String>(Arrays.asList(columnNames)));
      Entity[] storeys = BomaPlugin.getStoreys();

      // Sort the storeys.
      Arrays.sort(storeys, SBuildingStorey.STOREY_COMPARATOR);

      PercentFormat percentFormat = UnitSettingPlugin.getInstance().getPercentFormat();

      Vector data = this.getDataVector();

      // Add data for each storey.
      for (int i = 0; i < storeys.length; i++)
      {
        // Each row is added to the data vector first and then filled; cells are appended strictly
        // in column order.
        Vector<Comparable<?>> row = new Vector<Comparable<?>>(columnNames.length);
        data.add(row);

        SBuildingStorey sto = (SBuildingStorey) storeys[i];

        row.add(sto.storeyName());

        row.add(getFloorCommonArea(sto));
        // PercentFormat.format turns the ratio into a String here, so getColumnSum skips this
        // column and the sum row fills it with getBuildingRURatio instead.
        row.add(percentFormat.format(getFloorRuRatio(sto)));
        row.add(getBasicRentableOfficeArea(sto));
        row.add(getBasicRentableBuildingCommonAreas(sto));
        row.add(getTotalRentableArea(sto));
      }

      // Add the 'sum' row.
      data.add(this.getSumRow());

      // Area columns get the AreaFormat.
      int[] areaColumns =
      { COLUMN_FLOOR_COMMON_AREA, COLUMN_OFFICE_AREA, COLUMN_BUILDING_COMMON_AREAS, COLUMN_TOTAL_RENTABLE_AREA };
      // Column classes are set only after the sum row exists. Once a column maps to AreaFormat,
      // getValueAt returns formatted Strings, which getColumnSum ignores, so summing afterwards
      // would give 0.0.
      for (int i = 0; i < areaColumns.length; i++)
      {
        this.setColumnClass(areaColumns[i], AreaFormat.class);
      }
    }

    /*
     * (non-Javadoc)
     * 
     * @see javax.swing.table.TableModel#getValueAt(int, int)
     */
    @Override
    public Object getValueAt(final int rowIndex, final int columnIndex)
    {
      return super.getValueAt(rowIndex, columnIndex);
    }

    /**
     * Runs after every storey row exists and before its own row is added, so each sum covers only
     * the storey rows. For office areas of 100.0 and 250.0 the office cell is 350.0.
     */
    private Vector getSumRow()
    {
      Vector<Object> sumRow = new Vector<Object>();

      sumRow.add("BUILDING");

      sumRow.add(getColumnSum(COLUMN_FLOOR_COMMON_AREA));
      sumRow.add(getBuildingRURatio());
      sumRow.add(getColumnSum(COLUMN_OFFICE_AREA));
      sumRow.add(getColumnSum(COLUMN_BUILDING_COMMON_AREAS));
      sumRow.add(getColumnSum(COLUMN_TOTAL_RENTABLE_AREA));

      return sumRow;
    }

    /**
     * Adds the basic rentable area of each space contained in the storey whose BOMA category is
     * office space or store area. A storey with no such spaces yields 0.0.
     */
    private Double getBasicRentableOfficeArea(SBuildingStorey sto)
    {

      double basicRentableOffice = 0.0;
      for (Iterator ite = sto.getRelated(SContains.class, true, SSpace.class).iterator(); ite.hasNext();)
      {
        SSpace aSpace = (SSpace) ite.next();
        ANSIBOMACategory cat = BOMAUtils.getBOMACategory(aSpace);
        if ((cat == ANSIBOMACategory.OFFICE_SPACE) || (cat == ANSIBOMACategory.STORE_AREA))
        {
          basicRentableOffice += BOMAUtils.getBOMABasicRentableArea(aSpace);
        }
      }

      return new Double(basicRentableOffice);
    }

    /**
     * Same scan as the office area, but it counts spaces categorized as building common or floor
     * common.
     */
    private Double getBasicRentableBuildingCommonAreas(SBuildingStorey sto)
    {
      double basicRentableCommon = 0.0;

      for (Iterator ite = sto.getRelated(SContains.class, true, SSpace.class).iterator(); ite.hasNext();)
      {
        SSpace aSpace = (SSpace) ite.next();
        ANSIBOMACategory cat = BOMAUtils.getBOMACategory(aSpace);
        if ((cat == ANSIBOMACategory.BUILDING_COMMON) || (cat == ANSIBOMACategory.FLOOR_COMMON))
        {
          basicRentableCommon += BOMAUtils.getBOMABasicRentableArea(aSpace);
        }
      }

      return new Double(basicRentableCommon);
    }

    /**
     * Compute the R/U ratio of a floor.
     * 
     * @param sto SBuildingStorey The storey.
     * @return Double containing the R/U ratio.
     */
    private Double getFloorRuRatio(SBuildingStorey sto)
    {
      double value = BOMAUtils.getFloorRURatio(sto);

      return new Double(value);

    }

    /**
     * Compute the floor common area of a floor.
     * 
     * @param sto SBuildingStorey The storey.
     * @return Double containing the floor common area.
     */
    private Double getFloorCommonArea(SBuildingStorey sto)
    {
      double value = BOMAUtils.getFloorCommonArea(sto);

      return new Double(value);
    }

    private Double getTotalRentableArea(SBuildingStorey sto)
    {
      double value = BOMAUtils.getFloorRentableArea(sto);

      return new Double(value);
    }

    private String getBuildingRURatio()
    {
      // Uses only the first SBuilding instance. If there is none, indexing the empty array throws
      // ArrayIndexOutOfBoundsException.
      SBuilding build = (SBuilding) BomaPlugin.getInstances(SBuilding.class)[0];

      double value = BOMAUtils.getBuildingRURatio(build);

      // Yields text such as "1.12 (Building R/U Ratio)" from the raw double, so the building ratio
      // is not passed through PercentFormat.
      return new StringBuffer(String.valueOf(value)).append(" (Building R/U Ratio)").toString();
    }
  }
}
