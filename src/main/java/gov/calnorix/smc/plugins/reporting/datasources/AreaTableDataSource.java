/*
 * Builds a Swing table model of building area figures for a report data source, with one labelled
 * row per measure and columns for design value, target and variance. Data flows from a getValueAt
 * call through a per-row getter. Each getter works out its design figure from the current model's
 * storeys, spaces, walls or buildings and formats it with the unit-setting plugin. Nothing is
 * cached, so every cell read recomputes its figure. The static helpers sum per-storey values after
 * rounding each one through AreaUnitType.SQUARE_METER, and the nested model shares them. Every
 * shown getter returns an empty string for the target and variance columns.
 */
package gov.calnorix.smc.plugins.reporting.datasources;

import com.solibri.sae.greenox.Constraint;
import com.solibri.sae.greenox.ConstraintModel;
import com.solibri.sae.solibri.construction.SBuilding;
import com.solibri.sae.solibri.construction.SBuildingStorey;
import com.solibri.sae.solibri.construction.SSpace;
import com.solibri.sae.solibri.construction.SWall;
import com.solibri.saf.plugins.unitsettingplugin.AreaUnitType;
import com.solibri.saf.plugins.unitsettingplugin.UnitSettingPlugin;

import gov.calnorix.smc.plugins.BOMAUtils;
import gov.calnorix.smc.plugins.BomaPlugin;
import gov.calnorix.smc.plugins.STARSpaceType;
import gov.calnorix.smc.plugins.reporting.SpatialReport;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.swing.table.AbstractTableModel;

public class AreaTableDataSource extends RobustTableModelDataSource
{
    /**
     * Column indices passed to each getter. Column 0 holds the row label and is answered in
     * getValueAt itself; the getters switch only on columns 1 to 3.
     */
    static final int COLUMN_AREA_CALCULATION = 0;
	static final int COLUMN_DESIGN_VALUE = 1;
	static final int COLUMN_TARGET_VALUE = 2;
	static final int COLUMN_VARIANCE = 3;

	/**
	 * Hands a fresh nested table model to the superclass, which serves the rows below to the
	 * report.
	 */
	public AreaTableDataSource(){
		super(new AreaTableModel());
	}
	
	private static class AreaTableModel extends AbstractTableModel{

		private static final long serialVersionUID = 1L;
		
		/**
		 * Positions in this array match the COLUMN_* constants, and getColumnName returns these
		 * keys.
		 */
		private static final String[] columnNames = new String[]{
			"areaCalculationMethod",
			"areaDesignValue",
			"areaTargetValue",
			"areaVariance" };
		
		/**
		 * Row labels in display order, with each index matching a ROW_* constant below;
		 * getRowCount returns this array's length, which is nine.
		 */
		private final String[] rowNames = new String[]{
			"Building Gross Area w/o Parking (GSF)"	/* aka ROW_GROSS_BUILDING_AREA_WO_PARKING*/,
			"Total Building Gross Area"       	/* aka ROW_GROSS_BUILDING_AREA*/,
			"Inside Parking Area (USF)"		/* aka ROW_INSIDE_PARKING_AREA*/,
			"Rentable Space"										/* aka ROW_USABLE_OFFICE_AREA*/,
		"Parking Space Inside"		  							    /* aka ROW_PARKING_SPACE_INSIDE*/,
		    "Parking Space Outside"	                                /* aka ROW_PARKING_SPACE_OUTSIDE*/,
			"Number of Occupants",									/* aka ROW_NUMBER_OF_OCCUPANTS*/
			"Total Building Rentable Area (RSF)",                   /* ROW_TOTAL_RENTABLE_AREA   */
			"Gross Measured Area"                  /* ROW_GROSS_MEASURED_AREA   */
		};
		
		
		/**
		 * Row indices that getValueAt compares against to choose a cell getter. Positions 0 to 8
		 * line up with the labels in rowNames, so reordering either list means reordering the
		 * other.
		 */
		private final int ROW_GROSS_BUILDING_AREA_WO_PARKING = 0;
		private final int ROW_GROSS_BUILDING_AREA = 1;
		private final int ROW_INSIDE_PARKING_AREA = 2;
		private final int ROW_USABLE_OFFICE_AREA = 3;
		private final int ROW_PARKING_SPACE_INSIDE = 4;
		private final int ROW_PARKING_SPACE_OUTSIDE = 5;
		private final int ROW_NUMBER_OF_OCCUPANTS = 6;
		private final int ROW_TOTAL_RENTABLE_AREA = 7;
		private final int ROW_GROSS_MEASURED_AREA = 8;
		private final int ROW_BUILDING_USFGSF = 9;
		private final int ROW_SKIN_RATIO = 10;
		private final int ROW_FENESTRATION_RATIO = 11;
		public String getColumnName(int column) { return columnNames[column]; }
		
