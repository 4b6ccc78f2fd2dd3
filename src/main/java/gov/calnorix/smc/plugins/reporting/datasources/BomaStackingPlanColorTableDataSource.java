/*
 * Builds the colour legend for one storey: each distinct BOMA category name among its non-group
 * spaces, paired with that category's colour and sorted by name. The constructor looks up the
 * storey by id in the current model and fills the rows once. Reading the colour column returns a
 * rectangle image of the colour, not the Color itself.
 */
package gov.calnorix.smc.plugins.reporting.datasources;

import com.solibri.sae.redox.Model;
import com.solibri.sae.solibri.SContains;
import com.solibri.sae.solibri.construction.SBuildingStorey;
import com.solibri.sae.solibri.construction.SSpace;
import com.solibri.saf.plugins.modelhandling.ProductModelHandlingPlugin;

import gov.calnorix.smc.plugins.ANSIBOMACategory;
import gov.calnorix.smc.plugins.BOMAUtils;

import java.awt.Color;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.SortedSet;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

public class BomaStackingPlanColorTableDataSource extends RobustTableModelDataSource {

	/**
	 * @param storeyId id of the storey in the current model
	 */
	public BomaStackingPlanColorTableDataSource(Integer storeyId) {
		super(new BomaPlanColorTableModel(storeyId));
	}

	private static class BomaPlanColorTableModel extends AbstractTableModel {
		private static final int COLUMN_COLOR = 0;
		private static final int COLUMN_NAME = 1;
		private static final long serialVersionUID = 1L;
		private final Vector rows = new Vector();

		BomaPlanColorTableModel(Integer storeyId) {

			super();
			Model model = (Model) ProductModelHandlingPlugin.getInstance().getCurrentModel();
			// The id must belong to a storey in the current model; the cast assumes the object
			// found is a building storey.
			SBuildingStorey storey = (SBuildingStorey) model.find(storeyId.intValue());
			// The set holds the spaces contained in the storey; fillCategories removes the space
			// groups from it in place.
			SortedSet spaces = storey.getRelated(SContains.class, SSpace.class);
			fillCategories(spaces);
		}

		private void fillCategories(SortedSet spaces) {

			// Keyed by name, so spaces that share a category give one legend row; if they report
			// different colours, the last one put wins.
			HashMap categories = new HashMap();

			for (Iterator iter = spaces.iterator(); iter.hasNext();) {
				SSpace space = (SSpace) iter.next();
				if ( ! space.isSpaceGroup()) {
					ANSIBOMACategory category = BOMAUtils.getBOMACategory(space);
					String name = category.getCategoryName();
					Color color = category.getColor();
					// Categories without a name are left out of the legend.
					if (name != null) {
						categories.put(name, color);
					}
				} else {
					iter.remove();
				}
			}
			
			String[] categoryNames = (String[]) categories.keySet().toArray(new String[categories.size()]);
			// Sorting the names gives a stable alphabetical legend, since HashMap key order is not
			// defined.
			Arrays.sort(categoryNames);
			
			for (int i = 0; i < categoryNames.length; i++) {
				Vector row = new Vector(2);
				Color color = (Color) categories.get(categoryNames[i]);
				// Each row holds the colour at index 0 and the name at index 1, matching
				// COLUMN_COLOR and COLUMN_NAME.
				row.add(color);
				row.add(categoryNames[i]);
				rows.add(row);
			}
		}

		private static final String[] columnNames = { "color", "name" };

		public String getColumnName(int column) {
			return columnNames[column];
		}

		public int getColumnCount() {
			return columnNames.length;
		}

		public int getRowCount() {
			return rows.size();
		}

		public Object getValueAt(int rowIndex, int columnIndex) {

			switch (columnIndex) {
				case COLUMN_COLOR :
					// Every colour cell is drawn as a fixed 275 by 212 rectangle from the stored
					// Color.
					return StoreyImageGetter.getColorRectangleImage((Color) ((List) rows.get(rowIndex)).get(columnIndex), 275, 212);
			}
			// The name column, and any other index, is read straight from the row list.
			return ((List) rows.get(rowIndex)).get(columnIndex);
		}
	}
}
