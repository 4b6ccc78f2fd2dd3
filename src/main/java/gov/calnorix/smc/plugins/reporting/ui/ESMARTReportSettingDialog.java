/*
 * Builds a dialog that gathers the storeys and spaces of the loaded building model and lets the
 * user review and edit their export codes in two tables. It then writes one comma-separated TXT
 * file and one DXF drawing per selected floor into a chosen folder. The constructor picks the list
 * of allowed room names, and initTableData fills both table models while counting the problems it
 * finds. getCustomComponent lays out the fields, tables and warnings that follow from those
 * counts. okPressed checks the folder, then exportTableData and exportDXFData read the possibly
 * edited rows back out of the same two models. The last chosen folder is static and so is shared
 * by every instance of the dialog.
 */
package gov.calnorix.smc.plugins.reporting.ui;

import com.solibri.sae.greenox.Constraint;
import com.solibri.sae.greenox.ConstraintModel;
import com.solibri.sae.greenox.DefaultTableParameterModel;
import com.solibri.sae.greenox.TableParameter;
import com.solibri.sae.redox.Entity;
import com.solibri.sae.redox.EntityFilterInterface;
import com.solibri.sae.redox.IssueSeverity;
import com.solibri.sae.redox.Model;
import com.solibri.sae.solibri.SContains;
import com.solibri.sae.solibri.construction.SBuildingStorey;
import com.solibri.sae.solibri.construction.SSpace;
import com.solibri.sae.ui.AlternateColorHighlighter;
import com.solibri.sae.ui.EntityCellRenderer;
import com.solibri.sae.ui.OkCancelDialog;
import com.solibri.sae.ui.Ui;
import com.solibri.saf.core.Application;
import com.solibri.saf.core.ui.SafTable;
import com.solibri.saf.plugins.checkingplugin.CheckingPlugin;
import com.solibri.saf.plugins.modelhandling.ProductModelHandlingPlugin;
import com.solibri.saf.plugins.spacegroupingplugin.SpaceGroupTypes;
import com.solibri.saf.plugins.unitsettingplugin.AreaUnitType;
import com.solibri.saf.plugins.unitsettingplugin.LengthUnitType;

import gov.calnorix.smc.plugins.ANSIBOMACategory;
import gov.calnorix.smc.plugins.BOMAUtils;
import gov.calnorix.smc.plugins.BomaPlugin;
import gov.calnorix.smc.plugins.STARSpaceCategory;
import gov.calnorix.smc.plugins.STARSpaceType;
import gov.calnorix.smc.plugins.reporting.DxfReporter;
import gov.calnorix.smc.plugins.ui.SpaceComparator;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Area;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

import org.jdesktop.swingx.decorator.ComponentAdapter;
import org.jdesktop.swingx.decorator.Highlighter;

public class ESMARTReportSettingDialog extends OkCancelDialog {

	private static final long serialVersionUID = 1L;

	/**
	 * Static, so a folder picked once is offered again the next time any instance of the dialog
	 * opens; it is seeded from the model-handling plugin's recent path while still null.
	 */
	private static File lastFolder = null;
	/**
	 * Holds 7 letter codes followed by "00" to "99", 107 entries in all; it feeds the floor ID
	 * combo box and also serves as the prefix list used to trim space numbers on export.
	 */
	private static final String[] VALID_FLOOR_IDS;
	private static final String[] VALID_SPACE_TYPES;
	/**
	 * Holds "00" through "15", 16 entries, offered in the space category editor.
	 */
	private static final String[] VALID_SPACE_CATEGORIES = getNumberStrings(15);
	/**
	 * Fallback room-name list, used when the rule set does not supply more than one name; every
	 * entry is upper case, matching the upper-cased names compared against it.
	 */
	private static final String[] HARD_CODED_VALID_ROOM_NAMES;