		public int getColumnCount() {
			return columnNames.length;
		}

		public int getRowCount() {
			return rowNames.length;
		}

		/**
		 * Tracing a call: getValueAt(2, 1) matches ROW_INSIDE_PARKING_AREA and returns
		 * getInsideParkingArea(1), the formatted sum of STP space areas. An unqualified call
		 * resolves to the nested class's own method when one exists, as for getGrossBuildingArea;
		 * otherwise it resolves to the outer static method, as for getUsableOfficeArea.
		 */
		public Object getValueAt(int rowIndex, int columnIndex) {
			if (columnIndex == 0){
				return rowNames[rowIndex];
			}else{
				if (rowIndex == ROW_GROSS_BUILDING_AREA_WO_PARKING){ 
					return getGrossBuildingAreaWOParking(columnIndex);
				}
				else if (rowIndex == ROW_GROSS_BUILDING_AREA){
				    return getGrossBuildingArea(columnIndex);
				}
				else if (rowIndex == ROW_INSIDE_PARKING_AREA){
					return getInsideParkingArea(columnIndex);
				}
				else if (rowIndex == ROW_USABLE_OFFICE_AREA){ 
					return getUsableOfficeArea(columnIndex);
				}
				else if (rowIndex == ROW_PARKING_SPACE_INSIDE){ 
					return getParkingSpaceInside(columnIndex);
				}
				else if (rowIndex == ROW_PARKING_SPACE_OUTSIDE){ 
					return getParkingSpaceOutside(columnIndex);
				}
				else if (rowIndex == ROW_NUMBER_OF_OCCUPANTS){ 
					return getOccupantNumber(columnIndex);
				}
				else if (rowIndex == ROW_TOTAL_RENTABLE_AREA){ 
					return AreaTableDataSource.getTotalRentableArea(columnIndex);
				}
				else if (rowIndex == ROW_GROSS_MEASURED_AREA){ 
					return AreaTableDataSource.getMeasuredGrossBuildingArea(columnIndex);
				}
				else if (rowIndex == ROW_BUILDING_USFGSF){
					return getBuildingUSFGSF(columnIndex);
				}
				else if (rowIndex == ROW_SKIN_RATIO){
					return getSkinRatio(columnIndex);
				}
				else if (rowIndex == ROW_FENESTRATION_RATIO){
					return getFenestrationRatio(columnIndex);
				}
			}
			// Reached when a non-label column's row index matches none of the branches above.
			return "";
		}

		/**
		 * Adds the polygon area of every space whose STAR type is STP. Unlike the storey sums,
		 * these areas are not rounded through AreaUnitType before they are added.
		 */
		private double getParkingAreaInside(){
			double parkArea = 0.0;
		
			SSpace[] spaces = (SSpace[])BomaPlugin.getInstances(SSpace.class);
			for (int i = 0; i < spaces.length; i++) {
				if (BOMAUtils.getSTARSpaceType(spaces[i]) == STARSpaceType.STP){
					parkArea += BOMAUtils.getPolygonArea(spaces[i]);
				}
			}
			return parkArea;
		}
		

