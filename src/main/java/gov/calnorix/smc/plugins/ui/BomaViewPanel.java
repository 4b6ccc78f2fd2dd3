/*
 * Provides the BOMA area view panel: a measurement tree panel that owns six toolbar actions, turns
 * selected tree rows into an area visualization, and supplies a category tree that groups spaces
 * by classification. updateData enables four of the actions only while a current model is loaded.
 * getRowVisualization sorts the selected rows into storeys, measured-gross storeys, category nodes
 * and spaces, then converts each into an Area through BOMAUtils and adds it with a colour and a
 * text to an AreaVisualizationTask. SpaceCategoryNode builds the tree lazily: each node keeps the
 * classification path from the root and finds its children by scanning every space in the current
 * model.
 */
package gov.calnorix.smc.plugins.ui;

import com.solibri.sae.geometry.Point;
import com.solibri.sae.redox.Model;
import com.solibri.sae.redox.Property;
import com.solibri.sae.redox.PropertySet;
import com.solibri.sae.solibri.SContains;
import com.solibri.sae.solibri.construction.SBuilding;
import com.solibri.sae.solibri.construction.SBuildingStorey;
import com.solibri.sae.solibri.construction.SModel;
import com.solibri.sae.solibri.construction.SSpace;
import com.solibri.sae.ui.IObjectTreeTable;
import com.solibri.sae.ui.IObjectTreeTableLeafNode;
import com.solibri.sae.ui.IObjectTreeTableNode;
import com.solibri.sae.ui.Ui;
import com.solibri.sae.util.Utils;
import com.solibri.saf.core.Application;
import com.solibri.saf.plugins.layoutplugin.LayoutPlugin;
import com.solibri.saf.plugins.measurementplugin.core.space.Tenant;
import com.solibri.saf.plugins.measurementplugin.ui.MeasurementTreePanel;
import com.solibri.saf.plugins.modelhandling.ProductModelHandlingPlugin;
import com.solibri.saf.plugins.modelsearchtreeplugin.ModelSearchTreePlugin;
import com.solibri.saf.plugins.selectionplugin.SelectionPlugin;
import com.solibri.saf.plugins.unitsettingplugin.AreaFormat;
import com.solibri.saf.plugins.unitsettingplugin.UnitSettingPlugin;
import com.solibri.saf.plugins.visualizationplugin.VisualizationTask;

import gov.calnorix.smc.plugins.ANSIBOMACategory;
import gov.calnorix.smc.plugins.BOMASettings;
import gov.calnorix.smc.plugins.BOMAUtils;
import gov.calnorix.smc.plugins.BomaPlugin;
import gov.calnorix.smc.plugins.BuildingCategory;
import gov.calnorix.smc.plugins.PBSUsableArea;
import gov.calnorix.smc.plugins.STARSpaceCategory;
import gov.calnorix.smc.plugins.STARSpaceType;
import gov.calnorix.smc.plugins.reporting.ui.ESMARTReportSettingDialog;
import gov.calnorix.smc.plugins.reporting.ui.SpatialReportSettingsDialog;
import gov.calnorix.smc.plugins.views.BomaView;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.geom.Area;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.ProgressMonitor;

/**
 * Tree helpers such as getActiveTreeTable, getUserObjects, getChildNodes and getParentNodes are
 * inherited and called without qualification throughout this class and its nested actions.
 */
public final class BomaViewPanel extends MeasurementTreePanel
{
	private static final long serialVersionUID = 1L;

	/**
	 * Field initializers run before the constructor body, so every action exists before any getter
	 * or updateData call. Each action keeps a back reference to this panel for dialog parenting
	 * and tree access.
	 */
	private final ResetCategoriesAction resetCategoriesAction = new ResetCategoriesAction(this);

	private final ShowAreaReportAction showAreaReportAction = new ShowAreaReportAction(this);

	private final ShowBomaCustomizationDialogAction showBomaCustomizationDialogAction = new ShowBomaCustomizationDialogAction(this);

	private final ShowSettingsAction showSettingsAction = new ShowSettingsAction(this);

	private final WriteSpatialProgramReportAction writeSpatialProgramReportAction = new WriteSpatialProgramReportAction(this);
	
	private final ExportToeSMARTAction exportToeSMARTAction = new ExportToeSMARTAction(this);

	public BomaViewPanel(BomaView view)
	{
	};

	/**
	 * The getters return the same instance on every call, so enabled state set in updateData
	 * reaches every component bound to that action.
	 */
	public ShowAreaReportAction getShowAreaReportAction()
	{
		return showAreaReportAction;
	}

	public Action getShowBomaCustomizationDialogAction()
	{
		return showBomaCustomizationDialogAction;
	}

	public Action getResetCategoriesAction()
	{
		return resetCategoriesAction;
	}

	public Action getWriteSpatialProgramReportAction()
	{
		return writeSpatialProgramReportAction;
	}

	public AbstractAction getShowSettingsAction()
	{
		return showSettingsAction;
	}
	
