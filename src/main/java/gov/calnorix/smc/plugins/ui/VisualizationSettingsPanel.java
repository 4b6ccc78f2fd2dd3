/*
 * Edits a grid of boolean area-visualization flags, one row per tree level and one column per area
 * style, held in BOMASettings. The constructor copies the stored flags into the settings array,
 * and the tree table model reads and writes that array directly. commit copies the array back and
 * saves it. The tree is one chain of SimpleNode objects, where each node's index picks both its
 * label and its row in settings.
 */
package gov.calnorix.smc.plugins.ui;

import com.solibri.sae.solibri.construction.SBuilding;
import com.solibri.sae.solibri.construction.SBuildingStorey;
import com.solibri.sae.solibri.construction.SSpace;
import com.solibri.sae.solibri.construction.ui.ItemTreeCellRenderer;
import com.solibri.sae.ui.IObjectTreeTable;
import com.solibri.sae.ui.IObjectTreeTableModel;
import com.solibri.sae.ui.IObjectTreeTableNode;
import com.solibri.sae.ui.Ui;
import com.solibri.saf.core.PluginSettingsPanel;

import gov.calnorix.smc.plugins.ANSIBOMACategory;
import gov.calnorix.smc.plugins.BOMASettings;
import gov.calnorix.smc.plugins.BomaPlugin;
import gov.calnorix.smc.plugins.BuildingCategory;
import gov.calnorix.smc.plugins.PBSUsableArea;
import gov.calnorix.smc.plugins.STARSpaceCategory;
import gov.calnorix.smc.plugins.STARSpaceType;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.table.TableColumn;

/**
 * Panel for choosing BOMA settings
 * 
 */
class VisualizationSettingsPanel extends PluginSettingsPanel {
	private static final long serialVersionUID = 1L;

	private IObjectTreeTable treeTable = null;
	private VisualizationTreeTableModel treeModel = null;
	private JScrollPane jScrollPane = null;

	/**
	 * Table column indices; N_COLUMN is the column count (5), and the model maps Boolean columns 1
	 * to 4 onto settings columns 0 to 3 by subtracting one.
	 */
	public static final int TREE_COLUMN = 0;
	private static final int GROSS_AREA_COLUMN = TREE_COLUMN + 1;
	private static final int MEASURED_GROSS_AREA_COLUMN =
			TREE_COLUMN + 2;
	private static final int TOTAL_CATEGORY_COLUMN = TREE_COLUMN + 3;
	private static final int USABLE_AREA_COLUMN = TREE_COLUMN + 4;
	private static final int N_COLUMN = TREE_COLUMN + 5;

	/**
	 * In-memory copy of the flags, indexed [SimpleNode.index][table column - 1]; edits stay here
	 * until saveSettings runs.
	 */
	private boolean[][] settings;

	/** Create a BOMA settings panel */
	public VisualizationSettingsPanel() {
		// N_LEVELS must match the nine entries in the tree arrays built in getTreeTable, since a
		// node's index selects its settings row.
		this.settings = new boolean[BOMASettings.N_LEVELS][BOMASettings.N_STYLES];
		// The table is built before loadSettings fills the array, which still works because the
		// model reads this.settings on each getValueAt call.
		this.initialize();
		this.loadSettings();
	}

	/**
	 * Initialize the panel to show labels and checkboxes
	 */
	private void initialize() {
		this.setName("Polygon Area Visualization");
		this.setLayout(new BorderLayout());

		JLabel label =
				new JLabel("Select area visualizations for the ANSI/BOMA view.");
		label.setIcon(BomaPlugin.getInstance().getIcon(
				"areaVisualization_16.gif"));
		label.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		this.add(label, BorderLayout.NORTH);
		this.add(this.getJScrollPane(), BorderLayout.CENTER);
	}

	/**
	 * Writes the edited flags through to BOMASettings and always reports success.
	 */
	public boolean commit() {
		this.saveSettings();

		return true;
	}

	public void loadSettings() {
		BOMASettings s = BOMASettings.getInstance();
		// Reloads the stored values before copying them, so the panel starts from the persisted
		// state rather than from unsaved changes in the singleton.
		s.loadSettings();
		for (int i = 0; i < BOMASettings.N_LEVELS; ++i) {
			for (int c = 0; c < BOMASettings.N_STYLES; ++c) {
				this.settings[i][c] = s.getVisualizationValue(i, c);
			}
		}
	}

	public void saveSettings() {
		BOMASettings s = BOMASettings.getInstance();
		for (int i = 0; i < BOMASettings.N_LEVELS; ++i) {
			for (int c = 0; c < BOMASettings.N_STYLES; ++c) {
				s.setVisualizationValue(i, c, this.settings[i][c]);
			}
		}

		// Persists only after every level and style has been copied in.
		s.saveSettings();
	}

