/*
 * Builds a three-row Swing table of building efficiency ratios (usable-to-gross area, skin ratio
 * and fenestration ratio) and wraps it in a report data source. Static helpers add up per-storey
 * or per-building areas from BOMAUtils, rounding each with AreaUnitType.SQUARE_METER before
 * summing, and format the results with UnitSettingPlugin. The inner model computes each cell again
 * on every getValueAt call, with nothing cached, so the ratios follow the current model and
 * settings. Only the design-value column carries computed numbers; the target and variance columns
 * always read as empty strings.
 */
package gov.calnorix.smc.plugins.reporting.datasources;

import com.solibri.sae.greenox.Constraint;
import com.solibri.sae.greenox.ConstraintModel;
import com.solibri.sae.solibri.construction.SBuilding;
import com.solibri.sae.solibri.construction.SBuildingStorey;
import com.solibri.sae.solibri.construction.SWall;
import com.solibri.saf.plugins.unitsettingplugin.AreaUnitType;
import com.solibri.saf.plugins.unitsettingplugin.UnitSettingPlugin;

import gov.calnorix.smc.plugins.BOMASettings;
import gov.calnorix.smc.plugins.BOMAUtils;
import gov.calnorix.smc.plugins.BomaPlugin;
import gov.calnorix.smc.plugins.reporting.SpatialReport;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.swing.table.AbstractTableModel;

@SuppressWarnings( "serial" )
public class EfficiencyFactorsTableDataSource extends RobustTableModelDataSource
{
	/**
	 * Column indexes shared by the outer static getters and the inner model's dispatch. Column 0
	 * holds the row labels, so no getter has a case for it.
	 */
	static final int COLUMN_AREA_CALCULATION = 0;
	static final int COLUMN_DESIGN_VALUE = 1;
	static final int COLUMN_TARGET_VALUE = 2;
	static final int COLUMN_VARIANCE = 3;

	/**
	 * The inner model is created here and handed to the superclass, so the table's values come
	 * from EfficiencyFactorsTableModel.
	 */
	public EfficiencyFactorsTableDataSource()
	{
		super(new EfficiencyFactorsTableModel());
	}

	/**
	 * For the design column, formats the building gross area from getBuildingGrossArea with the
	 * current area format. The target and variance columns give empty strings.
	 */
	static Object getGrossBuildingArea(int columnIndex)
	{
		Object value = null;
		switch (columnIndex)
		{
			case COLUMN_DESIGN_VALUE :
				value = UnitSettingPlugin.getInstance().getAreaFormat().format(getBuildingGrossArea());
				break;
			case COLUMN_TARGET_VALUE :
				value = "";
				break;
			case COLUMN_VARIANCE :
				value = "";
				break;
			}
		return value.toString();
	}

	/**
	 * Total building area, gross, according to the selected area
	 * calculation method
	 *
	 * @return The sum of the rounded gross areas of all storeys
	 */
	static double getBuildingGrossArea() {
		double val = 0;
		// The GSA method leaves parking out of each storey's gross area. Any other method falls
		// back to the full gross area, so one ratio can change with the BOMASettings choice and no
		// other change.
		if (BOMASettings.getInstance().getAreaCalculationMethod() == BOMASettings.AREA_CALCULATION_METHOD_GSA) 
		{
			SBuildingStorey[] stos = BomaPlugin.getStoreys();
			for (int i = 0; i < stos.length; ++i) {
				// Each storey is rounded before it is added, so the total is a sum of rounded
				// values, not a rounded sum. For example, storeys of 1000 and 1200 give 2200.
				double grossBuildingArea = AreaUnitType.SQUARE_METER.getRoundedInternalValue(BOMAUtils.getGrossBuildingAreaWOParking(stos[i]));
				val += grossBuildingArea;
			}
		}
		else {
			return getBuildingTotalGrossArea();
		}
		return val;
	}

