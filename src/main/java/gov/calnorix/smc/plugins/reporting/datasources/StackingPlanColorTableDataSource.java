/*
 * Builds the legend table for one storey's stacking plan, with one row per tenant holding a color
 * swatch, the tenant name, the usable areas by category and the rentable area. The constructor
 * finds the storey by id in the current model and collects its spaces. It then passes them to
 * fillTenants, which drops space groups and adds the rows straight into the parent's data vector.
 * Colors are stored as Color objects and become PNG swatches only when getValueAt reads the color
 * column.
 */
package gov.calnorix.smc.plugins.reporting.datasources;

import com.solibri.sae.redox.Model;
import com.solibri.sae.solibri.SContains;
import com.solibri.sae.solibri.construction.SBuildingStorey;
import com.solibri.sae.solibri.construction.SSpace;
import com.solibri.saf.plugins.modelhandling.ProductModelHandlingPlugin;
import com.solibri.saf.plugins.unitsettingplugin.AreaFormat;
import com.solibri.saf.plugins.unitsettingplugin.UnitSettingPlugin;

import gov.calnorix.smc.plugins.ANSIBOMACategory;
import gov.calnorix.smc.plugins.BOMAUtils;
import gov.calnorix.smc.plugins.reporting.SpatialReport;

import java.awt.Color;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.Vector;

/**
 * This table data source is for stacking plan spatial reports
 */
public class StackingPlanColorTableDataSource extends RobustTableModelDataSource {
	public StackingPlanColorTableDataSource(Integer storeyId) {
		super(new StackingPlanColorTableModel(storeyId));
	}

    private static class StackingPlanColorTableModel extends FormattedTableModel {
		private static final long serialVersionUID = 1L;
        private static final int COLUMN_COLOR = 0;
		private static final int COLUMN_TENANT = COLUMN_COLOR + 1;
		private static final int COLUMN_USF_OFFICE = COLUMN_TENANT+1;
		private static final int COLUMN_USF_STORE = COLUMN_USF_OFFICE+1;
		private static final int COLUMN_USF_BUILDING_COMMON = COLUMN_USF_STORE+1;
		private static final int COLUMN_USF_FLOOR_COMMON = COLUMN_USF_BUILDING_COMMON+1;
		private static final int COLUMN_RSF = COLUMN_USF_FLOOR_COMMON+1;
		private static final String[] columnNames = {
				"color",
				"name",
				"usfOffice",
				"usfStore",
				"usfBuildingCommon",
				"usfFloorCommon",
				"rsf",
		};
    	StackingPlanColorTableModel(Integer storeyId){
    		// The model starts with no rows and the fixed column names, and fillTenants then adds
    		// rows to that same data vector.
    		super(new Vector(), new Vector(Arrays.asList(columnNames)));
			SBuildingStorey storey = (SBuildingStorey) ((Model)ProductModelHandlingPlugin.getInstance().getCurrentModel()).find(storeyId.intValue());
			SortedSet spaces = storey.getRelated(SContains.class, SSpace.class);
			fillTenants(spaces);
			// Each area column, from usfOffice through rsf, is declared as the AreaFormat class.
			setColumnClass(COLUMN_USF_OFFICE, AreaFormat.class);
			
			setColumnClass(COLUMN_USF_STORE, AreaFormat.class);
			setColumnClass(COLUMN_USF_BUILDING_COMMON, AreaFormat.class);
			setColumnClass(COLUMN_USF_FLOOR_COMMON, AreaFormat.class);
			setColumnClass(COLUMN_RSF, AreaFormat.class);
    	}
		/**
		 * Adds one row per tenant with its color, name and area sums;
		 * space groups are removed from the given set.
		 * @param spaces the spaces
		 */
		private void fillTenants(SortedSet spaces) {
			// Rows go straight into the parent's own data vector, so they appear as model rows
			// with no further copy.
			Vector rows = getDataVector();
			HashMap tenants = new HashMap();
			for (Iterator iter = spaces.iterator(); iter.hasNext();) {
				final SSpace space = (SSpace) iter.next();
				if(space.isSpaceGroup()){
					// Space groups are removed from the set itself because the same set is summed
					// below, so groups are left out of every area sum.
					iter.remove();
					continue;
				}
				final String name = BOMAUtils.getOccupantOrganizationName(space);
				name.trim();
				final Color color = SpatialReport.getInstance().getTenantColor(name);
				if (name != null) {
					// The map keeps one entry per name, so several spaces of one tenant collapse
					// into a single row.
					tenants.put(name, color);
				}
			}
			String[] tenantNames = (String[])tenants.keySet().toArray(new String[tenants.size()]);
			// Names sort in String order, which is case-sensitive, so "Zeta" comes before "alpha".
			Arrays.sort(tenantNames);
			for (int i = 0; i < tenantNames.length; i++) {
				Vector row = new Vector(2);
				Color color = (Color) tenants.get(tenantNames[i]);
				row.add(color);
				row.add(tenantNames[i]);
				row.add(SpatialReport.getUsableAreaSum(spaces, tenantNames[i], ANSIBOMACategory.OFFICE_SPACE));
				row.add(SpatialReport.getUsableAreaSum(spaces, tenantNames[i], ANSIBOMACategory.STORE_AREA));
				row.add(SpatialReport.getUsableAreaSum(spaces, tenantNames[i], ANSIBOMACategory.BUILDING_COMMON));
				row.add(SpatialReport.getUsableAreaSum(spaces, tenantNames[i], ANSIBOMACategory.FLOOR_COMMON));
				// Rentable area is summed locally rather than through SpatialReport. It comes back
				// as text already formatted with the current area unit format.
				row.add(getRentableAreaSum(spaces, tenantNames[i]));
				rows.add(row);
			}
		}
		private String getRentableAreaSum(Collection spaces, String tenantName) {
			double area = 0.0;
			for (Iterator iter = spaces.iterator(); iter.hasNext();) {
				final SSpace space = (SSpace) iter.next();
				// Matching uses exact string equality on the occupant organization name, which is
				// the same key used to group tenants above.
				if (BOMAUtils.getOccupantOrganizationName(space).equals(tenantName)) {
					area += BOMAUtils.getBOMARentableArea(space);
				}
			}
			return UnitSettingPlugin.getInstance().getAreaFormat().format(area);
		}
    	
    	
        public Object getValueAt(int rowIndex, int columnIndex)
        {
        	Object value = super.getValueAt(rowIndex, columnIndex);
        	switch (columnIndex) {
			case COLUMN_COLOR:
				// Swaps the stored Color for the PNG bytes of a rectangle of the given size filled
				// with it. Every other column passes through unchanged.
				return StoreyImageGetter.getColorRectangleImage((Color)value, 275, 212);
			default:
				return value;
			}
        }

    }

}