	private IObjectTreeTable getTreeTable() {
		if (this.treeTable == null) {
			this.treeTable = new IObjectTreeTable();
			this.treeTable.setRootVisible(true);
			this.treeTable.setObjectTreeCellRenderer(new ItemTreeCellRenderer());
			// Entry i becomes the user object of the tree node at index i, and s[i] is that node's
			// label, so both arrays must stay the same length and order.
			Object[] o =
					new Object[] { new SBuilding(), new SBuildingStorey(),
							"Occupant Organization",
							BuildingCategory.NON_ASSIGNABLE_SPACE,
							ANSIBOMACategory.BUILDING_COMMON,
							PBSUsableArea.ASSIGNABLE_SPACE,
							STARSpaceCategory.BUILDING_COMMON,
							STARSpaceType.ADP, new SSpace() };
			String[] s =
					new String[] { "Building", "Floor",
							"Occupant Organization", "Building Category",
							"ANSI/BOMA Category", "PBS Usable Area",
							"PBS Space Category (GSA STAR Space Category)",
							"PBS Space Type (GSA STAR Space Type)", "Space" };

			// Only the root at index 0 is created here; each deeper level comes from getChildren
			// and create, giving a single branch down to the Space node.
			this.getTreeModel().setRoot(new SimpleNode(TREE_COLUMN, o, s));
			this.treeTable.setTreeTableModel(this.getTreeModel());
			TableColumn c =
					this.treeTable.getColumnModel().getColumn(TREE_COLUMN);
			c.setPreferredWidth(300);
			this.treeTable.expandAll();
			// Nine labels give a preferred viewport of 720 by 170 pixels.
			int w = s.length * 80;
			this.treeTable.setPreferredScrollableViewportSize(new Dimension(w,
					170));
		}

		return this.treeTable;
	}

	private static class SimpleNode extends IObjectTreeTableNode {
		private Object[] userObjects;
		private String[] texts;
		private int index;

		/**
		 * This field should be updated when a change is made to the serialization
		 * schema.
		 */
		private static final long serialVersionUID = 1L;

		/**
		 * index must be a valid position in userObjects, or the super call throws.
		 */
		public SimpleNode(int index, Object[] userObjects, String[] texts) {
			super(userObjects[index]);
			this.index = index;
			this.userObjects = userObjects;
			this.texts = texts;
		}

		/**
		 * Ignores o and always builds the node for the next index, sharing the same arrays, so the
		 * chain depth follows the array length.
		 */
		protected IObjectTreeTableNode create(Object o) {
			return new SimpleNode(this.index + 1, this.userObjects, this.texts);
		}

		@Override
		protected Collection getChildren() {
			// The last index (8, the Space entry) returns no children and ends the chain; index 7,
			// for example, yields a list holding only the SSpace object.
			if (this.index < (this.userObjects.length - 1)) {
				ArrayList l = new ArrayList(1);
				l.add(this.userObjects[this.index + 1]);
	
				return l;
			} else
				return Collections.EMPTY_LIST;
		}

		@Override
		public String toString() {
			// The label comes from texts, not from the user object, so the labels can differ from
			// what the objects would print.
			return this.texts[this.index];
		}
	}

	private VisualizationTreeTableModel getTreeModel() {
		if (this.treeModel == null) {
			this.treeModel = new VisualizationTreeTableModel(this);
		}

		return this.treeModel;
	}

	private static class VisualizationTreeTableModel extends
			IObjectTreeTableModel {
		/**
		 * Back-reference giving the model access to the panel's settings array.
		 */
		final VisualizationSettingsPanel panel;

		private VisualizationTreeTableModel(VisualizationSettingsPanel panel) {
			this.panel = panel;
		}

		public int getColumnCount() {
			return VisualizationSettingsPanel.N_COLUMN;
		}

		public String getColumnName(int column) {
			String r = null;
			switch (column) {
				case VisualizationSettingsPanel.TREE_COLUMN:
					r = "Tree Component";
					break;
				case VisualizationSettingsPanel.GROSS_AREA_COLUMN:
					r = "Gross Area";
					break;
				case VisualizationSettingsPanel.MEASURED_GROSS_AREA_COLUMN:
					r = "Measured Gross Area";
					break;
				case VisualizationSettingsPanel.TOTAL_CATEGORY_COLUMN:
					r = "Total Category Area";
					break;
				case VisualizationSettingsPanel.USABLE_AREA_COLUMN:
					r = "Polygon Area";
					break;
				// Any column outside 0 to 4 gets a diagnostic name instead of null.
				default:
					r = new StringBuffer("unknown column. Index = ").append(
							column).toString();
					break;
			}

			return r;
		}

		@SuppressWarnings("unchecked")
		public Class getColumnClass(int columnIndex) {
			switch (columnIndex) {
				case TREE_COLUMN:
					return TREE_COLUMN_CLASS;
				default:
					return Boolean.class;
			}
		}

		public Object getValueAt(Object row, int column) {
			Object r = null;
			if (row instanceof SimpleNode) {
				int i = ((SimpleNode) row).index;
				switch (column) {
					case TREE_COLUMN:
						r = row;
						break;
					default:
						// The node index selects the row, and column - 1 selects the style; for
						// example, node 2 in column 1 reads settings[2][0]. Rows that are not
						// SimpleNode objects yield null.
						r = this.panel.settings[i][column - 1];
						break;
				}
			}

			return r;
		}

		public void setValueAt(Object aValue, Object row, int column) {
			if (row instanceof SimpleNode) {
				int i = ((SimpleNode) row).index;
				// Non-Boolean values are ignored, leaving the flag unchanged.
				if (aValue instanceof Boolean) {
					this.panel.settings[i][column - 1] = ((Boolean) aValue)
							.booleanValue();
				}
			}
		}

		/**
		 * Only the tree column is read-only; every checkbox column can be edited.
		 */
		public boolean isCellEditable(Object row, int column) {
			switch (column) {
				case TREE_COLUMN:
					return false;
				default:
					return true;
			}
		}
	}

	private JScrollPane getJScrollPane() {
		if (this.jScrollPane == null) {
			this.jScrollPane = Ui.createScrollPane(this.getTreeTable());
		}

		return this.jScrollPane;
	}
}