	public ExportToeSMARTAction getExportToeSMARTAction()
	{
		return exportToeSMARTAction;
	}

	/**
	 * Builds a new dialog on each call. The arguments are the same pair
	 * ShowBomaCustomizationDialogAction passes: the selection set and the spaces collected from
	 * the tree rows.
	 */
	public JDialog getCustomizationDialog(final Collection selection, final Collection treeSpaces)
	{
		return new BomaCustomizationDialog(selection, treeSpaces);
	}

	/**
	 * The superclass refresh runs first, then the four model-dependent actions follow whether a
	 * model is loaded. The settings and eSMART actions are not touched here. A current model that
	 * is not an SModel makes the cast throw ClassCastException.
	 */
	public void updateData()
	{
		super.updateData();

		final SModel currentSae = (SModel) ProductModelHandlingPlugin.getInstance().getCurrentModel();
		final boolean bEnabled = currentSae != null;

		getShowAreaReportAction().setEnabled(bEnabled);
		getShowBomaCustomizationDialogAction().setEnabled(bEnabled);
		getResetCategoriesAction().setEnabled(bEnabled);
		getWriteSpatialProgramReportAction().setEnabled(bEnabled);
	}

	/**
	 * The cast to SBuilding[] depends on the runtime type of the array BomaPlugin returns; all
	 * instances pass the accept-all filter.
	 */
	protected SBuilding[] getBuildings()
	{
		return (SBuilding[]) BomaPlugin.getInstances(SBuilding.class, 0,
				Utils.ACCEPT_ALL_FILTER);
	}

