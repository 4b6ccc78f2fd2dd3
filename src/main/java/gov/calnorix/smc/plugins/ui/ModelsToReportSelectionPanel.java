/*
 * Builds a table with one row per sub-model of the current model, letting the user pick which
 * sub-models supply spaces and which supply construction for reporting. The table model is filled
 * once, when the panel is created: column 0 holds the SModel, column 1 the count of spaces that
 * carry a "GSA Space Categories" extension property, and the two Boolean columns start from the
 * sets BomaPlugin already keeps. The caller can use isWorthShowing to decide whether to show the
 * panel at all, then calls commit after the user has edited the checkboxes to write each row's
 * choices back to BomaPlugin.
 */
package gov.calnorix.smc.plugins.ui;

import com.solibri.sae.redox.Entity;
import com.solibri.sae.redox.EntityFilterInterface;
import com.solibri.sae.redox.Model;
import com.solibri.sae.solibri.construction.SModel;
import com.solibri.sae.solibri.construction.SSpace;
import com.solibri.saf.core.ui.SafTable;
import com.solibri.saf.plugins.modelhandling.ProductModelHandlingPlugin;

import gov.calnorix.smc.plugins.BomaPlugin;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.util.Set;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class ModelsToReportSelectionPanel  extends JPanel
{
	private static final long serialVersionUID = 1L;
	/**
	 * The field initializer runs before the constructor body, so the rows already exist when
	 * getTable sizes the viewport from the row count; changes to the plugin's sets made after this
	 * point are not reflected here.
	 */
	private ModelToSelectTableModel tableModel = new ModelToSelectTableModel();
	
	private JTextPane textArea = null;
	private JTable table;
	
	ModelsToReportSelectionPanel() 
	{
		super();
		
		setName("Space and Component Usage");
		
		setLayout(new BorderLayout(5, 5));
		JScrollPane pane = new JScrollPane(getTable());
		add(pane, BorderLayout.CENTER);
		add(getTextArea(), BorderLayout.NORTH);
	}
	
	/**
	 * Creates the table only once. Each column gets the width of its header text, and the viewport
	 * is that total plus 150 pixels of slack. Its height is row height times row count, so every
	 * row shows without scrolling; for example, 3 rows at 16 pixels give 48 pixels, and an empty
	 * table gets zero height.
	 */
	private JTable getTable() {
		
		if (table == null)
		{
			table = new SafTable(tableModel);
			
			TableColumnModel cm = table.getColumnModel();
			
			Font font = table.getTableHeader().getFont();
			FontMetrics fm = table.getTableHeader().getFontMetrics(font);
			int totalWidth = 150;
			for (int i = 0; i < cm.getColumnCount(); i++) 
			{
				TableColumn column = cm.getColumn(i);
		        int w =  SwingUtilities.computeStringWidth(fm, table.getColumnName(i));
				totalWidth += w;
			    column.setPreferredWidth(w);
			}
			Dimension dim = new Dimension(totalWidth, table.getRowHeight() * table.getRowCount());
            table.setPreferredScrollableViewportSize(dim);
			
			// This is picked for column 0 because getColumnClass reports SModel.class there.
			table.setDefaultRenderer(SModel.class, new SModelCellRenderer());
		}

		return table;
	}
	
	private JTextPane getTextArea() 
	{
		if (textArea == null)
		{
			textArea = new JTextPane();
			
			textArea.setText("You have imported more than one model. \n" +
					"Please select the ones that contain relevant spaces and those containing relevant constrution.");
			textArea.setEditable(false);
			textArea.setCaretPosition(0);
			textArea.setBackground(this.getBackground());
			textArea.setForeground(this.getForeground());
			textArea.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
		}
		return textArea;
	}

	/**
	 * Returns true only for two or more sub-models; with one or none there is nothing to choose,
	 * so it returns false.
	 */
	public boolean isWorthShowing() {
		int nrModels = tableModel.getRowCount();
		if (nrModels > 1)
			return true;
		return false;
	}
	
	/**
	 * Until this is called, checkbox edits live only in the table model and BomaPlugin still holds
	 * its old choices.
	 */
	protected void commit() {
		tableModel.commit();
	}
	
	/**
	 * Shows an SModel by its display name, and a deleted model as an empty cell, because null is
	 * passed on as the value. Any other value is rendered unchanged.
	 */
	private static class SModelCellRenderer extends DefaultTableCellRenderer
	{
		private static final long serialVersionUID = 1L;

		public Component getTableCellRendererComponent(JTable table,
				Object value,
				boolean isSelected,
				boolean hasFocus,
				int row,
				int column)
		{
			if (value instanceof SModel)
			{
				SModel m = (SModel)value;
				return 
				super.getTableCellRendererComponent(table, 
						!m.isDeleted() ? m.getDisplayName() : null, 
						isSelected, hasFocus, row, column);
			}
			else
			{
				return 
					super.getTableCellRendererComponent(table, 
							value, 
							isSelected, hasFocus, row, column);
			}
		}
	}
	
	private static class ModelToSelectTableModel extends DefaultTableModel
	{
		private static final long serialVersionUID = 1L;
		/**
		 * These indices must follow the order of the header names passed to super in the
		 * constructor.
		 */
		private static final int MODEL_COLUMN = 0;
		private static final int NR_SPACES_COLUMN = 1;
		private static final int USE_SPACES_IN_REPORTING = 2;
		private static final int USE_COMPS_IN_REPORTING = 3;
		
		private static class GSASpacesFilter implements EntityFilterInterface
		{
			private static final long serialVersionUID = 1L;

			/**
			 * Accepts only SSpace entities whose "GSA Space Categories" extension property is
			 * present; the property's value itself is not examined.
			 */
			public boolean accept(Entity entity) {
				if (entity instanceof SSpace)
				{
					Object value = ((SSpace)entity).getExtensionProperty("GSA Space Categories");
					if (value == null) 
						return false;
					return true;
				} 
				return false;	
			}			
		}

		
		ModelToSelectTableModel() 
		{
			super(new String[] { "Model", "Nr GSA Spaces", "Use Spaces", "Use Construction" }, 0);
			
			ProductModelHandlingPlugin fileHandler = ProductModelHandlingPlugin.getInstance();
			Model model = (Model) fileHandler.getCurrentModel();
			// With no current model, the table stays at zero rows, so isWorthShowing returns
			// false.
			if (model != null)
			{
				SModel[] subModels = null;
				
				subModels = (SModel[]) model.findAll(SModel.class);
				
				BomaPlugin plugin = (BomaPlugin) BomaPlugin.getInstance();
                
                Set modelsWithRelevantConstruction = plugin.getModelsWithRelevantConstruction();
                Set modelsWithRelevantSpaces = plugin.getModelsWithRelevantSpaces();
				
				for (int i = 0; i < subModels.length; i++)
				{
	                Vector rowData = new Vector(4);
	                
	                rowData.add(subModels[i]);
	                
					SModel subModel = subModels[i]; 
					
					int spaceCount = subModel.getComponentCount(SSpace.class, new GSASpacesFilter(), false);
					
					rowData.add(new Integer(spaceCount));
					
					
					// For Spaces
					Boolean useSpaces = Boolean.FALSE;
					// A box starts ticked only if the plugin's set already contains this exact
					// SModel, judged by the set's equality rules.
					if (modelsWithRelevantSpaces.contains((subModels[i])))
					{
						useSpaces = Boolean.TRUE;
					}
					rowData.add(useSpaces);
					
					// For components
					Boolean useComps = Boolean.FALSE;
					if (modelsWithRelevantConstruction.contains((subModels[i])))
					{
						useComps = Boolean.TRUE;
					}
					rowData.add(useComps);
					
					addRow(rowData);
				}
			}
		}
		
        /**
         * Reporting Boolean for the two choice columns makes the table show checkboxes there,
         * which the user can toggle because DefaultTableModel treats every cell as editable.
         */
        public Class getColumnClass(int columnIndex)
        {
            switch (columnIndex) {
                case MODEL_COLUMN:
                	return SModel.class;
                case NR_SPACES_COLUMN:
                    return Integer.class;
                case USE_SPACES_IN_REPORTING:
                case USE_COMPS_IN_REPORTING:
                    return Boolean.class;
            }
            return super.getColumnClass(columnIndex);
        }
        
        /**
         * Overwrites both plugin flags for every row, whether or not the user changed them; the
         * casts rely on columns 2 and 3 holding Boolean values, as the constructor stores them.
         */
        private void commit()
        {
			BomaPlugin plugin = (BomaPlugin) BomaPlugin.getInstance();
			
			for (int i=0; i < getRowCount(); i++)
			{
				SModel model = (SModel) getValueAt(i, MODEL_COLUMN); 
				Boolean useSpaces = (Boolean) getValueAt(i, USE_SPACES_IN_REPORTING);
                plugin.setModelHasRelevantSpaces(model, useSpaces);
                Boolean useComps = (Boolean) getValueAt(i, USE_COMPS_IN_REPORTING);
				plugin.setModelHasRelevantConstruction(model, useComps);
			}
        }

	}

}
