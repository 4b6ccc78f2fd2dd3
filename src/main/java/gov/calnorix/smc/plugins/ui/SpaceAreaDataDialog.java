/*
 * Shows a dialog with a table of every space that is not a space group, sorted by storey number,
 * then space number, then name. Each row holds floor, identifiers, BOMA and STAR categories,
 * occupant fields and five area columns. An area is filled only when the space's BOMA category is
 * allowed for that column. Each call to getDataTable builds a new table, first when the
 * constructor lays out the content pane and again on updateDataTable, which swaps the fresh table
 * into the scroll pane. The toolbar's export action reads whatever table the dialog holds at that
 * moment. Close hides the dialog and clears that reference, so updateDataTable supplies a new
 * table when the dialog is used again.
 */
package gov.calnorix.smc.plugins.ui;

import com.solibri.sae.redox.Entity;
import com.solibri.sae.solibri.construction.SBuildingStorey;
import com.solibri.sae.solibri.construction.SSpace;
import com.solibri.sae.solibri.construction.util.ConstructionUtils;
import com.solibri.saf.core.Application;
import com.solibri.saf.core.ui.SafTable;
import com.solibri.saf.plugins.externaldataplugin.ExternalDataPlugin;
import com.solibri.saf.plugins.unitsettingplugin.AreaFormat;
import com.solibri.saf.plugins.unitsettingplugin.UnitSettingPlugin;

import gov.calnorix.smc.plugins.ANSIBOMACategory;
import gov.calnorix.smc.plugins.BOMAUtils;
import gov.calnorix.smc.plugins.BomaPlugin;
import gov.calnorix.smc.plugins.views.BomaView;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

public class SpaceAreaDataDialog extends JDialog 
{
	private static final long serialVersionUID = 1L;
	
    /**
     * This is created as a field initializer, so it exists before initialize adds it to the
     * toolbar.
     */
    WriteSpaceAreasToExcelAction writeAction = new WriteSpaceAreasToExcelAction(this);
	
	private JPanel jContentPane = null;  //  @jve:decl-index=0:visual-constraint="19,19"
	private JScrollPane jScrollPane = null;
	private JToolBar jToolBar = null;
	private JButton closeButton = null;
	private JTable dataTable = null;	//  @jve:decl-index=0:visual-constraint=""

	/**
	 * The area columns 10 to 14 must stay contiguous and in the same order as the area arrays in
	 * getNewDataTable, which writes to column j + SPACE_NET_AREA_COLUMN. COLUMN_NUMBER must equal
	 * the number of header names.
	 */
	private final int FLOOR_COLUMN = 0;
	private final int SPACE_NUMBER_COLUMN = 1;
	private final int SPACE_NAME_COLUMN = 2;
	private final int SPACE_CATEGORY_COLUMN = 3;
	private final int GSA_STAR_SPACE_CATEGORY = 4;
	private final int GSA_STAR_SPACE_TYPE = 5;
	private final int OCCUPANT_BILLING_ID = 6;
	private final int OCCUPANT_ORGANIZATION_ABBREVIATION = 7;
	private final int OCCUPANT_ORGANIZATION_CODE = 8;
	private final int OCCUPANT_ORGANIZATION_NAME = 9;
	private final int SPACE_NET_AREA_COLUMN = 10;
	private final int SPACE_USABLE_AREA_COLUMN = 11;
	private final int SPACE_RENTABLE_AREA_COLUMN = 12;
	private final int SPACE_NON_ASSIGNABLE_AREA_COLUMN = 13;
	private final int SPACE_OFFICE_RENTABLE_AREA_COLUMN = 14;
	private final int COLUMN_NUMBER = 15;
	private final String[] columnNames = {
			"Floor",
			"Space Number",
			"Space Name",
			"ANSI/BOMA Space Category",
			"GSA STAR Space Category",
			"GSA STAR Space Type",
			"Occupant Billing ID",
			"Occupant Organization Abbreviation",
			"Occupant Organization Code",
			"Occupant Organization Name",
			"GSA BIM Area",
			"Usable Area",
			"Rentable Area",
			"Non-assignable Area",
			"Office Rentable Area"
	};
	

	public SpaceAreaDataDialog(Frame owner)
	{
		super(owner);

		initialize();
	}

	private void initialize() {
		this.setTitle("Space Area Data");
		setContentPane(getJContentPane());
		pack();
	}