	/**
	 * Returns null when no rows are selected or no model is loaded. Otherwise each row's user
	 * object type selects a settings group, and four style flags in that group decide whether the
	 * row adds gross-area storeys, measured-gross-area storeys, category nodes or usable-area
	 * spaces. The sets are then drawn in that order.
	 */
	protected VisualizationTask getRowVisualization(final int[] rows)
	{
		if (rows.length > 0
				&& ProductModelHandlingPlugin.getInstance().getCurrentModel() != null)
		{
			final BOMASettings settings = BOMASettings.getInstance();

			// Each collection is a HashSet, so overlapping rows add each object once. For example,
			// selecting a building and one of its storeys puts that storey in storeys only once.
			// recursiveSpaces is a scratch set that is cleared before every reuse so rows don't
			// mix their spaces.
			final Collection recursiveSpaces = new HashSet();
			final Collection spaces = new HashSet();
			final Collection storeys = new HashSet();
			final Collection areaStoreys = new HashSet();
			// categories holds tree nodes rather than category objects; the loop after the row
			// scan casts its elements to IObjectTreeTableNode.
			final Collection categories = new HashSet();
			final IObjectTreeTable treeTable = getActiveTreeTable();
			final int size = rows.length;
			int i = 0;

			for (; i < size; i++)
			{
				final IObjectTreeTableNode node = (IObjectTreeTableNode) treeTable.getValueAt(rows[i],
						0);
				final Object element = node.getUserObject();

				if (element instanceof SBuilding)
				{
					// Add all storeys to the visualization, depending on the settings
					final int group = BOMASettings.LEVEL_BUILDING;

					if (settings.getVisualizationValue(group, BOMASettings.STYLE_GROSS_AREA))
					{
						storeys
								.addAll(((SBuilding) element)
										.getRelated(
												SContains.class,
												true,
												SBuildingStorey.class));
					}

					if (settings.getVisualizationValue(group, BOMASettings.STYLE_MEASURED_GROSS_AREA))
					{
						areaStoreys
								.addAll(((SBuilding) element)
										.getRelated(
												SContains.class,
												true,
												SBuildingStorey.class));
					}

					if (settings.getVisualizationValue(group, BOMASettings.STYLE_TOTAL_CATEGORY_AREA)) // Categories
					{
						getChildNodes(
								node,
								ANSIBOMACategory.class,
								categories, true);
					}

					if (settings.getVisualizationValue(group, BOMASettings.STYLE_SPACE_USABLE_AREA)) // Spaces
					{
						getUserObjects(
								node,
								SSpace.class,
								spaces, true);
					}
				}
				else if (element instanceof SBuildingStorey)
				{
					// Add the storey to the visualization, depending on the settings
					final int group = BOMASettings.LEVEL_STOREY;

					if (settings.getVisualizationValue(group, BOMASettings.STYLE_GROSS_AREA))
					{
						storeys.add(element);
					}

					if (settings.getVisualizationValue(group, BOMASettings.STYLE_MEASURED_GROSS_AREA))
					{
						areaStoreys.add(element);
					}

					// A storey row collects category nodes both below and above it, so categories
					// that contain the storey are drawn even when the storey node sits beneath
					// them in the tree.
					if (settings.getVisualizationValue(group, BOMASettings.STYLE_TOTAL_CATEGORY_AREA)) // Categories
					{
						getChildNodes(
								node,
								ANSIBOMACategory.class,
								categories, true);
						getParentNodes(
								node,
								ANSIBOMACategory.class,
								categories, true);
					}

					if (settings.getVisualizationValue(group, BOMASettings.STYLE_SPACE_USABLE_AREA)) // Spaces
					{
						getUserObjects(
								node,
								SSpace.class,
								spaces, true);
					}
				}
				else if (element instanceof Tenant)
				{
					// The same pattern is used for tenants and every classification level: gather
					// all spaces under the node, then derive gross and measured storeys from those
					// spaces through getSpacesStoreys instead of from the tree.
					recursiveSpaces.clear();
					getUserObjects(node,
							SSpace.class,
							recursiveSpaces, true);

					final int group = BOMASettings.LEVEL_TENANT;

					if (settings.getVisualizationValue(group, BOMASettings.STYLE_GROSS_AREA))
					{
						getSpacesStoreys(recursiveSpaces, storeys);
					}

					if (settings.getVisualizationValue(group, BOMASettings.STYLE_MEASURED_GROSS_AREA))
					{
						getSpacesStoreys(recursiveSpaces, areaStoreys);
					}

					if (settings.getVisualizationValue(group, BOMASettings.STYLE_TOTAL_CATEGORY_AREA)) // Categories
					{
						getChildNodes(
								node,
								ANSIBOMACategory.class,
								categories, true);
					}

					if (settings.getVisualizationValue(group, BOMASettings.STYLE_SPACE_USABLE_AREA)) // Spaces
					{
						spaces.addAll(recursiveSpaces);
					}
				}
				else if (element instanceof BuildingCategory)
				{
					recursiveSpaces.clear();
					getUserObjects(node,
							SSpace.class,
							recursiveSpaces, true);

					final int group = BOMASettings.LEVEL_BUILDING_CATEGORY;

					if (settings.getVisualizationValue(group, BOMASettings.STYLE_GROSS_AREA))
					{
						getSpacesStoreys(recursiveSpaces, storeys);
					}

					if (settings.getVisualizationValue(group, BOMASettings.STYLE_MEASURED_GROSS_AREA))
					{
						getSpacesStoreys(recursiveSpaces, areaStoreys);
					}

					if (settings.getVisualizationValue(group, BOMASettings.STYLE_TOTAL_CATEGORY_AREA)) // Categories
					{
						getChildNodes(
								node,
								ANSIBOMACategory.class,
								categories, true);
					}

					if (settings.getVisualizationValue(group, BOMASettings.STYLE_SPACE_USABLE_AREA)) // Spaces
					{
						spaces.addAll(recursiveSpaces);
					}
				}
				else if (element instanceof ANSIBOMACategory)
				{
					recursiveSpaces.clear();
					getUserObjects(node,
							SSpace.class,
							recursiveSpaces, true);

					final int group = BOMASettings.LEVEL_ANSIBOMA_CATEGORY;

					if (settings.getVisualizationValue(group, BOMASettings.STYLE_GROSS_AREA))
					{
						getSpacesStoreys(recursiveSpaces, storeys);
					}

					if (settings.getVisualizationValue(group, BOMASettings.STYLE_MEASURED_GROSS_AREA))
					{
						getSpacesStoreys(recursiveSpaces, areaStoreys);
					}

					if (settings.getVisualizationValue(group, BOMASettings.STYLE_TOTAL_CATEGORY_AREA)) // Categories
					{
						// From this level down the row's own node goes into categories even when
						// its user object is not an ANSIBOMACategory. That works because the
						// category loop only uses the spaces beneath each node.
						categories.add(node);
					}

					if (settings.getVisualizationValue(group, BOMASettings.STYLE_SPACE_USABLE_AREA)) // Spaces
					{
						spaces.addAll(recursiveSpaces);
					}
				}
				else if (element instanceof PBSUsableArea)
				{
					recursiveSpaces.clear();
					getUserObjects(node,
							SSpace.class,
							recursiveSpaces, true);

					final int group = BOMASettings.LEVEL_PBS_USABLE_AREA;

					if (settings.getVisualizationValue(group, BOMASettings.STYLE_GROSS_AREA))
					{
						getSpacesStoreys(recursiveSpaces, storeys);
					}

					if (settings.getVisualizationValue(group, BOMASettings.STYLE_MEASURED_GROSS_AREA))
					{
						getSpacesStoreys(recursiveSpaces, areaStoreys);
					}

					if (settings.getVisualizationValue(group, BOMASettings.STYLE_TOTAL_CATEGORY_AREA)) // Categories
					{
						categories.add(node);
					}

					if (settings.getVisualizationValue(group, BOMASettings.STYLE_SPACE_USABLE_AREA)) // Spaces
					{
						spaces.addAll(recursiveSpaces);
					}
				}
				else if (element instanceof STARSpaceCategory)
				{
					recursiveSpaces.clear();
					getUserObjects(node,
							SSpace.class,
							recursiveSpaces, true);

					final int group = BOMASettings.LEVEL_PBS_SPACE_CATEGORY;

					if (settings.getVisualizationValue(group, BOMASettings.STYLE_GROSS_AREA))
					{
						getSpacesStoreys(recursiveSpaces, storeys);
					}

					if (settings.getVisualizationValue(group, BOMASettings.STYLE_MEASURED_GROSS_AREA))
					{
						getSpacesStoreys(recursiveSpaces, areaStoreys);
					}

					if (settings.getVisualizationValue(group, BOMASettings.STYLE_TOTAL_CATEGORY_AREA)) // Categories
					{
						categories.add(node);
					}

					if (settings.getVisualizationValue(group, BOMASettings.STYLE_SPACE_USABLE_AREA)) // Spaces
					{
						spaces.addAll(recursiveSpaces);
					}
				}
				else if (element instanceof STARSpaceType)
				{
					recursiveSpaces.clear();
					getUserObjects(node,
							SSpace.class,
							recursiveSpaces, true);

					final int group = BOMASettings.LEVEL_PBS_SPACE_TYPE;

					if (settings.getVisualizationValue(group, BOMASettings.STYLE_GROSS_AREA))
					{
						getSpacesStoreys(recursiveSpaces, storeys);
					}

					if (settings.getVisualizationValue(group, BOMASettings.STYLE_MEASURED_GROSS_AREA))
					{
						getSpacesStoreys(recursiveSpaces, areaStoreys);
					}

					if (settings.getVisualizationValue(group, BOMASettings.STYLE_TOTAL_CATEGORY_AREA)) // Categories
					{
						categories.add(node);
					}

					if (settings.getVisualizationValue(group, BOMASettings.STYLE_SPACE_USABLE_AREA)) // Spaces
					{
						spaces.addAll(recursiveSpaces);
					}
				}
				else if (element instanceof SSpace)
				{
					// Add the containing storeys, parent categories and the space itself to the
					// visualization, depending on the settings
					final int group = BOMASettings.LEVEL_SPACE;

					// A space row draws the storeys that contain it, found through the SContains
					// relation with the flag false, as opposed to true on the building branch.
					if (settings.getVisualizationValue(group, BOMASettings.STYLE_GROSS_AREA)) // Storeys
					{
						storeys
								.addAll((((SSpace) element)
										.getRelated(
												SContains.class,
												false,
												SBuildingStorey.class)));
					}

					if (settings.getVisualizationValue(group, BOMASettings.STYLE_MEASURED_GROSS_AREA)) // Measured gross area storeys
					{
						areaStoreys
								.addAll((((SSpace) element)
										.getRelated(
												SContains.class,
												false,
												SBuildingStorey.class)));
					}

					if (settings.getVisualizationValue(group, BOMASettings.STYLE_TOTAL_CATEGORY_AREA))
					{
						getParentNodes(
								node,
								ANSIBOMACategory.class,
								categories, true);
					}

					if (settings.getVisualizationValue(group, BOMASettings.STYLE_SPACE_USABLE_AREA)) // Spaces
					{
						spaces.add(element);
					}
				}
			}

			// An ArrayList of SSpace arrays, read by index further down. Duplicates are kept, so
			// two selected category nodes that cover the same spaces produce two entries and two
			// drawings.
			final Collection categorySpaces = new ArrayList();
			final Iterator it = categories.iterator();

			while (it.hasNext())
			{
				final IObjectTreeTableNode categoryNode = (IObjectTreeTableNode) it.next();
				recursiveSpaces.clear();
				getUserObjects(categoryNode,
						SSpace.class,
						recursiveSpaces, true);
				// Each category node's spaces are split into arrays by getSpaceArraysByStorey and
				// appended, so one node can add several entries.
				getSpaceArraysByStorey(recursiveSpaces, categorySpaces);
			}

			final ModelSearchTreePlugin mstPlugin = ModelSearchTreePlugin.getInstance();
			final AreaFormat areaFormat = UnitSettingPlugin.getInstance().getAreaFormat();
			final Point tmpPosition = new Point();
			int counter = 0;
			// The maximum is the total number of items the four loops visit. For example, 2
			// storeys, 1 measured storey, 3 space arrays and 10 spaces give 16, and counter then
			// runs from 0 to 15.
			final ProgressMonitor progressMonitor = new ProgressMonitor(this,
					"Visualizing BOMA Areas...", null, 0, storeys.size() + areaStoreys.size()
							+ categorySpaces.size() + spaces.size());
			final AreaVisualizationTask avTask = new AreaVisualizationTask();

			try
			{
				// Measured gross areas are drawn in blue and plain gross areas in a darker green,
				// so both can be told apart on the same storey.
				final Color areaStoreyColor = Color.BLUE;
				final Color storeyColor = new Color(0.0f, 0.6f, 0.0f);

				for (final Iterator iterator = storeys.iterator(); iterator.hasNext();)
				{
					final SBuildingStorey element = (SBuildingStorey) iterator.next();
					// tmpPosition is one reused Point; for storeys only its z is set, from the
					// storey's bottom elevation, and passed as the drawing height.
					tmpPosition.z = element.bottomElevation.getDoubleValue();

					final Area area = BOMAUtils.getGrossArea(element);
					final String areaText = areaFormat.format(LayoutPlugin.getArea(area));

					avTask.addArea(element, area, storeyColor, areaText, tmpPosition.z);

					progressMonitor.setProgress(counter++);
				}

				for (final Iterator iterator = areaStoreys.iterator(); iterator.hasNext();)
				{
					final SBuildingStorey element = (SBuildingStorey) iterator.next();
					tmpPosition.z = element.bottomElevation.getDoubleValue();

					final Area area = BOMAUtils.createMeasuredGrossArea(element);
					final String areaText = areaFormat.format(LayoutPlugin.getArea(area));

					avTask.addArea(element, area, areaStoreyColor, areaText, tmpPosition.z);

					progressMonitor.setProgress(counter++);
				}

				// The index j is the key for addArea because a space array has no single model
				// object to use. Empty arrays are skipped but still advance the progress counter.
				for (int j = 0; j < categorySpaces.size(); j++)
				{
					final SSpace[] categorySpace = (SSpace[]) ((ArrayList) categorySpaces).get(j);

					if (categorySpace.length > 0)
					{
						// The colour comes from the first space's category, so each array is drawn
						// in one colour; category is dereferenced without a null check.
						final ANSIBOMACategory category = BOMAUtils.getBOMACategory(categorySpace[0]);

						// Use any space as a representative for the category elevation
						mstPlugin.getBounds(categorySpace[0], tmpPosition, null);

						final Area area = BOMAUtils.createBOMAArea(categorySpace);
						final String areaText = areaFormat.format(LayoutPlugin.getArea(area));

						avTask.addArea(Integer.valueOf(j), area, category.getDarkColor(), areaText,
								tmpPosition.z);
					}

					progressMonitor.setProgress(counter++);
				}

				// Only this loop checks for cancellation. The storey and category loops always
				// finish, and a cancelled run still returns the task with everything added so far.
				for (final Iterator iterator = spaces.iterator(); iterator.hasNext()
						&& !progressMonitor.isCanceled();)
				{
					final SSpace space = (SSpace) iterator.next();
					// getBounds fills tmpPosition for this space; every label and area below is
					// placed 5.0 above its z.
					mstPlugin.getBounds(space, tmpPosition, null);

					final String spaceNumber = space.spaceNumber.getStringValue();
					final Area bomaArea = BOMAUtils.getBOMAArea(space);
					final double polygonArea = BOMAUtils.getPolygonArea(space);
					final String polygonAreaText = UnitSettingPlugin.getInstance()
							.getAreaFormat().format(polygonArea);
					final double gsaNetArea = BOMAUtils.getGSANetArea(space);
					final String areaText = UnitSettingPlugin.getInstance()
							.getAreaFormat().format(gsaNetArea);

					// Each space gets up to three entries: its number if it is non-empty, the GSA
					// net area text, and the BOMA area outline in red labelled with the polygon
					// area. The two text entries pass a null area.
					if (spaceNumber != null && spaceNumber.length() > 0)
					{
						avTask.addArea(space, null, Color.BLACK, spaceNumber, tmpPosition.z + 5.0d);
					}

					avTask.addArea(space, null, Color.BLACK, areaText, tmpPosition.z + 5.0d);
					avTask.addArea(space, bomaArea, Color.RED, polygonAreaText, tmpPosition.z + 5.0d);

					progressMonitor.setProgress(counter++);
				}

				return avTask;
			}
			finally
			{
				// The finally block closes the monitor both on return and when any BOMAUtils or
				// formatting call throws.
				progressMonitor.close();
			}
		}

		return null;
	}