	static {
		// The letter codes come first, so they head the combo box list ahead of the numeric IDs.
		final String[] floorIds1 = new String[] { "B1", "G1", "K1", "M1", "P1",
				"RA", "SB" };
		final String[] floorIds2 = getNumberStrings(99);
		VALID_FLOOR_IDS = new String[floorIds1.length + floorIds2.length];
		System.arraycopy(floorIds1, 0, VALID_FLOOR_IDS, 0, floorIds1.length);
		System.arraycopy(floorIds2, 0, VALID_FLOOR_IDS, floorIds1.length,
				floorIds2.length);

		// Uses the already sorted order, so the strings keep the same order as the space types.
		STARSpaceType[] spaceTypesSorted = STARSpaceType
				.getSTARSpaceTypesSorted();
		VALID_SPACE_TYPES = new String[spaceTypesSorted.length];
		for (int i = 0; i < VALID_SPACE_TYPES.length; ++i) {
			VALID_SPACE_TYPES[i] = spaceTypesSorted[i].toString();
		}

		HARD_CODED_VALID_ROOM_NAMES = new String[] { "AQUARIUM", "ATM",
				"ATRIUM", "ATTIC SPACE", "AUDITORIUM", "BALCONY", "BARBER SHOP",
				"BOX LOBBY", "BREAK", "CAFETERIA", "CANOPY", "CHILD CARE",
				"CLASSROOM", "CLOSET", "COMPUTER", "CONFERENCE",
				"CONSTRUCTION", "CONTROL BOOTH", "COPY", "CORR.", "COURTROOM",
				"CRAWL SPACE", "CREDIT UNION", "CUST.", "DUMB WAITER", "ELEC.",
				"ELEV. LOBBY", "ELEV. PIT", "ELEV. VEST.", "ELEVATOR(S)",
				"ENTRY LOBBY", "ENTRY VEST.", "EQUIP. RM.", "ESCALATOR",
				"EVIDENCE", "EXAM", "EXERCISE RM.", "FILE", "FIRING RANGE",
				"FPS CONTROL ROOM", "FRT. ELEV.", "FRT. ELEV. VEST.",
				"FULL SERV. CNTR.", "FUR.", "GARAGE", "GUARD STATION",
				"HAZ. MAT. FCTY. CANOPY", "HEARING", "HLDG.", "HUB RM.",
				"HUB/TELE.", "IMPOUND LOT", "INTERVIEW",
				"JUDGES CHAMBERS OFFICE", "JURY ASSEMBLY", "JURY ROOM",
				"KENNEL", "KITCHEN", "LAB.", "LAW CLERK", "LIBRARY",
				"LOADING DOCK", "LOBBY", "LOCKERS", "LOG", "MAIL RM.",
				"MECH.", "MEN", "MONITOR RM.", "NEWS RM.", "OFFICE",
				"OPEN OFFICE", "OPEN TO BELOW", "OUTBOUND INSP. CANOPY",
				"PARKING", "PEDESTRIAN WALKWAY", "PRIMARY CANOPY",
				"PRINT RM.", "PROP. MGR. OFFICE", "RECEPTION ", "RESIDENCE",
				"RETAIL", "ROBING", "ROOF 1", "ROOF 2", "ROOF 3", "ROOF 4",
				"ROOF 5", "ROOF 6", "SALLY PORT", "SECONDARY INSP. CANOPY",
				"SHOP", "SNACK BAR", "SNDLK.", "STAIR", "STAIR 1", "STAIR 10",
				"STAIR 100", "STAIR 11", "STAIR 12", "STAIR 13", "STAIR 14",
				"STAIR 15", "STAIR 16", "STAIR 17", "STAIR 18", "STAIR 19",
				"STAIR 2", "STAIR 20", "STAIR 21", "STAIR 22", "STAIR 23",
				"STAIR 24", "STAIR 25", "STAIR 26", "STAIR 27", "STAIR 28",
				"STAIR 29", "STAIR 3", "STAIR 30", "STAIR 31", "STAIR 32",
				"STAIR 33", "STAIR 34", "STAIR 35", "STAIR 36", "STAIR 37",
				"STAIR 38", "STAIR 39", "STAIR 4", "STAIR 40", "STAIR 41",
				"STAIR 42", "STAIR 43", "STAIR 44", "STAIR 45", "STAIR 46",
				"STAIR 47", "STAIR 48", "STAIR 49", "STAIR 5", "STAIR 50",
				"STAIR 51", "STAIR 52", "STAIR 53", "STAIR 54", "STAIR 55",
				"STAIR 56", "STAIR 57", "STAIR 58", "STAIR 59", "STAIR 6",
				"STAIR 60", "STAIR 61", "STAIR 62", "STAIR 63", "STAIR 64",
				"STAIR 65", "STAIR 66", "STAIR 67", "STAIR 68", "STAIR 69",
				"STAIR 7", "STAIR 70", "STAIR 71", "STAIR 72", "STAIR 73",
				"STAIR 74", "STAIR 75", "STAIR 76", "STAIR 77", "STAIR 78",
				"STAIR 79", "STAIR 8", "STAIR 80", "STAIR 81", "STAIR 82",
				"STAIR 83", "STAIR 84", "STAIR 85", "STAIR 86", "STAIR 87",
				"STAIR 88", "STAIR 89", "STAIR 9", "STAIR 90", "STAIR 91",
				"STAIR 92", "STAIR 93", "STAIR 94", "STAIR 95", "STAIR 96",
				"STAIR 97", "STAIR 98", "STAIR 99", "STAIR A", "STAIR B",
				"STAIR C", "STAIR D", "STAIR E", "STAIR F", "STAIR G",
				"STAIR H", "STAIR I", "STAIR J", "STAIR K", "STAIR L",
				"STAIR M", "STAIR N", "STAIR O", "STAIR P", "STAIR Q",
				"STAIR R", "STAIR S", "STAIR T", "STAIR U", "STAIR V",
				"STAIR W", "STAIR X", "STAIR Y", "STAIR Z", "STORAGE",
				"SUPPLY", "SWITCH RM.", "TELE.", "TELLER", "TOILET",
				"TRAINING", "TRUCK PRIMARY", "TRUCK SECONDARY", "TV STUDIO",
				"VAULT", "VEHICLE RAMP", "VENDING", "VERT. PEN.", "VEST.",
				"WAITING", "WAREHOUSE", "WEIGHT RM.", "WET AREA", "WOMEN",
				"WORK RM." };
	}

	/**
	 * Returns maxNumber + 1 strings from 0 up to maxNumber, padding single digits to two
	 * characters; for example 15 gives "00", "01", ..., "09", "10", ..., "15".
	 */
	private static String[] getNumberStrings(int maxNumber) {
		String[] result = new String[maxNumber + 1];
		for (int i = 0; i < result.length; ++i) {
			result[i] = Integer.toString(i);
			if (i < 10) {
				result[i] = "0" + result[i];
			}
		}
		return result;
	}

	private JButton browseButton = null;
	private JTextField folderField = null;
	private JTextField buildingIdField = null;
	private SafTable floorTable = null;
	private SafTable spaceTable = null;

	private final FloorTableModel floorTableModel = new FloorTableModel();
	private final SpaceTableModel spaceTableModel = new SpaceTableModel();
	/**
	 * Final, so it is chosen once in the constructor and shared by the room-name editor and the
	 * fuzzy matching in initTableData.
	 */
	private final String[] validRoomNames;
	/**
	 * The three counters are filled only by initTableData and read only when the warning labels
	 * are built.
	 */
	private int wrongDataCount = 0;
	private int wrongRoomNameCount = 0;
	private int wrongAgencyCodeCount = 0;

	public ESMARTReportSettingDialog() {
		super(Application.getApplication().getFrame(), "Create eSMART Files");
		if (lastFolder == null) {
			lastFolder = ProductModelHandlingPlugin.getInstance()
					.getRecentPath();
		}
		// Names from the rule are used only when there are at least two of them; an empty list or
		// a single name falls back to the built-in list.
		String[] names = getValidSpaceNamesFromRule();
		validRoomNames = (names.length > 1) ? names : HARD_CODED_VALID_ROOM_NAMES;
		// initTableData must run before the custom panel is built, because the warning labels read
		// the counters it fills and the space editor reads validRoomNames.
		initTableData();
		initialize();
		setSize(800, 600);
	}