	/**
	 * Row 0 holds the toolbar at the top right, row 1 the scroll pane, which fills and takes all
	 * spare height because weighty is 1, and row 2 the Close button at the bottom right.
	 */
	private JPanel getJContentPane() {
		if (jContentPane == null) {
			
			GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
			gridBagConstraints2.gridx = 0;
			gridBagConstraints2.anchor = GridBagConstraints.SOUTHEAST;
			gridBagConstraints2.insets = new Insets(10, 10, 10, 10);
			gridBagConstraints2.gridy = 2;
			
			GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
			gridBagConstraints1.fill = GridBagConstraints.NONE;
			gridBagConstraints1.gridx = 0;
			gridBagConstraints1.gridy = 0;
			gridBagConstraints1.insets = new Insets(0, 10, 0, 10);
			gridBagConstraints1.anchor = GridBagConstraints.NORTHEAST;
			gridBagConstraints1.weightx = 1.0D;
			
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.fill = GridBagConstraints.BOTH;
			gridBagConstraints.weighty = 1.0;
			gridBagConstraints.gridx = 0;
			gridBagConstraints.gridy = 1;
			gridBagConstraints.insets = new Insets(0, 10, 0, 10);
			gridBagConstraints.weightx = 1.0D;
			
			jContentPane = new JPanel();
			jContentPane.setLayout(new GridBagLayout());
			jContentPane.setName("");
			jContentPane.add(getJScrollPane(), gridBagConstraints);
			jContentPane.add(getJToolBar(), gridBagConstraints1);
			jContentPane.add(getCloseButton(), gridBagConstraints2);
			
		}
		return jContentPane;
	}

	/**
	 * Creating the scroll pane builds the data table, so the report is computed while the dialog
	 * is being constructed.
	 */
	private JScrollPane getJScrollPane() {
		if (jScrollPane == null) {
			jScrollPane = new JScrollPane(getDataTable());
		}
		return jScrollPane;
	}

	private JToolBar getJToolBar() {
		if (jToolBar == null) {
			jToolBar = new JToolBar();
			jToolBar.setFloatable(false);
			jToolBar.setRollover(true);
			
			jToolBar.add(getWriteSpaceAreasToExcelAction());
		}
		return jToolBar;
	}