	/**
	 * The root carries only a label and no classification, so its own children are the building
	 * categories found on spaces.
	 */
	protected IObjectTreeTableNode createCategoryRootNode()
	{
		return new SpaceCategoryNode(this, "Categories Root");
	}

	/**
	 * AbstractAction starts enabled and updateData never changes this one, so it is available even
	 * without a loaded model.
	 */
	public static class ExportToeSMARTAction extends AbstractAction
	{
		private static final long serialVersionUID = 1L;
		final BomaViewPanel bomaViewPanel;
		
		protected ExportToeSMARTAction(BomaViewPanel bomaViewPanel)
		{
			super();
			this.bomaViewPanel = bomaViewPanel;
			putValue(Action.SHORT_DESCRIPTION, "Export to eSMART");
			putValue(Action.SMALL_ICON, new ImageIcon(
					BomaViewPanel.class.getResource(
							"/gov/calnorix/smc/plugins/res/images/esmart_16.gif")));
		}

		@Override
		public void actionPerformed(ActionEvent e)
		{
			// A new settings dialog is created on each click and centred on its own parent.
			ESMARTReportSettingDialog dlg = new ESMARTReportSettingDialog();

			Ui.centerInContainer(dlg, dlg.getParent());
			dlg.setVisible(true);
		}

	}
	/**
	 * Starts disabled; updateData enables it once a model is loaded.
	 */
	private static class ResetCategoriesAction extends AbstractAction
	{
		private static final long serialVersionUID = 1L;
		final BomaViewPanel bomaViewPanel;