		/**
		 * Gets value at cell displaying the building gross area without the inside parking area
		 */
		private Object getGrossBuildingAreaWOParking(int columnIndex) {
			Object value = null;
			switch (columnIndex) {
			case COLUMN_DESIGN_VALUE:
				//get gross building area
				double gross = AreaTableDataSource.getBuildingGrossArea();
				double park = getParkingAreaInside();
				value = UnitSettingPlugin.getInstance().getAreaFormat()
						.format(gross - park);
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
		 * Gets value at cell displaying the whole building gross area 
		 */
		private Object getGrossBuildingArea(int columnIndex) {
			Object value = null;
			switch (columnIndex) {
			case COLUMN_DESIGN_VALUE:
				value = UnitSettingPlugin.getInstance().getAreaFormat()
						.format(AreaTableDataSource.getBuildingGrossArea());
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

		private Object getInsideParkingArea(int columnIndex) {
			Object value = null;
			switch (columnIndex) {
			case COLUMN_DESIGN_VALUE:
				value = UnitSettingPlugin.getInstance().getAreaFormat()
						.format(getParkingAreaInside());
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
		 * The design value is still an empty string here, so all three non-label columns of this
		 * row come out blank.
		 */
		private Object getParkingSpaceInside(int columnIndex) {
			Object value = null;
			switch (columnIndex) {
			case COLUMN_DESIGN_VALUE:
				value = ""; // TODO implement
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

		
		private Object getParkingSpaceOutside(int columnIndex) {
			Object value = null;
			switch (columnIndex) {
			case COLUMN_DESIGN_VALUE:
				value = ""; // TODO implement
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

		private Object getOccupantNumber(int columnIndex) {
			Object value = null;
			switch (columnIndex) {
			case COLUMN_DESIGN_VALUE:
				value = ""; // TODO implement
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
		 * getBuildingUSFGSF 			calculates USF/GSF ratio using the 'Building Usable Office Area' 
		 *                                /divide/ 'Total Building Gross Area'
		 */
		private Object getBuildingUSFGSF(int columnIndex) {
			Object value = null;
			switch (columnIndex) {
			case COLUMN_DESIGN_VALUE:
				// Both operands are per-storey sums. For example, an office area of 1500 over a
				// gross area of 2000 passes 0.75 to the percent format. A gross area of zero makes
				// the double division yield Infinity or NaN rather than throw.
				double officeArea = AreaTableDataSource.getBuildingUsableOfficeArea();
				double grossArea = AreaTableDataSource.getBuildingGrossArea();
				value = UnitSettingPlugin.getInstance().getPercentFormat()
						.format(officeArea / grossArea);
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

		private Object getSkinRatio(int columnIndex){
			Object value = null;
			switch (columnIndex) {
			case COLUMN_DESIGN_VALUE:
				// skin ratio = external wall gross area / building gross area
				Iterator ite = getExternalWalls().iterator();
				SWall aWall;
				// For example, external walls of 300 and 200 give a skin area of 500; over a gross
				// area of 2000, that passes 0.25 to the percent format.
				double grossArea = AreaTableDataSource.getBuildingGrossArea();
				double skinArea = 0;
				while (ite.hasNext()){
					aWall = (SWall)ite.next();
					skinArea += aWall.grossArea.getDoubleValue();
				}
				double ratio = skinArea / grossArea;
				value = UnitSettingPlugin.getInstance().getPercentFormat().format(ratio);
				break;
			case COLUMN_TARGET_VALUE:
				value = ""; 
				break;
			case COLUMN_VARIANCE:
				value = ""; 
				break;
			}
			return  value.toString();
		}

		private Object getFenestrationRatio(int columnIndex){
			Object value = null;
			switch (columnIndex) {
			case COLUMN_DESIGN_VALUE:
				// The glazed-wall set is fetched once and passed to every storey's fenestration
				// sum, so all storeys see the same extra walls.
				SBuildingStorey[] 	stos = BomaPlugin.getStoreys();
				Set glazedWalls = getExtraGlazedWalls();
				double fenestrationArea = 0;
				for (int i = 0; i < stos.length; i++) {
					fenestrationArea += BOMAUtils.getStoFenestrationArea(stos[i], glazedWalls);
				}
				// calculate skinArea:
				Iterator ite = getExternalWalls().iterator();
				SWall aWall;
				double skinArea = 0;
				while (ite.hasNext()){
					aWall = (SWall)ite.next();
					skinArea += aWall.grossArea.getDoubleValue();
				}
				double ratio = fenestrationArea / skinArea;
				value = UnitSettingPlugin.getInstance().getPercentFormat().format(ratio);
				break;
			case COLUMN_TARGET_VALUE:
				value = ""; 
				break;
			case COLUMN_VARIANCE:
				value = ""; 
				break;
			}
			return  value.toString();
		}
		
		/**
		 * Looks for the extra glazed walls on the first constraint of the parameter model whose
		 * class name ends in GSAEfficiencyRatioConstraint and whose getter call succeeds. Falls
		 * back to the empty set when there is no parameter model, no such constraint, or every
		 * reflective call fails.
		 */
		private Set getExtraGlazedWalls(){
			// the glazed walls come from the efficiency ratio constraint of the parameter model
			ConstraintModel cset = SpatialReport.getParameterModel();
			if (cset != null) {
				
				Constraint[] constraints = (Constraint[])cset.findAll(Constraint.class);
				for (int i = 0; i < constraints.length; i++) {
						
					Class clazz = constraints[i].getClass();
					  if (clazz.getName().endsWith("GSAEfficiencyRatioConstraint")){
						  // the constraint class is not visible here, so its getter is called reflectively
							try {
								// Each reflective failure below is printed and the loop moves on
								// to the next constraint instead of returning.
								Method getExternalGlazedWallsMethod = clazz.getMethod("getExternalGlazedWalls");
								Object glazedWalls = 
									getExternalGlazedWallsMethod.invoke(constraints[i]);
								// The cast is outside the catch list, so a result that is not a
								// Set raises ClassCastException to the caller.
								return (Set)glazedWalls;
							} catch (SecurityException e) {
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
			// Collections.EMPTY_SET is immutable, so callers may read the fallback but must not
			// add to it.
			return Collections.EMPTY_SET;
		}
		
		/**
		 * Keeps every wall whose isExternal flag is true. The HashSet holds each wall reference
		 * only once, even if the same wall appears twice in the array.
		 */
		protected HashSet getExternalWalls()
	    {
	        HashSet comps = new HashSet();

	        SWall[] walls = (SWall[])BomaPlugin.getInstances(SWall.class);
	        for (int i = 0; i < walls.length; i++)
	        {
	        	if (walls[i].isExternal.getBooleanValue())
	        	{
	        		comps.add(walls[i]);
	        	}
	        }
	        return comps;
	    }
	}
	
	/**
	 * Matches the nested model's method of the same name; getValueAt resolves its unqualified call
	 * to the nested copy rather than this one.
	 */
	static Object getGrossBuildingArea(int columnIndex) {
		Object value = null;
		switch (columnIndex) {
		case COLUMN_DESIGN_VALUE:
			value = UnitSettingPlugin.getInstance().getAreaFormat()
					.format(AreaTableDataSource.getBuildingGrossArea());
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
	 * Each storey's gross area is rounded before it is added, so the total can differ from
	 * rounding the raw sum once. With no storeys, the result is 0.
	 */
	static double getBuildingGrossArea(){
		SBuildingStorey[] stos = 
			BomaPlugin.getStoreys();

    	double val = 0;
        for (int i = 0; i < stos.length; i++) {
        	double grossBuildingArea = AreaUnitType.SQUARE_METER
            		.getRoundedInternalValue(BOMAUtils.getGrossBuildingArea(stos[i]));
        	val += grossBuildingArea;
        	}
       return val;
	}
	
	
	/**
	 * Uses the same rounded per-storey gross area as getBuildingGrossArea and multiplies it by the
	 * storey height. For example, an area of 200 with a height of 3000 adds 200 × 3 = 600.
	 */
	static double getBuildingVolume(){
		SBuildingStorey[] stos = 
			BomaPlugin.getStoreys();

    	double val = 0;
        for (int i = 0; i < stos.length; i++) {
        	double grossBuildingArea = AreaUnitType.SQUARE_METER
            		.getRoundedInternalValue(BOMAUtils.getGrossBuildingArea(stos[i]));
        	double height = stos[i].height.getDoubleValue();
        	// storey height is scaled down by 1000 before multiplying with the area
        	val += grossBuildingArea * (height/1000);
        	}
       return val;
	}

	/**
	 * Follows the getBuildingGrossArea pattern but sums each storey's measured gross area,
	 * rounding per storey before adding.
	 */
	static Object getMeasuredGrossBuildingArea(int columnIndex) {
		Object value = null;
		switch (columnIndex) {
		case COLUMN_DESIGN_VALUE:
			SBuildingStorey[] stos = 
				BomaPlugin.getStoreys();

	    	double val = 0;
	        for (int i = 0; i < stos.length; i++) {
	        	double measuredGrossBuildingArea = AreaUnitType.SQUARE_METER
	            		.getRoundedInternalValue(BOMAUtils.getMeasuredGrossArea(stos[i]));
	        	val += measuredGrossBuildingArea;
	        	}
	       value =  UnitSettingPlugin.getInstance().getAreaFormat()
			.format(val);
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
	 * Computes the same unrounded STP polygon sum as the nested getParkingAreaInside and formats
	 * it as an area.
	 */
	static Object getGrossParkingArea(int columnIndex) {
		Object value = null;
		switch (columnIndex) {
		case COLUMN_DESIGN_VALUE:
			// sum all STP rooms geometric areas:

			SSpace[] spaces = (SSpace[])BomaPlugin.getInstances(SSpace.class);
			double val = 0.0;

			for (int i = 0; i < spaces.length; i++) {
				if ((BOMAUtils.getSTARSpaceType(spaces[i]) == 
						STARSpaceType.STP)){
					val += BOMAUtils.getPolygonArea(spaces[i]);
				}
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
	 * Returns an empty string for every column, including the design value.
	 */
	static Object getNumberOfParkingSlots(int columnIndex) {
		Object value = null;
		switch (columnIndex) {
		case COLUMN_DESIGN_VALUE:
			value = "";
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
	 * Sums over building instances rather than storeys, rounding each building's rentable area
	 * before adding, so several buildings in the model add up to one total.
	 */
	static Object getTotalRentableArea(int columnIndex) {
		Object value = null;
		switch (columnIndex) {
		case COLUMN_DESIGN_VALUE:

			SBuilding[] builds = (SBuilding[])BomaPlugin.getInstances(SBuilding.class);
			double val = 0;
            for (int i = 0; i < builds.length; i++) {
            	double rentArea = AreaUnitType.SQUARE_METER
            		.getRoundedInternalValue(BOMAUtils.getBuildingRentableArea(builds[i]));
            	val += rentArea;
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
	 * getValueAt reaches this static method for the rentable-space row through an unqualified
	 * call, because the nested model has no method of this name.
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
	 * Also serves as the numerator of the USF/GSF ratio, so both use the same per-storey rounding
	 * as getBuildingGrossArea.
	 */
	static double getBuildingUsableOfficeArea(){
		// sum of the usable office area of each storey
		SBuildingStorey[] stos = 
			BomaPlugin.getStoreys();
	    	double val = 0;
            for (int i = 0; i < stos.length; i++) {
            	double usableOfficeArea = AreaUnitType.SQUARE_METER
                		.getRoundedInternalValue(BOMAUtils.getFloorUsableOfficeArea(stos[i]));
	        	val += usableOfficeArea;
            }
        return val;
	}
}