	/**
	 * Scans the checking plugin's models for a constraint model whose name contains the export's
	 * keyword, ignoring case, and returns the first rule in it whose class name ends with the
	 * agreed-list suffix. Returns null when no model or rule matches; both the constructor and
	 * getCustomComponent call it.
	 */
	private static Constraint findRoomNameRule() {
		Vector models = CheckingPlugin.getInstance().getModels();
		for (Iterator iter = models.iterator(); iter.hasNext();) {
			Model model = (Model) iter.next();
			if (model instanceof ConstraintModel) {
				ConstraintModel cset = (ConstraintModel) model;
				String name = cset.getName();
				if (name != null && name.toLowerCase().indexOf("esmart") >= 0) {
					for (Enumeration rules = model.getEntities(Constraint.class); rules.hasMoreElements();) {
						Constraint rule = (Constraint) rules.nextElement();
						final String ruleClassName = rule.getClass().getName();
						// Matching is by class-name suffix, so any rule class ending in that text
						// qualifies whatever its package.
						if ( ruleClassName.endsWith("SpaceTypesFromAgreedListConstraint")) {
							return rule;
						}
					}
				}
			}
		}
		return null;
	}

	/**
	 * Reads column 1 of the rule's "spaceTypeList" table parameter row by row, trimming each name
	 * and skipping null cells. Returns an empty array when no rule is found.
	 */
	private static String[] getValidSpaceNamesFromRule() {
		Constraint rule = findRoomNameRule();
		ArrayList spaceNames = new ArrayList();
		if (rule != null) {
			TableParameter tp = (TableParameter)rule.getControlParameter("spaceTypeList");
			DefaultTableParameterModel tm = tp.getTableModel();
			int rowCount = tm.getRowCount();
			for (int i = 0; i < rowCount; ++i) {
				String name = (String)tm.getValueAt(i, 1);
				if (name != null) {
					spaceNames.add(name.trim());
				}
			}
		}
		return (String[])spaceNames.toArray(new String[spaceNames.size()]);
	}

	/**
	 * Stacks the controls vertically in a GridBagLayout, one row per control. The folder field and
	 * the Browse button share a row, and the two tables span both columns. Warning rows are
	 * appended only for the problems that apply, each in its own new row below the tables.
	 */
	protected JComponent getCustomComponent() {
		JPanel panel = new JPanel(new GridBagLayout());
		JScrollPane floorScrollPane = Ui.createScrollPane(getFloorTable());
		floorScrollPane.setBorder(BorderFactory.createTitledBorder("Floors"));
		JScrollPane spaceScrollPane = Ui.createScrollPane(getSpaceTable());
		spaceScrollPane.setBorder(BorderFactory.createTitledBorder("Spaces"));

		GridBagConstraints gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.BOTH;
		gbc.gridy = 0;
		gbc.gridx = 0;
		gbc.weightx = 1.0;
		gbc.gridwidth = 1;
		gbc.insets = new Insets(5, 0, 0, 0);
		gbc.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel("Target Folder for TXT and DXF Files"), gbc);
		++gbc.gridy;
		// fill is BOTH from the start, so the text field stretches across its cell; the button's
		// weightx of 0 leaves all extra width to the field.
		panel.add(getFolderField(), gbc);
		++gbc.gridx;
		gbc.anchor = GridBagConstraints.EAST;
		gbc.insets = new Insets(5, 5, 0, 0);
		gbc.weightx = 0.0;
		panel.add(getBrowseButton(), gbc);