		ResetCategoriesAction(BomaViewPanel bomaViewPanel)
		{
			this.bomaViewPanel = bomaViewPanel;

			putValue(Action.SMALL_ICON, new ImageIcon(
					BomaViewPanel.class.getResource(
							"/gov/calnorix/smc/plugins/res/images/resetCategories_16.gif")));
			putValue(SHORT_DESCRIPTION, "Removes categories of all spaces.");

			setEnabled(false);
		}

		/**
		 * After a yes answer, clears the Category value in the "ANSI/BOMA Properties" extension
		 * set of every space that is not a space group. Spaces without that set are skipped. The
		 * model is then flagged as modified.
		 */
		public void actionPerformed(ActionEvent e)
		{
			final SModel currentSae = (SModel) ProductModelHandlingPlugin.getInstance()
					.getCurrentModel();

			if (currentSae == null)
			{
				return;
			}

			// Any answer other than yes, including closing the dialog, leaves every space
			// unchanged.
			int option = JOptionPane.showConfirmDialog(bomaViewPanel,
					"Remove user set categories of all spaces?", "Select an Option",
					JOptionPane.YES_NO_OPTION);

			if (option != JOptionPane.YES_OPTION)
			{
				return;
			}

			final Enumeration entities = currentSae.getEntities(SSpace.class);

			while (entities.hasMoreElements())
			{
				final SSpace aSpace = (SSpace) entities.nextElement();

				if (aSpace.isSpaceGroup())
				{
					continue;
				}

				final Object propertySetObj = aSpace.getExtensionProperty("ANSI/BOMA Properties");

				if (propertySetObj == null)
				{
					continue;
				}

				final PropertySet bomaProperties = (PropertySet) propertySetObj;
				final Property categoryProperty = bomaProperties.getProperty("Category");

				categoryProperty.removeValue();

				// Re-read the property after removing its value
				categoryProperty.getValue();
			}

			ProductModelHandlingPlugin.getInstance().setModelModified(true);
		}
	}