	/**
	 * Total building area, gross
	 *
	 * @return The sum of the rounded gross building areas of all storeys
	 */
	static double getBuildingTotalGrossArea() {
		SBuildingStorey[] stos = BomaPlugin.getStoreys();
		double val = 0;
		for (int i = 0; i < stos.length; ++i) {
			double grossBuildingArea = AreaUnitType.SQUARE_METER.getRoundedInternalValue(BOMAUtils.getGrossBuildingArea(stos[i]));
			val += grossBuildingArea;
		}
		return val;
	}
	
	/**
	 * Total building volume
	 *
	 * @return The sum over all storeys of the rounded gross building area
	 *         multiplied by the storey height in metres
	 */
	static double getBuildingVolume() {
		SBuildingStorey[] stos = BomaPlugin.getStoreys();
		double val = 0;
			for (int i = 0; i < stos.length; ++i) {
				double grossBuildingArea = AreaUnitType.SQUARE_METER.getRoundedInternalValue(BOMAUtils.getGrossBuildingArea(stos[i]));
				// The height is divided by 1000 so that, as the doc comment says, the product uses
				// metres. For example, an area of 500 and a height of 3500 give 500 × 3.5 = 1750.
				double height = stos[i].height.getDoubleValue();
				val += grossBuildingArea * (height / 1000.);
			}
		return val;
	}
	
	/**
	 * Sums the rounded measured gross area of every storey, then formats the total with the area
	 * format.
	 */
	static Object getMeasuredGrossBuildingArea(int columnIndex) {
		Object value = null;
		switch (columnIndex) {
		case COLUMN_DESIGN_VALUE:
			SBuildingStorey[] stos = BomaPlugin.getStoreys();
			double val = 0;
			for (int i = 0; i < stos.length; ++i) {
				double measuredGrossBuildingArea = AreaUnitType.SQUARE_METER
						.getRoundedInternalValue(BOMAUtils.getMeasuredGrossArea(stos[i]));
				val += measuredGrossBuildingArea;
			}
			value = UnitSettingPlugin.getInstance().getAreaFormat().format(val);
			break;
		case COLUMN_TARGET_VALUE:
			value = "";
			break;
		case COLUMN_VARIANCE:
			value = "";
			break;
		}
		return value.toString();
	}

	/**
	 * Unlike the storey-based getters, this one sums rentable area over every SBuilding instance
	 * in the model.
	 */
	static Object getTotalRentableArea(int columnIndex)
	{
		Object value = null;
		switch (columnIndex)
		{
			case COLUMN_DESIGN_VALUE :
				SBuilding[] builds = (SBuilding[])BomaPlugin.getInstances(SBuilding.class);
				double val = 0;
				for (int i = 0; i < builds.length; ++i)
				{
					double rentArea =
						AreaUnitType.SQUARE_METER.getRoundedInternalValue(
							BOMAUtils.getBuildingRentableArea(builds[i]));
					val += rentArea;
				}
				value = UnitSettingPlugin.getInstance().getAreaFormat().format(val);
				break;
			case COLUMN_TARGET_VALUE :
				value = "";
				break;
			case COLUMN_VARIANCE :
			{
				value = "";
			}
			break;
		}
		return value.toString();
	}

	/**
	 * No count is computed here: every column returns an empty string.
	 */
	static Object getNumberOfParkingSlots(int columnIndex)
	{
		Object value = null;
		switch (columnIndex)
		{
			case COLUMN_DESIGN_VALUE :
				value = "";
				break;
			case COLUMN_TARGET_VALUE :
				value = "";
				break;
			case COLUMN_VARIANCE :
				value = "";
				break;
		}
		return value.toString();
	}
	
	/**
	 * Design-column wrapper that formats the storey total from getBuildingUsableOfficeArea.
	 */
	static Object getUsableOfficeArea(int columnIndex) {
		Object value = null;
		switch (columnIndex) {
		case COLUMN_DESIGN_VALUE:
			value = UnitSettingPlugin.getInstance().getAreaFormat()
					.format(getBuildingUsableOfficeArea());
			break;
		case COLUMN_TARGET_VALUE:
			value = "";
			break;
		case COLUMN_VARIANCE:
			value = "";
			break;
		}
		return value.toString();
	}
	
