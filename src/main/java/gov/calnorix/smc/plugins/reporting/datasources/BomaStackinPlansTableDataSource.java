/*
 * Supplies one table row per storey that contains spaces, in the order of the storey comparator,
 * with a plan image, the display name and the id. The storeys are fetched and sorted once in the
 * constructor. The plan image is requested from an image getter whose space colour is the space's
 * BOMA category colour.
 */
package gov.calnorix.smc.plugins.reporting.datasources;

import com.solibri.sae.solibri.construction.SBuildingStorey;
import com.solibri.sae.solibri.construction.SSpace;

import gov.calnorix.smc.plugins.BOMAUtils;
import gov.calnorix.smc.plugins.BomaPlugin;

import java.awt.Color;
import java.util.Arrays;

import javax.swing.table.AbstractTableModel;

public class BomaStackinPlansTableDataSource extends RobustTableModelDataSource {

	public BomaStackinPlansTableDataSource() {
		super(new BomaStackingPlanTableModel());
	}

	private static class BomaStackingPlanTableModel extends AbstractTableModel {

		private static final long serialVersionUID = 1L;
		private SBuildingStorey[] storeys;
		BomaStackingPlanImageGetter planImageGetter = new BomaStackingPlanImageGetter();

		BomaStackingPlanTableModel() {
			super();
			// Storeys are narrowed with the filter shared with StackinPlansTableDataSource, so
			// storeys without spaces get no row.
			storeys = (SBuildingStorey[]) BomaPlugin.getInstances(SBuildingStorey.class, StackinPlansTableDataSource.STOREY_CONTAINING_SPACES_FILTER);	
			Arrays.sort(storeys, SBuildingStorey.getBuildingStoreyComparator());
		}

		private static final String[] columnNames = { "plan", "storeyName", "storeyId" };
		private final int COLUMN_PLAN = 0;

		private final int COLUMN_STOREY_NAME = 1;

		private final int COLUMN_STOREY_ID = 2;

		public String getColumnName(int column) {
			return columnNames[column];
		}

		public int getColumnCount() {
			return columnNames.length;
		}

		public int getRowCount() {
			return storeys.length;
		}

		public Object getValueAt(int rowIndex, int columnIndex) {

			switch (columnIndex) {
				case COLUMN_PLAN :
					SBuildingStorey storey = storeys[rowIndex];
					// The image is asked for each time this cell is read; this class does not
					// cache it.
					return planImageGetter.getStoreyPlanImage(storey);
				case COLUMN_STOREY_NAME :
					return getStoreyName(rowIndex);
				case COLUMN_STOREY_ID :
					// The storey id is the key other data sources can use to find the same storey
					// again.
					return new Integer(storeys[rowIndex].getId());
			}

			// Any column outside 0 to 2 gets a "row,column" text such as "3,5" instead of an
			// exception.
			return new StringBuffer(String.valueOf(Integer.toString(rowIndex))).append(',').append(
				Integer.toString(columnIndex)).toString();
		}

		private String getStoreyName(int rowIndex) {
			return storeys[rowIndex].getDisplayName();
		}

		/**
		 * Only the colour rule is overridden; plan drawing is left to StoreyImageGetter.
		 */
		private class BomaStackingPlanImageGetter extends StoreyImageGetter {

			public Color getColor(SSpace space) {
				return BOMAUtils.getBOMACategory(space).getColor();
			}

		}

	}

}