	/**
	 * The dialog is created lazily on the first click and reused afterwards. The first show
	 * centres it; later shows refresh its table through updateDataTable before it becomes visible
	 * again.
	 */
	public static class ShowAreaReportAction extends AbstractAction
	{
		private static final long serialVersionUID = 1L;

		SpaceAreaDataDialog dialog;
		final BomaViewPanel bomaViewPanel;

		ShowAreaReportAction(BomaViewPanel bomaViewPanel)
		{
			this.bomaViewPanel = bomaViewPanel;

			dialog = null;

			putValue(Action.SHORT_DESCRIPTION, "Open Area Report Dialog");
			putValue(Action.SMALL_ICON, new ImageIcon(
					BomaViewPanel.class.getResource(
							"/gov/calnorix/smc/plugins/res/images/reports_16.gif")));

			setEnabled(false);
		}

		public void actionPerformed(ActionEvent e)
		{
			boolean firstTime = false;
			final SModel currentSae = (SModel) ProductModelHandlingPlugin.getInstance()
					.getCurrentModel();

			if (currentSae == null)
			{
				return;
			}

			if (dialog == null)
			{
				dialog = new SpaceAreaDataDialog(JOptionPane
						.getFrameForComponent(bomaViewPanel));
				// Size is set only at creation, so a size the user chooses carries over when the
				// dialog is reopened.
				dialog.setSize(650, 400);
				firstTime = true;
			}

			if (firstTime)
			{
				Ui.centerInContainer(dialog, dialog.getParent());
			}
			else
			{
				dialog.updateDataTable();
			}

			dialog.setVisible(true);
		}
	}

	/**
	 * Starts disabled until updateData sees a model.
	 */
	private static class ShowBomaCustomizationDialogAction extends AbstractAction
	{
		private static final long serialVersionUID = 1L;
		final BomaViewPanel bomaViewPanel;

		public ShowBomaCustomizationDialogAction(BomaViewPanel bomaViewPanel)
		{
			this.bomaViewPanel = bomaViewPanel;

			putValue(Action.NAME, "Set Category for Selected Spaces");
			putValue(Action.SHORT_DESCRIPTION, "Set category for the selected spaces.");
			putValue(Action.SMALL_ICON, new ImageIcon(
					BomaViewPanel.class.getResource(
							"/gov/calnorix/smc/plugins/res/images/customize_16.gif")));

			setEnabled(false);
		}