	/**
	 * Total usable office area of the building
	 * 
	 * @return The sum of the rounded usable office areas of all storeys
	 */
	static double getBuildingUsableOfficeArea() 
	{
		SBuildingStorey[] stos = BomaPlugin.getStoreys();
		double val = 0;
		for (int i = 0; i < stos.length; ++i)
		{
			double usableOfficeArea = AreaUnitType.SQUARE_METER.getRoundedInternalValue(BOMAUtils.getFloorUsableOfficeArea(stos[i]));
			val += usableOfficeArea;
		}
		return val;
	}


	/**
	 * Table model with three fixed rows and four columns. Column 0 shows the row label, and each
	 * other cell is sent to a per-row helper.
	 */
	private static class EfficiencyFactorsTableModel extends AbstractTableModel
	{
		private static final long serialVersionUID = 1;

		private static final String[] columnNames = {
				"areaCalculationMethod",
				"areaDesignValue",
				"areaTargetValue",
				"areaVariance"
			};
			/**
			 * Indexed by the ROW_ constants below, so the array order must match them.
			 */
			private final String rowNames[] = {
					"Building USF/GSF",
					"Skin Ratio",
					"Fenestration Ratio"
			};

			private final int ROW_BUILDING_USFGSF = 0;
			private final int ROW_SKIN_RATIO = 1;
			private final int ROW_FENESTRATION_RATIO = 2;
			/**
			 * Must equal rowNames.length, because getValueAt uses the row index to read rowNames.
			 */
			private final int ROW_COUNT = 3;



		public String getColumnName(int column)
		{
			return columnNames[column];
		}

		public int getColumnCount()
		{
			return columnNames.length;
		}

		public int getRowCount()
		{
			return ROW_COUNT;
		}

		public Object getValueAt(int rowIndex, int columnIndex)
		{
			// The label column is checked before the row, so every row shows its name in column 0.
			if (columnIndex == COLUMN_AREA_CALCULATION) {
				return rowNames[rowIndex];
			} else if (rowIndex == ROW_BUILDING_USFGSF)
			{
				return getBuildingUSFGSF(columnIndex);
			}else if (rowIndex == ROW_SKIN_RATIO)
			{
				return getSkinRatio(columnIndex);
			}
			else if (rowIndex == ROW_FENESTRATION_RATIO)
			{
				return getFenestrationRatio(columnIndex);
			}
			return "";
		}

		/**
		 * Divides usable office area by building gross area. Both come from the outer static
		 * helpers, so the gross area follows the same calculation-method setting. For example,
		 * 8000 / 10000 gives 0.8 to the percent format.
		 */
		private Object getBuildingUSFGSF(int columnIndex)
		{
			Object value = null;
			switch (columnIndex)
			{
				case COLUMN_DESIGN_VALUE :
					double officeArea = EfficiencyFactorsTableDataSource.getBuildingUsableOfficeArea();
					double grossArea = EfficiencyFactorsTableDataSource.getBuildingGrossArea();
					value = UnitSettingPlugin.getInstance().getPercentFormat().format(officeArea/grossArea);
					break;
				case COLUMN_TARGET_VALUE :
					value = "";
					break;
				case COLUMN_VARIANCE :
					value = "";
					break;
			}
			return value.toString();
		}

		/**
		 * Adds the gross area of every external wall and divides it by the building gross area.
		 * For example, 4000 of wall over 10000 of floor gives 0.4.
		 */
		private Object getSkinRatio(int columnIndex)
		{
			Object value = null;
			switch (columnIndex)
			{
				case COLUMN_DESIGN_VALUE :
					Iterator ite = getExternalWalls().iterator();
					SWall aWall;
					double grossArea = EfficiencyFactorsTableDataSource.getBuildingGrossArea();
					double skinArea = 0;
					while(ite.hasNext())
					{
						aWall = (SWall) ite.next();
						skinArea += aWall.grossArea.getDoubleValue();
					}
					double ratio = skinArea/grossArea;
				    value = UnitSettingPlugin.getInstance().getPercentFormat().format(ratio);
					break;
				case COLUMN_TARGET_VALUE :
					value = "";
					break;
				case COLUMN_VARIANCE :
					value = "";
					break;
			}
			return value.toString();
		}

