/*
 * Builds a housing-plan table with one row per tenant, keyed by the trimmed occupant organization
 * name of each reported space. The constructor first keeps every SSpace that is not a space group
 * and passes SpatialReport.isReportedSpace, collecting tenant names and spaces into two sets. It
 * then sorts the names and, for each tenant, fills the office, storage, special and total
 * usable-area cells through SpatialReport.getUsableAreaSum. Other columns stay as empty strings,
 * and the area columns receive AreaFormat at the end.
 */
package gov.calnorix.smc.plugins.reporting.datasources;

import com.solibri.sae.solibri.construction.SSpace;
import com.solibri.saf.plugins.unitsettingplugin.AreaFormat;

import gov.calnorix.smc.plugins.ANSIBOMACategory;
import gov.calnorix.smc.plugins.BOMAUtils;
import gov.calnorix.smc.plugins.BomaPlugin;
import gov.calnorix.smc.plugins.reporting.SpatialReport;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Vector;

public class HousingPlanDatasource extends RobustTableModelDataSource
{

  /**
   * Create a Housing Plan data source.
   */
  public HousingPlanDatasource()
  {
    super(new HousingPlanTableModel());
  }

  /**
   * Model representing the housing plan.
   */
  private static class HousingPlanTableModel extends FormattedTableModel
  {
    private static final long serialVersionUID = 1L;

    private static final int COLUMN_TENANT = 0;
    /**
     * Columns 1, 2 and 7 onward have no constant and are never set, so they keep the empty string.
     */
    private static final int COLUMN_USF_OFFICE = 3;
    private static final int COLUMN_USF_STORAGE = 4;
    private static final int COLUMN_USF_SPECIAL = 5;
    private static final int COLUMN_USF_TOTAL = 6;

    private static final String[] columnNames =
    { "tenant", "personnelOffice", "personnelTotal", "usfOffice", "usfStorage", "usfSpecial", "usfTotal", "rsf", "propPersonnelOffice", "propUsfOffice", "propPersonnelTotal", "propUsfStorage", "propUsfSpecial", "propUsfTotal", "propRsf" };

    /**
     * Constructor.
     */
    public HousingPlanTableModel()
    {
      super(new Vector<Vector<?>>(), new Vector<String>(Arrays.asList(columnNames)));

      // Find all the tenants in the building.
      HashSet tenantNames = new HashSet();

      // Collect all relevant spaces.
      HashSet allSpaces = new HashSet();

      // The cast needs the returned array's runtime type to be SSpace[]; otherwise it throws
      // ClassCastException.
      SSpace[] spaces = (SSpace[]) BomaPlugin.getInstances(SSpace.class);
      for (int i = 0; i < spaces.length; i++)
      {
        // Only collect spaces that aren't space groups and that are reported.
        if (!spaces[i].isSpaceGroup() && SpatialReport.isReportedSpace(spaces[i]))
        {
          // Trimming merges names that differ only by surrounding blanks. The HashSet then drops
          // duplicates, so a tenant with many spaces gets one row.
          String tenantName = BOMAUtils.getOccupantOrganizationName(spaces[i]).trim();

          tenantNames.add(tenantName);
          allSpaces.add(spaces[i]);
        }
      }

      // Sort the tenants.
      String[] allTenants = (String[]) tenantNames.toArray(new String[tenantNames.size()]);
      // Natural String order is case-sensitive, so "Zeta" sorts before "alpha".
      Arrays.sort(allTenants);

      // For each tenant, compute the sums for all spaces in the category.
      Vector dataVector = this.getDataVector();
      for (int i = 0; i < allTenants.length; i++)
      {
        Vector row = new Vector(columnNames.length);

        // Fill all columns with ''.
        for (int j = 0; j < columnNames.length; j++)
        {
          row.add("");
        }

        row.set(COLUMN_TENANT, allTenants[i]);
        row.set(COLUMN_USF_OFFICE, SpatialReport.getUsableAreaSum(allSpaces, allTenants[i], ANSIBOMACategory.OFFICE_SPACE));

        row.set(COLUMN_USF_STORAGE, SpatialReport.getUsableAreaSum(allSpaces, allTenants[i], ANSIBOMACategory.STORE_AREA));
        row.set(COLUMN_USF_SPECIAL, SpatialReport.getUsableAreaSum(allSpaces, allTenants[i], ANSIBOMACategory.PBS_SPECIFIC));
        // The total column passes a null category to getUsableAreaSum, which distinguishes it from
        // the three per-category columns.
        row.set(COLUMN_USF_TOTAL, SpatialReport.getUsableAreaSum(allSpaces, allTenants[i], null));

        dataVector.add(row);
      }

      // Area columns get the AreaFormat.
      int[] areaColumns =
      { COLUMN_USF_OFFICE, COLUMN_USF_SPECIAL, COLUMN_USF_STORAGE, COLUMN_USF_TOTAL };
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
    public Object getValueAt(final int rowIndex, final int columnIndex)
    {
      return super.getValueAt(rowIndex, columnIndex);
    }

  }
}