		/**
		 * The dialog opens when the selection set has at least one non-group space or the selected
		 * tree rows contain spaces. Otherwise a message asks for a selection.
		 */
		public void actionPerformed(ActionEvent e)
		{
			boolean hasSpaces = false;
			final Set selection = SelectionPlugin.getInstance().getSelection();

			for (final Iterator iterator = selection.iterator(); iterator.hasNext();)
			{
				Object obj = iterator.next();

				// The scan stops at the first qualifying space, because one is enough to open the
				// dialog.
				if (obj instanceof SSpace && !((SSpace) obj).isSpaceGroup())
				{
					hasSpaces = true;

					break;
				}
			}

			final Collection treeSpaces = new ArrayList();
			// The whole selection set and the tree spaces are both handed to the dialog; space
			// groups are excluded only from the hasSpaces check, not from what is passed.
			bomaViewPanel.getUserObjects(
					bomaViewPanel.getActiveTreeTable()
							.getSelectedRows(),
					SSpace.class,
					treeSpaces, false);

			if (!hasSpaces && treeSpaces.isEmpty())
			{
				JOptionPane
						.showMessageDialog(
								bomaViewPanel,
								"Please select at least one space from the tree or add at least one space to the selection set.");
			}
			else
			{
				final JDialog dlg = new BomaCustomizationDialog(selection, treeSpaces);
				Ui.centerInContainer(dlg, Application.getApplication().getFrame());
				dlg.setVisible(true);
			}
		}
	}

	/**
	 * Never disabled, so the settings can be opened without a model. Each click builds a fresh
	 * BomaSettingsDialog centred on the application frame.
	 */
	private static class ShowSettingsAction extends AbstractAction
	{
		private static final long serialVersionUID = 1L;
		final BomaViewPanel bomaViewPanel;

		ShowSettingsAction(BomaViewPanel bomaViewPanel)
		{
			this.bomaViewPanel = bomaViewPanel;

			putValue(Action.SHORT_DESCRIPTION, "Show Settings");
			putValue(Action.SMALL_ICON, new ImageIcon(
					BomaViewPanel.class.getResource(
							"/toolbarButtonGraphics/general/Preferences16.gif")));
		}

		public void actionPerformed(ActionEvent e)
		{
			final BomaSettingsDialog dialog = new BomaSettingsDialog();
			Ui.centerInContainer(dialog, Application.getApplication().getFrame());
			dialog.setVisible(true);
		}
	}

	/**
	 * Each node stores the classification path from the root down to itself: building category,
	 * ANSI/BOMA category, PBS usable area, STAR space category and STAR space type. A null field
	 * means the tree has not yet branched on that level. Spaces become leaves below the STAR type
	 * level.
	 */
	private static class SpaceCategoryNode extends IObjectTreeTableNode
	{
		private static final long serialVersionUID = 1L;

		private final BuildingCategory buildingCategory;
		private final ANSIBOMACategory ansiBomaCategory;
		private final PBSUsableArea pbsUsableArea;
		private final STARSpaceCategory starSpaceCategory;
		private final STARSpaceType starSpaceType;
		final BomaViewPanel bomaViewPanel;

		public SpaceCategoryNode(BomaViewPanel bomaViewPanel, String label)
		{
			super(label);
			this.bomaViewPanel = bomaViewPanel;
			buildingCategory = null;
			ansiBomaCategory = null;
			pbsUsableArea = null;
			starSpaceCategory = null;
			starSpaceType = null;
		}

		/**
		 * Levels not set by userObject are copied from parent, so a child inherits the whole path
		 * above it. This constructor needs a non-null parent.
		 */
		public SpaceCategoryNode(BomaViewPanel bomaViewPanel, Object userObject,
				SpaceCategoryNode parent)
		{
			super(userObject);
			this.bomaViewPanel = bomaViewPanel;
			buildingCategory = userObject instanceof BuildingCategory ? (BuildingCategory) userObject
					: parent.buildingCategory;
			ansiBomaCategory = userObject instanceof ANSIBOMACategory ? (ANSIBOMACategory) userObject
					: parent.ansiBomaCategory;
			pbsUsableArea = userObject instanceof PBSUsableArea ? (PBSUsableArea) userObject
					: parent.pbsUsableArea;
			starSpaceCategory = userObject instanceof STARSpaceCategory ? (STARSpaceCategory) userObject
					: parent.starSpaceCategory;
			starSpaceType = userObject instanceof STARSpaceType ? (STARSpaceType) userObject
					: parent.starSpaceType;
		}