		gbc.insets = new Insets(5, 0, 0, 0);
		gbc.gridx = 0;
		++gbc.gridy;
		gbc.weightx = 1.0;
		gbc.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel("Building ID"), gbc);
		++gbc.gridy;
		panel.add(getBuildingIdField(), gbc);
		++gbc.gridy;
		gbc.weighty = 1.0;
		// The tables span both grid columns so they run under the Browse button as well.
		gbc.gridwidth = 2;
		gbc.fill = GridBagConstraints.BOTH;
		panel.add(floorScrollPane, gbc);
		++gbc.gridy;
		// The space table gets weight 2 against the floor table's 1, so it takes two thirds of the
		// extra height.
		gbc.weighty = 2.0;
		panel.add(spaceScrollPane, gbc);
		gbc.weighty = 0.0;

		// If the space data contains invalid codes, inform the user about
		// this. These cells in the table are highlighted as red.
		Constraint rule = findRoomNameRule();
		// wrongDataCount counts missing type, category, BOMA code and room name values, one per
		// cell, as found by initTableData.
		if (this.wrongDataCount > 0) {
			++gbc.gridy;
			JLabel warningLabel = new JLabel("Invalid space data in "
					+ wrongDataCount
					+ " cells. Invalid data is marked as red.");
			warningLabel.setIcon(IssueSeverity.MAJOR.getIcon());
			panel.add(warningLabel, gbc);
		}
		
		// If the agreed space names rule has not been checked, inform the user
		// about this.
		if (rule == null || !rule.isChecked()) {
			++gbc.gridy;
			JLabel warningLabel = new JLabel(
					"Please run Precheck for eSMART rule set before exporting data.");
			warningLabel.setIcon(IssueSeverity.NORMAL.getIcon());
			panel.add(warningLabel, gbc);
		}

		if (this.wrongRoomNameCount > 0) {
			++gbc.gridy;
			JLabel warningLabel = new JLabel(
					"Room names of "
							+ this.wrongRoomNameCount
							+ " spaces auto-corrected. Corrected data is marked as blue.");
			warningLabel.setIcon(IssueSeverity.MINOR.getIcon());
			panel.add(warningLabel, gbc);
		}
		// Every Building Common or Floor Common space is counted here, whatever agency code it had
		// before.
		if (this.wrongAgencyCodeCount > 0) {
			++gbc.gridy;
			JLabel warningLabel = new JLabel(
					"Agency code of "
							+ this.wrongAgencyCodeCount
							+ " Building Common or Floor Common spaces changed to 'BLDG'.");
			warningLabel.setIcon(IssueSeverity.MINOR.getIcon());
			panel.add(warningLabel, gbc);
		}
		return panel;
	}

	private JTextField getFolderField() {
		if (folderField == null) {
			folderField = new JTextField();
			// An empty field is shown when the remembered folder no longer exists, so okPressed
			// will then reject it unless the user picks one.
			if (lastFolder != null && lastFolder.exists()) {
				folderField.setText(lastFolder.getAbsolutePath());
			}
		}
		return folderField;
	}

	private JTextField getBuildingIdField() {
		if (buildingIdField == null) {
			buildingIdField = new JTextField("AZ1234");
		}
		return buildingIdField;
	}

	private SafTable getFloorTable() {
		if (floorTable == null) {
			floorTable = new SafTable(floorTableModel);
			// The combo box is editable, so a floor ID outside the list can still be typed in.
			JComboBox cb = new JComboBox(VALID_FLOOR_IDS);
			cb.setEditable(true);
			DefaultCellEditor editor = new DefaultCellEditor(cb);
			// Registered for String, which in this model is only the Floor ID column; the Exported
			// column reports Boolean and gets the table's standard check-box handling.
			floorTable.setDefaultEditor(String.class, editor);
			floorTable.setDefaultRenderer(Entity.class, new EntityCellRenderer());
		}
		return floorTable;
	}

	private SafTable getSpaceTable() {
		if (spaceTable == null) {
			spaceTable = new SafTable(spaceTableModel);
			// The single highlighter asks each renderer whether its cell needs a warning colour,
			// and otherwise falls back to the alternating row colours.
			spaceTable
					.setHighlighters(new Highlighter[] { new InvalidCellHighlighter() });
			JComboBox cbcat = new JComboBox(VALID_SPACE_CATEGORIES);
			cbcat.setEditable(true);
			JComboBox cbname = new JComboBox(this.validRoomNames);
			cbname.setEditable(true);
			
			// Column classes in SpaceTableModel act as keys for choosing editors and renderers.
			// The cells themselves hold Strings, so STARSpaceCategory here selects the Space
			// Category column only.
			spaceTable.setDefaultEditor(STARSpaceCategory.class, new DefaultCellEditor(cbcat));
			
			// SSpace is the class reported by the Room Name column, which gives that column its
			// own editor and renderer apart from the other String columns.
			spaceTable.setDefaultEditor(SSpace.class, new DefaultCellEditor(cbname));
			
			spaceTable.setDefaultRenderer(Entity.class, new EntityCellRenderer());
			
			// String covers the Space Id and Agency Code columns; an empty value or "NNN" is
			// painted red.
			spaceTable.setDefaultRenderer(String.class, new InvalidCellRenderer("NNN"));
			
			spaceTable.setDefaultRenderer(STARSpaceType.class, new InvalidCellRenderer("NNN"));
			
			// Category and BOMA code columns use "00" as the marker for a missing value, as set in
			// initTableData.
			spaceTable.setDefaultRenderer(STARSpaceCategory.class, new InvalidCellRenderer("00"));
			
			spaceTable.setDefaultRenderer(ANSIBOMACategory.class, new InvalidCellRenderer("00"));
			
			spaceTable.setDefaultRenderer(SSpace.class, new CorrectedCellRenderer());
		}
		return spaceTable;
	}

	/**
	 * Works only because DefaultTableCellRenderer returns itself as the component, so the
	 * component handed in is the renderer that just set its flag.
	 */
	private static class InvalidCellHighlighter extends
			AlternateColorHighlighter {

		public Component highlight(Component component,
				ComponentAdapter componentAdapter) {
			if (component instanceof CellHighlighterRenderer) {
				CellHighlighterRenderer invalidCellRenderer = (CellHighlighterRenderer) component;
				// A highlighted cell keeps its warning colour and skips the alternating row
				// background.
				if (invalidCellRenderer.isHighlighted()) {
					component.setBackground(invalidCellRenderer
							.getBackgroundColor());
					return component;
				}
			}
			return super.highlight(component, componentAdapter);
		}
	}

	/**
	 * Paints the Room Name cell blue when the shown name differs from the space's own name after
	 * upper-casing. A user edit that changes the name therefore also shows blue, while a space
	 * with no name at all always does.
	 */
	private static class CorrectedCellRenderer extends DefaultTableCellRenderer
			implements CellHighlighterRenderer {

		private static final Color BLUE = new Color(100, 100, 255);
		private static final long serialVersionUID = 1L;
		private boolean isCorrected = false;

		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int column) {
			// Looks up the space of the same row so the cell can be compared with the model name
			// and not with the table's previous value.
			SSpace space = (SSpace) table.getValueAt(row, SpaceTableModel.SPACE_COLUMN);
			String name = space.name.getStringValue();
			// The flag is per renderer instance and is overwritten for each cell, so it is only
			// meaningful for the cell just rendered, when the highlighter reads it straight away.
			this.isCorrected = (name == null || !name.toUpperCase().equals(value));
			return super.getTableCellRendererComponent(table, value, isSelected,
					hasFocus, row, column);
		}

		public Color getBackgroundColor() {
			return BLUE;
		}

		public boolean isHighlighted() {
			return this.isCorrected;
		}
	}

	/**
	 * Paints a cell red when its value is the empty string or equals the given marker; a null
	 * value is not treated as invalid.
	 */
	private static class InvalidCellRenderer extends DefaultTableCellRenderer
			implements CellHighlighterRenderer {

		private static final Color RED = new Color(255, 100, 100);
		private static final long serialVersionUID = 1L;
		private final String invalid;
		private boolean isInvalid = false;

		private InvalidCellRenderer(String invalid) {
			this.invalid = invalid;
		}

		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int column) {
			this.isInvalid = ("".equals(value) || this.invalid.equals(value));
			return super.getTableCellRendererComponent(table, value, isSelected,
					hasFocus, row, column);
		}

		public Color getBackgroundColor() {
			return RED;
		}

		public boolean isHighlighted() {
			return isInvalid;
		}
	}

	/**
	 * The listener changes both the static lastFolder and the folder field, so the choice is also
	 * remembered for later dialogs.
	 */
	public JButton getBrowseButton() {
		if (browseButton == null) {
			browseButton = new JButton("Browse...");
			browseButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// When lastFolder is null, JFileChooser opens in the user's default directory.
					JFileChooser chooser = new JFileChooser(lastFolder);
					chooser.setDialogTitle("Select Folder for eSMART Files");
					chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
					int option = chooser.showDialog(
							ESMARTReportSettingDialog.this, "Select");
					if (option == JFileChooser.APPROVE_OPTION) {
						lastFolder = chooser.getSelectedFile();
						getFolderField()
								.setText(lastFolder.getAbsolutePath());
					}
				}
			});
		}
		return browseButton;
	}

	/**
	 * Defaults to the storey number plus one, padded to two digits, then lets keywords in the
	 * lower-cased display name override it. The checks run in order and the first match wins; for
	 * example "Penthouse Roof" gives "P1", and number 0 with the name "Level 1" gives "1" padded
	 * to "01".
	 */
	private static String guessFloorId(SBuildingStorey floor) {
		int number = floor.number.getIntValue();
		String floorId = Integer.toString(number + 1);
		final String displayName = floor.getDisplayName().toLowerCase();
		if (displayName.indexOf("pent") != -1) {
			floorId = "P1";
		} else if (displayName.indexOf("ground") != -1) {
			floorId = "G1";
		} else if (displayName.indexOf("park") != -1) {
			floorId = "K1";
		} else if (displayName.indexOf("mezz") != -1) {
			floorId = "M1";
		} else if (displayName.indexOf("roof") != -1) {
			floorId = "RA";
		} else if (displayName.indexOf("subbasem") != -1) {
			floorId = "SB";
		} else if (displayName.indexOf("basem") != -1) {
			floorId = "B1";
		} else if (floorId.length() < 2) {
			floorId = "0" + floorId;
		}
		return floorId;
	}

	/**
	 * Returns true as soon as one prefix matches, and false for an empty prefix array.
	 */
	private static boolean startsWith(String string, String[] prefixes) {
		for (int i = 0; i < prefixes.length; ++i) {
			if (string.startsWith(prefixes[i])) {
				return true;
			}
		}
		return false;
	}

	private static int min(int a, int b, int c) {
		if (b < a) {
			a = b;
		}
		if (c < a) {
			a = c;
		}
		return a;
	}

	/**
	 * Computes Levenshtein distance between two strings.
	 * 
	 * @param s
	 *          A string
	 * @param t
	 *          A string
	 * @return The Levenshtein distance
	 */
	public static int getLevenshteinDistance(String s, String t) {
		int n = s.length();
		int m = t.length();
		if (n == 0) {
			return m;
		}
		if (m == 0) {
			return n;
		}
		// d[i][j] holds the edit distance between the first i characters of s and the first j of
		// t; row 0 and column 0 are the costs of inserting or deleting everything.
		int[][] d = new int[n + 1][m + 1];
		int i, j;
		for (i = 0; i <= n; ++i) {
			d[i][0] = i;
		}
		for (j = 0; j <= m; ++j) {
			d[0][j] = j;
		}
		for (i = 1; i <= n; ++i) {
			char s_i = s.charAt(i - 1);
			for (j = 1; j <= m; ++j) {
				char t_j = t.charAt(j - 1);
				int cost;
				if (s_i == t_j) {
					cost = 0;
				} else {
					cost = 1;
				}
				// Takes the cheapest of deletion, insertion, and substitution or match; for
				// example "CORR" against "CORR." ends with d[4][5] = 1, one insertion.
				d[i][j] = min(d[i - 1][j] + 1, d[i][j - 1] + 1, d[i - 1][j - 1]
						+ cost);
			}
		}
		return d[n][m];
	}

	/**
	 * Returns the entry of values with the smallest edit distance to string; on ties the earlier
	 * entry wins, and an empty array returns string itself. For example "OFICE" becomes "OFFICE"
	 * at distance 1.
	 */
	public static String getBestMatching(String string, String[] values) {
		float bestDist = Float.MAX_VALUE;
		String best = string;
		for (int i = 0; i < values.length; ++i) {
			float dist = getLevenshteinDistance(string, values[i]);
			if (dist < bestDist) {
				bestDist = dist;
				best = values[i];
			}
			// An exact match cannot be beaten, so the scan stops there.
			if (bestDist == 0) {
				break;
			}
		}
		return best;
	}

	/**
	 * Fills the floor table with one row per storey and the space table with one row per accepted
	 * space. It replaces missing values with markers and fuzzy-corrects room names, counting each
	 * kind of problem for the warning labels.
	 */
	private void initTableData() {
		SBuildingStorey[] storeys = BomaPlugin.getStoreys();
		Arrays.sort(storeys, SBuildingStorey.STOREY_COMPARATOR);
		for (int i = 0; i < storeys.length; ++i) {
			SBuildingStorey floor = storeys[i];
			// A storey that contains no spaces starts with Exported unchecked; all others start
			// checked.
			boolean unchecked = floor.getRelated(SContains.class, true, SSpace.class)
					.isEmpty();
			Vector row = new Vector(floorTableModel.getColumnCount());
			row.add(floor);
			row.add(guessFloorId(floor));
			row.add(unchecked ? Boolean.FALSE : Boolean.TRUE);
			floorTableModel.addRow(row);
		}
		
		// The filter leaves out space groups, so only single spaces become rows.
		SSpace[] spaces = (SSpace[]) BomaPlugin.getInstances(SSpace.class,
				new SpaceGroupFilter());
		Arrays.sort(spaces, new SpaceComparator());
		for (int i = 0; i < spaces.length; ++i) {
			SSpace space = spaces[i];
			
			// Looks up the containing storey in the reverse direction; with none, the row's floor
			// is null, so the space is never written to the TXT file or to any DXF drawing.
			SortedSet floors = space.getRelated(SContains.class, false, SBuildingStorey.class);
			SBuildingStorey floor = floors.isEmpty() ? null
					: (SBuildingStorey) floors.first();
			String name = space.name.getStringValue();
			String number = space.spaceNumber.getStringValue();
			STARSpaceType starSpaceType = BOMAUtils.getSTARSpaceType(space);
			STARSpaceCategory starSpaceCat = BOMAUtils
					.getSTARSpaceCategory(space);
			ANSIBOMACategory bomaCat = BOMAUtils.getBOMACategory(space);
			String ooc = BOMAUtils.getOccupantOrganizationCode(space);
			String Space_Id;
			// A missing space number becomes "NNN", which shows red but is not added to
			// wrongDataCount.
			if (number == null) {
				Space_Id = "NNN";
			} else {
				Space_Id = number.trim();
			}
			String Agency_Code = ooc;
			// Building Common and Floor Common spaces always export "BLDG" in place of the
			// occupant organization code.
			if (bomaCat == ANSIBOMACategory.BUILDING_COMMON
					|| bomaCat == ANSIBOMACategory.FLOOR_COMMON) {
				++wrongAgencyCodeCount;
				Agency_Code = "BLDG";
			}
			String Space_Type;
			if (starSpaceType == null) {
				Space_Type = "NNN";
				++wrongDataCount;
			} else {
				Space_Type = starSpaceType.toString();
			}
			String Space_Category;
			if (starSpaceCat == null) {
				Space_Category = "00";
				++wrongDataCount;
			} else {
				Space_Category = starSpaceCat.getNumber();
			}
			String Ansi_Boma_Code;
			if (bomaCat == null) {
				Ansi_Boma_Code = "00";
				++wrongDataCount;
			} else {
				Ansi_Boma_Code = bomaCat.getNumber();
			}
			String Room_Name;
			if (name == null) {
				Room_Name = "";
				++wrongDataCount;
			} else {
				Room_Name = name.trim().toUpperCase();
			}
			
			// Empty names skip matching and stay empty; any other name is replaced by the closest
			// allowed name.
			String Room_Name_Fixed = Room_Name.length() == 0 ? Room_Name
					: getBestMatching(Room_Name, validRoomNames);
			// When the closest entry is one of the wildcard names "STAIR *" or "ROOF *", the
			// upper-cased model name is kept unchanged and not counted as corrected.
			if ("STAIR *".equals(Room_Name_Fixed)
					|| "ROOF *".equals(Room_Name_Fixed)) {
				Room_Name_Fixed = Room_Name;
			}
			// The count compares against the trimmed, upper-cased name, so a change of case or
			// surrounding blanks alone is not counted.
			if (!Room_Name.equals(Room_Name_Fixed)) {
				++wrongRoomNameCount;
			}
			Vector row = new Vector(spaceTableModel.getColumnCount());
			row.add(floor);
			row.add(space);
			row.add(Space_Id);
			row.add(Agency_Code);
			row.add(Space_Type);
			row.add(Space_Category);
			row.add(Ansi_Boma_Code);
			row.add(Room_Name_Fixed);
			spaceTableModel.addRow(row);
		}
	}

	/**
	 * Exports only when the folder exists and then reports the status of every file in one
	 * message. A missing folder shows an error and returns early, so super.okPressed is skipped.
	 */
	protected void okPressed() {
		File folder = new File(getFolderField().getText());

		if (folder.exists()) {
			String buildingId = getBuildingIdField().getText();
			File txtFile = new File(folder, "eSMART_" + buildingId + ".txt");
			StringBuffer messages = new StringBuffer(folder.getAbsolutePath())
					.append(":\n");
			// The TXT file is written before the DXF files; each appends its own " - name OK" or
			// error line to the same message buffer.
			exportTableData(txtFile, messages);
			exportDXFData(folder, messages);
			JOptionPane.showMessageDialog(ESMARTReportSettingDialog.this, messages
					.toString(), "Writing eSMART Files Ready",
					JOptionPane.INFORMATION_MESSAGE);
		} else {
			StringBuffer messages = new StringBuffer();
			messages.append("Folder ");
			messages.append(folder.getAbsolutePath());
			messages.append(" doesn't exists.");
			JOptionPane.showMessageDialog(ESMARTReportSettingDialog.this, messages
					.toString(), "Writing eSMART Files Failed",
					JOptionPane.ERROR_MESSAGE);
			return;
		}
		super.okPressed();
	}

	/**
	 * Writes a header line and then one line per space whose floor is checked for export, taking
	 * every value from the table models so that user edits are included. An IOException is
	 * reported in messages and the writer is closed.
	 */
	private void exportTableData(File file, StringBuffer messages) {
		messages.append(" - ").append(file.getName());
		FileWriter fw = null;
		try {
			int floorCount = floorTableModel.getRowCount();
			HashMap floorMap = new HashMap();
			// Builds the map from each exported storey to its possibly edited floor ID; unchecked
			// floors stay out of the map and so filter out their spaces below.
			for (int i = 0; i < floorCount; ++i) {
				Object isExported = floorTableModel.getValueAt(i,
						FloorTableModel.EXPORTED_COLUMN);
				if (Boolean.TRUE.equals(isExported)) {
					Object floor = floorTableModel.getValueAt(i,
							FloorTableModel.FLOOR_COLUMN);
					Object id = floorTableModel.getValueAt(i,
							FloorTableModel.ID_COLUMN);
					floorMap.put(floor, id);
				}
			}
			StringBuffer buff = new StringBuffer();
			buff.append("Building_Id").append(",");
			buff.append("Floor_Id").append(",");
			buff.append("Space_Id").append(",");
			buff.append("Agency_Code").append(",");
			buff.append("Space_Type").append(",");
			buff.append("Space_Category").append(",");
			buff.append("Ansi_Boma_Code").append(",");
			buff.append("Room_Name");
			buff.append("\n");
			fw = new FileWriter(file);
			fw.write(buff.toString());

			// The building ID is read again here, so every line carries the same text that was
			// used in the file name.
			Object Building_Id = getBuildingIdField().getText();
			int rowCount = spaceTableModel.getRowCount();
			for (int i = 0; i < rowCount; ++i) {
				buff.setLength(0);
				SBuildingStorey floor = (SBuildingStorey) spaceTableModel
						.getValueAt(i, SpaceTableModel.FLOOR_COLUMN);
				// Spaces with no storey, or on a floor not checked for export, are skipped.
				if (floor != null && floorMap.get(floor) != null) {
					String Floor_Id = (String) floorMap.get(floor);
					String Space_Id = (String) spaceTableModel.getValueAt(i,
							SpaceTableModel.ID_COLUMN);
					String Agency_Code = (String) spaceTableModel.getValueAt(
							i, SpaceTableModel.AGENCY_CODE_COLUMN);
					String Space_Type = (String) spaceTableModel.getValueAt(i,
							SpaceTableModel.TYPE_COLUMN);
					String Space_Category = (String) spaceTableModel
							.getValueAt(i, SpaceTableModel.CATEGORY_COLUMN);
					String Ansi_Boma_Code = (String) spaceTableModel
							.getValueAt(i, SpaceTableModel.ANSI_BOMA_CODE_COLUMN);
					String Room_Name = (String) spaceTableModel.getValueAt(i,
							SpaceTableModel.ROOM_NAME_COLUMN);

					// Shortens space numbers that appear to carry a floor prefix: a 4-character
					// number starting with a digit loses its first character ("2105" becomes
					// "105"). A longer number starting with any floor ID loses two ("B1105"
					// becomes "105", and "12345" also matches the numeric ID "12" and becomes
					// "345").
					if (Space_Id.length() == 4
							&& Character.isDigit(Space_Id.charAt(0))) {
						Space_Id = Space_Id.substring(1);
					} else if (Space_Id.length() > 3
							&& startsWith(Space_Id, VALID_FLOOR_IDS)) {
						Space_Id = Space_Id.substring(2);
					}

					// Each value is written inside double quotes exactly as it stands in the
					// table.
					buff.append("\"").append(Building_Id).append("\",");
					buff.append("\"").append(Floor_Id).append("\",");
					buff.append("\"").append(Space_Id).append("\",");
					buff.append("\"").append(Agency_Code).append("\",");
					buff.append("\"").append(Space_Type).append("\",");
					buff.append("\"").append(Space_Category).append("\",");
					buff.append("\"").append(Ansi_Boma_Code).append("\",");
					buff.append("\"").append(Room_Name).append("\"");
					buff.append("\n");
					fw.write(buff.toString());
				}
			}
			fw.flush();
			fw.close();
			messages.append(" OK");
		} catch (IOException e) {
			// The exception message goes into the summary shown to the user, in place of " OK".
			messages.append(" ").append(e.getMessage());
			e.printStackTrace();
			try {
				if (fw != null) fw.close();
			} catch (IOException e2) {
				e2.printStackTrace();
			}
		}
		messages.append("\n");
	}

	/**
	 * Writes one DXF file per floor checked for export, using the floor IDs as edited in the floor
	 * table.
	 */
	private void exportDXFData(File folder, StringBuffer messages) {
		int floorCount = floorTableModel.getRowCount();
		// Uses the field directly; it already exists here because okPressed has called
		// getBuildingIdField before this method.
		String buildingId = buildingIdField.getText();
		for (int i = 0; i < floorCount; ++i) {
			Object isExported = floorTableModel.getValueAt(i,
					FloorTableModel.EXPORTED_COLUMN);
			if (Boolean.TRUE.equals(isExported)) {
				SBuildingStorey floor = (SBuildingStorey) floorTableModel
						.getValueAt(i, FloorTableModel.FLOOR_COLUMN);
				String floorId = (String) floorTableModel.getValueAt(i,
						FloorTableModel.ID_COLUMN);
				exportDXFData(folder, floor, buildingId, floorId, messages);
			}
		}
	}

	/**
	 * Draws the storey's gross area and the BOMA area of each of its spaces, labelled with the
	 * space number, into a file named from the building and floor IDs. For example "AZ1234" and
	 * "01" give a name ending in "_AZ1234_01.dxf".
	 */
	private void exportDXFData(File folder, SBuildingStorey floor,
			String buildingId, String floorId, StringBuffer messages) {
		// Coordinates are written in decimal inches and areas in square feet.
		DxfReporter dxfReporter = new DxfReporter(LengthUnitType.DECIMAL_INCHES,
				AreaUnitType.SQUARE_FEET);
		File file = new File(folder, "eSMART_" + buildingId + "_" + floorId
				+ ".dxf");
		messages.append(" - ").append(file.getName());
		ArrayList areas = new ArrayList();
		ArrayList labels = new ArrayList();
		int rowCount = spaceTableModel.getRowCount();
		for (int i = 0; i < rowCount; ++i) {
			// Compares by identity, so a space row matches only when it holds the very same storey
			// object as the floor table row.
			if (floor == spaceTableModel
					.getValueAt(i, SpaceTableModel.FLOOR_COLUMN)) {
				SSpace space = (SSpace) spaceTableModel.getValueAt(i,
						SpaceTableModel.SPACE_COLUMN);
				areas.add(BOMAUtils.getBOMAArea(space));
				labels.add(space.spaceNumber.getStringValue());
			}
		}
		try {
			// PrintStream does not throw on write errors, so failures are detected through
			// checkError after close.
			PrintStream stream = new PrintStream(new FileOutputStream(file));
			Area grossArea = BOMAUtils.getGrossArea(floor);
			dxfReporter.printHeader(stream);
			// An empty gross area gets no layer, and a floor without spaces gets no space layer;
			// header and footer are always written.
			if (!grossArea.isEmpty()) {
				dxfReporter.printArea(stream, grossArea, "GrossArea", DxfReporter.green);
			}
			if (!areas.isEmpty()) {
				dxfReporter.printAreas(stream, areas, labels, "Spaces", DxfReporter.red);
			}
			dxfReporter.printFooter(stream);
			stream.close();
			if (stream.checkError()) {
				throw new IOException("writing " + file.getName() + " failed");
			}
			messages.append(" OK\n");
		} catch (Exception e) {
			// Any exception, including the one raised from checkError, is reported as this file's
			// line in the summary, and the remaining floors are still written.
			messages.append(" Error: ").append(e.getMessage()).append("\n");
			e.printStackTrace();
		}
	}

	/**
	 * Accepts only SSpace entities that are not space groups, or whose group type is
	 * NOT_SPACE_GROUP; every other entity is rejected.
	 */
	private static class SpaceGroupFilter implements EntityFilterInterface {
		private static final long serialVersionUID = 1L;

		public boolean accept(Entity entity) {
			if (entity instanceof SSpace) {
				SSpace space = (SSpace) entity;
				if (space.isSpaceGroup()
						&& space.spaceGroupType.getValue() != SpaceGroupTypes.NOT_SPACE_GROUP) {
					return false;
				}
				return true;
			}
			return false;
		}
	}

	/**
	 * Three columns: the storey entity, its floor ID, and whether it is exported; only the last
	 * two can be edited.
	 */
	private static class FloorTableModel extends DefaultTableModel {
		private static final long serialVersionUID = 1L;

		private static final int FLOOR_COLUMN = 0;
		private static final int ID_COLUMN = 1;
		private static final int EXPORTED_COLUMN = 2;

		private static final int N_COLUMNS = 3;

		public int getColumnCount() {
			return N_COLUMNS;
		}

		/**
		 * Boolean for the Exported column makes the table show and edit it as a check box.
		 */
		public Class getColumnClass(int column) {
			Class clazz = Object.class;

			switch (column) {
			case FloorTableModel.FLOOR_COLUMN: {
				clazz = Entity.class;
				break;
			}

			case FloorTableModel.ID_COLUMN: {
				clazz = String.class;
				break;
			}

			case FloorTableModel.EXPORTED_COLUMN: {
				clazz = Boolean.class;
				break;
			}

			}
			return clazz;
		}

		public String getColumnName(int column) {
			String name = "";
			switch (column) {
			case FloorTableModel.FLOOR_COLUMN: {
				name = "Floor";
				break;
			}

			case FloorTableModel.ID_COLUMN: {
				name = "Floor ID";
				break;
			}

			case FloorTableModel.EXPORTED_COLUMN: {
				name = "Exported";
				break;
			}

			}
			return name;
		}

		public boolean isCellEditable(int row, int column) {
			if (column == FloorTableModel.ID_COLUMN
					|| column == FloorTableModel.EXPORTED_COLUMN) {
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * Eight columns per space, in the order that initTableData adds cells and exportTableData
	 * reads them back; the column indexes must stay in step with both.
	 */
	private static class SpaceTableModel extends DefaultTableModel {
		private static final long serialVersionUID = 1L;

		private static final int FLOOR_COLUMN = 0;
		private static final int SPACE_COLUMN = 1;
		private static final int ID_COLUMN = 2;
		private static final int AGENCY_CODE_COLUMN = 3;
		private static final int TYPE_COLUMN = 4;
		private static final int CATEGORY_COLUMN = 5;
		private static final int ANSI_BOMA_CODE_COLUMN = 6;
		private static final int ROOM_NAME_COLUMN = 7;

		private static final int N_COLUMNS = 8;

		public int getColumnCount() {
			return N_COLUMNS;
		}

		/**
		 * Most cells hold Strings, but several columns report other classes only so that the table
		 * chooses a column-specific editor and renderer for them.
		 */
		public Class getColumnClass(int column) {
			Class clazz = Object.class;
			
			switch (column) {
			case SpaceTableModel.FLOOR_COLUMN:
			case SpaceTableModel.SPACE_COLUMN: {
				clazz = Entity.class;
				break;
			}

			case SpaceTableModel.ID_COLUMN: {
				clazz = String.class;
				break;
			}

			case SpaceTableModel.AGENCY_CODE_COLUMN: {
				clazz = String.class;
				break;
			}

			case SpaceTableModel.TYPE_COLUMN: {
				clazz = STARSpaceType.class;
				break;
			}

			case SpaceTableModel.CATEGORY_COLUMN: {
				clazz = STARSpaceCategory.class;
				break;
			}

			case SpaceTableModel.ANSI_BOMA_CODE_COLUMN: {
				clazz = ANSIBOMACategory.class;
				break;
			}

			case SpaceTableModel.ROOM_NAME_COLUMN: {
				clazz = SSpace.class;
				break;
			}

			}
			return clazz;
		}

		public String getColumnName(int column) {
			String name = "";
			switch (column) {
			case SpaceTableModel.FLOOR_COLUMN: {
				name = "Floor";
				break;
			}

			case SpaceTableModel.SPACE_COLUMN: {
				name = "Space";
				break;
			}

			case SpaceTableModel.ID_COLUMN: {
				name = "Space Id";
				break;
			}

			case SpaceTableModel.AGENCY_CODE_COLUMN: {
				name = "Agency Code";
				break;
			}

			case SpaceTableModel.TYPE_COLUMN: {
				name = "Space Type";
				break;
			}

			case SpaceTableModel.CATEGORY_COLUMN: {
				name = "Space Category";
				break;
			}

			case SpaceTableModel.ANSI_BOMA_CODE_COLUMN: {
				name = "Ansi Boma Code";
				break;
			}

			case SpaceTableModel.ROOM_NAME_COLUMN: {
				name = "Room Name";
				break;
			}

			}
			return name;
		}

		/**
		 * Only the category and room name cells are editable; the other codes can be changed only
		 * in the model itself.
		 */
		public boolean isCellEditable(int row, int column) {
			if (column == SpaceTableModel.CATEGORY_COLUMN
					|| column == SpaceTableModel.ROOM_NAME_COLUMN) {
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * Links the renderers to InvalidCellHighlighter: a renderer reports whether the cell it last
	 * rendered needs a warning colour, and which colour to use.
	 */
	private interface CellHighlighterRenderer {
		public boolean isHighlighted();

		public Color getBackgroundColor();
	}

}
