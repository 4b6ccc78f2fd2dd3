/*
 * Builds a report table with one row per building storey that contains spaces, giving a PNG plan
 * image, the display name and the id. At construction the model loads the storeys through the
 * filter and sorts them with the storey comparator, so the row set stays fixed for the life of the
 * data source. The plan column renders a fresh image on each read and colors spaces by tenant
 * through the inner image getter. The id column returns the value that
 * StackingPlanColorTableDataSource takes to find the same storey again.
 */
package gov.calnorix.smc.plugins.reporting.datasources;

import com.solibri.sae.redox.Entity;
import com.solibri.sae.redox.EntityFilterInterface;
import com.solibri.sae.solibri.SContains;
import com.solibri.sae.solibri.construction.SBuildingStorey;
import com.solibri.sae.solibri.construction.SSpace;

import gov.calnorix.smc.plugins.BOMAUtils;
import gov.calnorix.smc.plugins.BomaPlugin;
import gov.calnorix.smc.plugins.reporting.SpatialReport;

import java.awt.Color;
import java.util.Arrays;
import java.util.SortedSet;

import javax.swing.table.AbstractTableModel;

/**
 * This class creates a table data source for the stacking plans, one storey per row.
 */
public class StackinPlansTableDataSource extends RobustTableModelDataSource {

	public StackinPlansTableDataSource(boolean showWallsAndColumns) {
		super(new StackingPlanTableModel(showWallsAndColumns));
	}

	/**
	 * The no-argument form draws plans without walls.
	 */
	public StackinPlansTableDataSource() {this(false);}

	public static final EntityFilterInterface STOREY_CONTAINING_SPACES_FILTER = new EntityFilterInterface() {
		private static final long serialVersionUID = 1L;
		public boolean accept(Entity entity) {
            // A storey passes only if at least one space is related to it through containment, so
            // storeys without spaces get no row.
            SortedSet spaces = entity.getRelated(SContains.class, true, SSpace.class);
            return !spaces.isEmpty();
        }
    };

    /**
     * This class displays possibly multiple stories.
     */
    private static class StackingPlanTableModel extends AbstractTableModel {
		private static final long serialVersionUID = 1L;
		private SBuildingStorey[] storeys;
		StackingPlanImageGetter planImageGetter = new StackingPlanImageGetter();
		private final boolean showWallsAndColumns;
		
		StackingPlanTableModel(boolean showWallsAndColumns) {
			this.showWallsAndColumns = showWallsAndColumns;
			storeys = (SBuildingStorey[]) BomaPlugin.getInstances(SBuildingStorey.class, STOREY_CONTAINING_SPACES_FILTER);
			Arrays.sort(storeys, SBuildingStorey.getBuildingStoreyComparator());
		}
		private static final String[] columnNames = {
			"plan",
			"storeyName",
			"storeyId"};
		private final int COLUMN_PLAN = 0;
		private final int COLUMN_STOREY_NAME = 1;
		private final int COLUMN_STOREY_ID = 2;

		public String getColumnName(int column){return columnNames[column];}
		public int getColumnCount(){return columnNames.length;}
		public int getRowCount(){return storeys.length;}

		public Object getValueAt(int rowIndex, int columnIndex) {
			switch (columnIndex) {
			case COLUMN_PLAN:
				final SBuildingStorey storey = storeys[rowIndex];
				// The single flag is passed as both showWalls and showColumns. Each call renders
				// again, so reading this cell twice draws the plan twice.
				return planImageGetter.getStoreyPlanImage(storey, showWallsAndColumns, showWallsAndColumns);
			case COLUMN_STOREY_NAME: return getStoreyName(rowIndex);
			case COLUMN_STOREY_ID: return new Integer(storeys[rowIndex].getId());
			// Any column index past the three declared ones yields "row,column" text, such as
			// "4,5".
			default: return new StringBuffer(String.valueOf(Integer.toString(rowIndex))).append(',').append(Integer.toString(columnIndex)).toString();
			}
		}

		private String getStoreyName(int rowIndex) {
			return storeys[rowIndex].getDisplayName();
		}

	    /**
	     * Colors each space by its tenant's color.
	     */
	    private class StackingPlanImageGetter extends StoreyImageGetter{

	        public Color getColor(final SSpace space) {
	            // Spaces with the same occupant organization name get the same color from the
	            // report's tenant color lookup. This is the same lookup that colors the legend
	            // rows in StackingPlanColorTableDataSource.
	            final String tenantName = BOMAUtils.getOccupantOrganizationName(space);
	            return SpatialReport.getInstance().getTenantColor(tenantName);
	        }
	    }
	}
}