		/**
		 * Walks the levels in order. The first level that is still null on this node returns the
		 * space's value for that level, which becomes the child key. A space whose value differs
		 * at an earlier level gets null, meaning it is not under this node. Values are compared by
		 * reference. For example, under path (B1, A2), a space with B1, A2, P3 returns P3, and one
		 * with B1, A5 returns null. When all five levels match, the space itself is returned.
		 */
		private Object getChild(SSpace space)
		{
			final BuildingCategory child = BOMAUtils.getBuildingCategory(space);

			// Only the two STAR levels replace a missing value with N_A, so spaces without STAR
			// values still appear under an N_A node. At the root, a space with no building
			// category returns null and is dropped.
			if (buildingCategory == null)
			{
				return child;
			}

			if (buildingCategory != child)
			{
				return null;
			}

			final ANSIBOMACategory bomaChild = BOMAUtils.getBOMACategory(space);

			if (ansiBomaCategory == null)
			{
				return bomaChild;
			}

			if (ansiBomaCategory != bomaChild)
			{
				return null;
			}

			final PBSUsableArea pbsArea = BOMAUtils.getPBSUsableArea(space);

			if (pbsUsableArea == null)
			{
				return pbsArea;
			}

			if (pbsUsableArea != pbsArea)
			{
				return null;
			}

			STARSpaceCategory starSpaceCategoryChild = BOMAUtils.getSTARSpaceCategory(space);

			if (starSpaceCategoryChild == null)
			{
				starSpaceCategoryChild = STARSpaceCategory.N_A;
			}

			if (starSpaceCategory == null)
			{
				return starSpaceCategoryChild;
			}

			if (starSpaceCategory != starSpaceCategoryChild)
			{
				return null;
			}

			STARSpaceType starSpaceTypeChild = BOMAUtils.getSTARSpaceType(space);

			if (starSpaceTypeChild == null)
			{
				starSpaceTypeChild = STARSpaceType.N_A;
			}

			if (starSpaceType == null)
			{
				return starSpaceTypeChild;
			}

			if (starSpaceType != starSpaceTypeChild)
			{
				return null;
			}

			return space;
		}

		/**
		 * Spaces become leaves; any other value becomes a category node with this node as parent,
		 * so the path grows by one level.
		 */
		protected IObjectTreeTableNode create(Object userObj)
		{
			return userObj instanceof SSpace ? new IObjectTreeTableLeafNode(userObj)
					: new SpaceCategoryNode(bomaViewPanel, userObj, this);
		}

		/**
		 * Rebuilt by scanning every space in the current model on each call. The HashSet collapses
		 * spaces that share a value into one child. With no model the result is an empty immutable
		 * list.
		 */
		protected Collection getChildren()
		{
			Collection children = Collections.EMPTY_LIST;
			final Model currentSae = (Model) ProductModelHandlingPlugin.getInstance().getCurrentModel();

			if (currentSae != null)
			{
				children = new HashSet();
				final Enumeration spaces = currentSae
						.getEntities(SSpace.class);

				while (spaces.hasMoreElements())
				{
					final SSpace sSpace = (SSpace) spaces.nextElement();

					if (SPACE_GROUP_FILTER.accept(sSpace))
					{
						final Object child = getChild(sSpace);

						if (child != null)
						{
							children.add(child);
						}
					}
				}
			}

			return children;
		}

		/**
		 * Children are ordered by COMPARABLE_COMPARATOR, so every child value this node returns,
		 * categories and spaces alike, has to work with that comparator.
		 */
		protected Comparator getComparator()
		{
			return COMPARABLE_COMPARATOR;
		}
	}

	private static class WriteSpatialProgramReportAction extends AbstractAction
	{
		private static final long serialVersionUID = 1L;
		final BomaViewPanel bomaViewPanel;

		public WriteSpatialProgramReportAction(BomaViewPanel bomaViewPanel)
		{
			this.bomaViewPanel = bomaViewPanel;

			putValue(Action.SHORT_DESCRIPTION, "Export GSA Spatial Program BIM Report");

			putValue(Action.SMALL_ICON, new ImageIcon(
					BomaViewPanel.class.getResource(
							"/gov/calnorix/smc/plugins/res/images/writeReport_16.gif")));
		}

		/**
		 * The model selection dialog is shown only when it reports it is worth showing. A button
		 * result of 0 ends the action before the report settings dialog opens.
		 */
		public void actionPerformed(ActionEvent e)
		{
			final ModelsToReportSelectionDialog modelsToReportSelectionDialog = new ModelsToReportSelectionDialog();

			if (modelsToReportSelectionDialog.isWorthShowing())
			{
				Ui.centerInContainer(modelsToReportSelectionDialog, Application
						.getApplication().getFrame());
				modelsToReportSelectionDialog.setVisible(true);

				if (modelsToReportSelectionDialog.getButton() == 0)
				{
					return;
				}

				// Short pause before opening the report settings dialog
				try
				{
					// The 500 ms sleep runs on the thread handling the action. An interruption is
					// only printed, and the settings dialog still opens.
					Thread.sleep(500);
				}
				catch (InterruptedException ex)
				{
					ex.printStackTrace();
				}
			}

			// The dialog's owner is the application frame, but it is centred on this panel.
			final SpatialReportSettingsDialog dialog = new SpatialReportSettingsDialog(
					Application.getApplication().getFrame());
			Ui.centerInContainer(dialog, bomaViewPanel);
			dialog.setVisible(true);
		}
	}
}