	private JButton getCloseButton() {
		if (closeButton == null) {
			
			closeButton = new JButton();
			closeButton.setText("Close");
			closeButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e) {
					
					// The dialog is only hidden, not disposed, so it can be shown again after
					// updateDataTable.
					setVisible(false);
					dataTable = null;
				}
			});
		}
		
		return closeButton;
	}

	
	private JTable getDataTable()
	{
		// This is not lazy: every call recomputes the whole report and replaces the field that the
		// export action reads.
		dataTable = getNewDataTable();
		return dataTable;		// Previous line triggered the report calculation.
	}
	/**
	 * Replaces the table in the scroll pane with a newly built one.
	 */
	void updateDataTable()
	{
		// Relies on jScrollPane, which the constructor has already created through
		// getJContentPane.
		jScrollPane.setViewportView(getDataTable());
	}
	/**
	 * Creates a new data table. May throw exceptions.
	 */
	private JTable getNewDataTable()
	{

		Entity[] spaces = BomaPlugin.getInstances(SSpace.class);
		
		boolean showUsableArea = true;
		// When BomaView reports no external walls and at least one space exists, the prompt is
		// shown and the usable and rentable area columns are left empty. With no spaces, no prompt
		// appears.
		if (!BomaView.getInstance().hasExtWalls())
		{
			if (spaces.length > 0)
			{
				BomaView.getInstance().showNoGrossAreasPrompt();
				showUsableArea = false;
			}
		}
		
		/*
		 * Exclude space groups.
		 */
		
		ArrayList reportSpaces = new ArrayList();
		
		for (int i = 0; i < spaces.length; i++) 
		{
			if (! ((SSpace) spaces[i]).isSpaceGroup())
				reportSpaces.add(spaces[i]);
		}
		
		SSpace[] sp = (SSpace[]) reportSpaces.toArray(new SSpace[reportSpaces.size()]);
		
		Arrays.sort(sp, new SpaceNameComparator());	//Sort by floor, number and name
		
		// Any cell not assigned below stays null and shows as empty, as happens for area columns
		// whose category does not match.
		Object[][] data = new Object[sp.length][COLUMN_NUMBER];
		
		// Each of the following arrays are indexed with the same index as corresponding area columns.
		// If an area column requires different categories, include enough array elements to all categories...
		String areaPropertyNames[] = 
		{
				"GSA BIM Area", 
				showUsableArea ? "Polygon Area" : null, 
				showUsableArea ? "Rentable Area" : null, 
				"Non-assignable Area",
				"Office Rentable Area"
		};
		
		// Entry j of this array and of areaPropertyNames both describe column
		// SPACE_NET_AREA_COLUMN + j, and a null category matches every space. For example, an
		// OFFICE_SPACE space fills columns 10, 11 and 14 but leaves 12 and 13 empty; with
		// showUsableArea false, column 11 is empty as well.
		ANSIBOMACategory categoriesToMatch[][] = 
		{
				{ null, }, 	// null indicates anyone matches.
				{ ANSIBOMACategory.OFFICE_SPACE, }, 
				{ ANSIBOMACategory.BUILDING_COMMON, ANSIBOMACategory.FLOOR_COMMON, }, 
				{ ANSIBOMACategory.VERTICAL_PENETRATION, ANSIBOMACategory.PBS_SPECIFIC, }, 
				{ ANSIBOMACategory.OFFICE_SPACE, },
		};
		
		for (int i = 0; i < sp.length; i++)
		{
			SSpace space = sp[i];
			
			data[i][FLOOR_COLUMN] 			= ConstructionUtils.getNearestStorey(space).getDisplayName();
			data[i][SPACE_NUMBER_COLUMN]	= space.spaceNumber.getValue();
			data[i][SPACE_NAME_COLUMN]		= space.name.getValue();
			ANSIBOMACategory cate = BOMAUtils.getBOMACategory(space);
			// A space with no BOMA category shows as UNDEFINED, but cate stays null for the
			// matching below, so only the GSA BIM Area column, which accepts any category, gets a
			// value.
			data[i][SPACE_CATEGORY_COLUMN] 	= cate != null ? cate.toString() : ANSIBOMACategory.UNDEFINED.toString();
			data[i][GSA_STAR_SPACE_CATEGORY]= BOMAUtils.getSTARSpaceCategory(space);
			data[i][GSA_STAR_SPACE_TYPE] 	= BOMAUtils.getSTARSpaceType(space);
			data[i][OCCUPANT_BILLING_ID] 	= BOMAUtils.getOccupantBillingId(space);
			data[i][OCCUPANT_ORGANIZATION_ABBREVIATION] = BOMAUtils.getOccupantOrganizationAbbreviation(space);
			data[i][OCCUPANT_ORGANIZATION_CODE] 		= BOMAUtils.getOccupantOrganizationCode(space);
			data[i][OCCUPANT_ORGANIZATION_NAME] 		= BOMAUtils.getOccupantOrganizationName(space);
			
			// Get areas
			for (int j=0; j < areaPropertyNames.length; j++)
			{
				boolean categoryMatches = false;
				for (int k = 0; k < categoriesToMatch[j].length; k++)
				{
					ANSIBOMACategory category = categoriesToMatch[j][k];
					// equals is called on the category from the array, never on cate, so a null
					// cate simply fails to match instead of throwing.
					if (category == null || (category.equals(cate)))
					{
						categoryMatches = true;
						break;
					}					
				}
				if (categoryMatches && areaPropertyNames[j] != null)
					data[i][j+SPACE_NET_AREA_COLUMN] = new Double(BOMAUtils.getPsetValue(space, areaPropertyNames[j]));				
			}
		}
		
		// Columns 4 to 9 fall through to the superclass and get Object.class. The area columns
		// report AreaFormat.class so that the renderer registered on the table formats them with
		// the current area unit settings.
		DefaultTableModel tm = new DefaultTableModel(data, columnNames) {
			
			private static final long serialVersionUID = 1L;

			/*
			 * Set columnClasses so that area column values are formatted as setup in Solibri
			 * (non-Javadoc)
			 * @see javax.swing.table.DefaultTableModel#getColumnClass(int)
			 */
            public Class getColumnClass(int columnIndex)
            {
                switch (columnIndex) {
                case FLOOR_COLUMN:
                case SPACE_NUMBER_COLUMN:
                case SPACE_NAME_COLUMN:
                case SPACE_CATEGORY_COLUMN:
                	return String.class;
                case SPACE_NET_AREA_COLUMN:
                case SPACE_USABLE_AREA_COLUMN:
                case SPACE_RENTABLE_AREA_COLUMN:
                case SPACE_NON_ASSIGNABLE_AREA_COLUMN:
                case SPACE_OFFICE_RENTABLE_AREA_COLUMN:
                	return AreaFormat.class;
                }
                return super.getColumnClass(columnIndex);
            }
		};
		
		JTable t = new SafTable(tm);
		
		t.setDefaultRenderer(AreaFormat.class, 
	    		new FormattedReportTableCellRenderer(UnitSettingPlugin.getInstance().getAreaFormat())); 
		
		// Each column gets its header text width plus 12 pixels of padding, while the viewport
		// width sums the widths without the padding. For example, 15 headers of 100 pixels give
		// columns of 112 pixels and a viewport 1500 pixels wide. With auto-resize off, columns
		// keep these widths and the table scrolls sideways.
		TableColumnModel cm = t.getColumnModel();
		
		Font font = t.getTableHeader().getFont();
		FontMetrics fm = t.getTableHeader().getFontMetrics(font);
		int totalWidth = 0;
		for (int i = 0; i < cm.getColumnCount(); i++) 
		{
			TableColumn column = cm.getColumn(i);
	        int w =  SwingUtilities.computeStringWidth(fm, column.getHeaderValue().toString());
	        column.setPreferredWidth(w + 12);
			totalWidth += w;
		}
		Dimension size = t.getPreferredScrollableViewportSize();
		size.width = totalWidth;
		t.setPreferredScrollableViewportSize(size);

		t.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		return t;
	}
    /**
     * Returns the <code>Action</code> that exports the space area table to Excel.
     */
    public WriteSpaceAreasToExcelAction getWriteSpaceAreasToExcelAction()
    {
        // The same instance is on the toolbar, so callers and the toolbar button trigger one
        // shared action.
        return writeAction;
    }
    /**
     * Action that exports the space area table to Excel.
     */
    private static class WriteSpaceAreasToExcelAction extends AbstractAction
    {
		private static final long serialVersionUID = 1L;
		/**
		 * Kept so that actionPerformed reads the dialog's current dataTable at click time rather
		 * than a table captured when the action was created.
		 */
		final SpaceAreaDataDialog dialog;

		/**
         * Constructor. Initialize the Action properties.
         */
        WriteSpaceAreasToExcelAction(SpaceAreaDataDialog dialog)
        {
        	this.dialog  = dialog;
            putValue(SHORT_DESCRIPTION, "Export to Excel");
            
            putValue(SMALL_ICON, new ImageIcon(SpaceAreaDataDialog.class.getResource("/gov/calnorix/smc/plugins/res/images/ExportToExcel16.gif")));
            setEnabled(true);
        }

        /*
         * (non-Javadoc)
         *
         * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
         */
        public void actionPerformed(ActionEvent arg0)
        {
        	// Exports the current table model as a single sheet named "Space Areas", with the
        	// application frame as the parent window.
        	TableModel[] tableModels = new TableModel[1];
        	tableModels[0] = dialog.dataTable.getModel();
            String[] sheetNames = new String[] { "Space Areas" };
            ExternalDataPlugin.getInstance()
                    .exportTableToExcel(Application.getApplication().getFrame(), tableModels, sheetNames);
        }
    }
    
    /*
     * Comparator class for sorting spaces by floor, number, name
     */
	class SpaceNameComparator implements Comparator
	{
		/**
		 * Orders spaces by nearest storey number, then by trimmed space number, then by trimmed
		 * name, with null strings treated as empty. Numbers are compared as strings, so "10" sorts
		 * before "9" on the same storey. Two objects that are not both SSpace compare as equal.
		 */
		public int compare(java.lang.Object arg0, java.lang.Object arg1)
		{
			if (arg0 instanceof SSpace && arg1 instanceof SSpace)
			{
				SSpace sp1 = ((SSpace)arg0);
				SSpace sp2 = ((SSpace)arg1);
				
				SBuildingStorey sto1 = ConstructionUtils.getNearestStorey(sp1);
				SBuildingStorey sto2 = ConstructionUtils.getNearestStorey(sp2);
				
				int sn1 = sto1.number.getIntValue();
				int sn2 = sto2.number.getIntValue();
				
				String number1 = sp1.spaceNumber.getStringValue();
				String number2 = sp2.spaceNumber.getStringValue();
				if (number1 == null)
					number1 = "";
				if (number2 == null)
					number2 = "";
				
				if (sn1 == sn2)
				{
					if (!number1.trim().equals(number2.trim()))
						return number1.trim().compareTo(number2.trim());
					
					String name1 = sp1.name.getStringValue();
					if (name1 == null)
						name1 = "";
					String name2 = sp2.name.getStringValue();
					if (name2 == null)
						name2 = "";
					
					return name1.trim().compareTo(name2.trim());
				}
				// The sign of the difference sets the order; for example, storey 2 against storey
				// 1 gives 1, so the storey 1 space comes first.
				return sn1 - sn2;
			}
			return 0;
		}
	}

}