		/**
		 * Adds the fenestration area of every storey and divides it by the external wall area. For
		 * example, 1200 over 4000 of wall gives 0.3.
		 */
		private Object getFenestrationRatio(int columnIndex) 
		{
			Object value = null;
			switch (columnIndex)
			{
				case COLUMN_DESIGN_VALUE :
					SBuildingStorey[] stos = BomaPlugin.getStoreys();
					// Fetched once and passed to each storey's calculation, so every storey counts
					// against the same set of extra glazed walls.
					Set extraGlazedWalls = getExtraGlazedWalls();
					double fenestrationArea = 0;
					for (int i = 0; i < stos.length; i++) {
						fenestrationArea += BOMAUtils.getStoFenestrationArea(stos[i], extraGlazedWalls);
				    }

					// The external walls are gathered again here, apart from getSkinRatio, so the
					// wall area is computed afresh on each call.
					Iterator ite = getExternalWalls().iterator();
					SWall aWall;
					double skinArea = 0;
					while(ite.hasNext())
					{
						aWall = (SWall) ite.next();
						skinArea += aWall.grossArea.getDoubleValue();
					}

					double ratio = fenestrationArea/skinArea;
				    value =  UnitSettingPlugin.getInstance().getPercentFormat().format(ratio);
					break;
				case COLUMN_TARGET_VALUE :
					value = "";
					break;
				case COLUMN_VARIANCE :
					value = "";
					break;
			}
			return value.toString();
		}

		// Asks the efficiency ratio constraint, found by class name, for its
		// externally glazed walls via reflection.
		private Set getExtraGlazedWalls()
		{
			ConstraintModel cset = SpatialReport.getParameterModel();
			// Without a parameter model, the empty set is returned.
			if( cset != null)
			{
				Constraint[] constraints = ((Constraint[])cset.findAll(Constraint.class));

				for (int i = 0; i < constraints.length; i++) {
					Constraint aConstraint = constraints[i];
					Class clazz = aConstraint.getClass();

					// Matching only the end of the class name accepts the constraint class from
					// any package, with no compile-time reference to it.
					if (clazz.getName().endsWith("GSAEfficiencyRatioConstraint")) {
						Method getExternalGlazedWallsMethod;
						try {
							getExternalGlazedWallsMethod = clazz.getMethod("getExternalGlazedWalls");

							Object glazedWalls = getExternalGlazedWallsMethod.invoke(aConstraint);
							// The first matching constraint whose call succeeds decides the
							// result. The getter's return value is cast to Set with no further
							// check.
							return (Set)glazedWalls;
							
						} catch (SecurityException e) {
							// After any reflective failure the stack trace is printed and the loop
							// goes on to the next constraint.
							e.printStackTrace();
						} catch (NoSuchMethodException e) {
							e.printStackTrace();
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						} catch (IllegalAccessException e) {
							e.printStackTrace();
						} catch (InvocationTargetException e) {
							e.printStackTrace();
						}
					}
				}
			}
			// Returned when no constraint matched or every matching call failed. It is the
			// immutable shared empty set.
			return Collections.EMPTY_SET;
		}

		protected HashSet getExternalWalls()
		{
			// A HashSet holds each wall at most once, even if getInstances lists it twice. Only
			// walls whose isExternal flag is true are added.
			HashSet comps = new HashSet();
			SWall[] walls = (SWall[])BomaPlugin.getInstances(SWall.class);
			for (int i = 0; i < walls.length; i++)
			{
				if (walls[i].isExternal.getBooleanValue())
					comps.add(walls[i]);
			}
			return comps;
		}

	}


}
