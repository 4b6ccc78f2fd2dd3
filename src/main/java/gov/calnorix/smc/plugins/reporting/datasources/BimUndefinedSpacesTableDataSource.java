/*
 * Builds a four-row report table that counts the spaces in the model, excluding space groups, that
 * lack data: no STAR space type, no name, no real occupant, or a name not on the approved list.
 * The constructor gathers the spaces and their total polygon area once, then each row builder
 * filters the spaces, sums the filtered areas and divides by that total. Approved names are read
 * from the report's parameter model and tested first by exact equality, then as patterns. All
 * values are computed up front, so the table is a snapshot taken when the data source is built.
 */
package gov.calnorix.smc.plugins.reporting.datasources;

import com.solibri.sae.greenox.Constraint;
import com.solibri.sae.greenox.ConstraintModel;
import com.solibri.sae.greenox.DefaultTableParameterModel;
import com.solibri.sae.greenox.TableParameter;
import com.solibri.sae.solibri.construction.SSpace;
import com.solibri.saf.plugins.filteringplugin.Operators;
import com.solibri.saf.plugins.unitsettingplugin.AreaFormat;
import com.solibri.saf.plugins.unitsettingplugin.PercentFormat;

import gov.calnorix.smc.plugins.BOMAUtils;
import gov.calnorix.smc.plugins.BomaPlugin;
import gov.calnorix.smc.plugins.STARSpaceType;
import gov.calnorix.smc.plugins.reporting.SpatialReport;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

public class BimUndefinedSpacesTableDataSource extends RobustTableModelDataSource {
	public BimUndefinedSpacesTableDataSource() {
		super(new UndefinedSpacesTableModel());
	}

	private static class UndefinedSpacesTableModel extends FormattedTableModel {
	
		private static final long serialVersionUID = 1L;
		
		private static final int COLUMN_METRIC = 0;
		private static final int COLUMN_VALUE = 1;
		private static final int COLUMN_USF = 2;
		private static final int COLUMN_OF_MODEL = 3;	
		private static final String[] columnNames =
			{
				"metric",
				"value",
				"usf",
				"ofModel",};
	
		UndefinedSpacesTableModel() {
			// The model starts with no rows; the rows are appended below to the vector the parent
			// holds, so the rows become its data without copying.
			super(new Vector(), new Vector(Arrays.asList(columnNames)));
			Vector data = getDataVector();
			
			double allSpaceArea = 0;
			ArrayList spaces = new ArrayList(600);
			SSpace[] allSpaces = (SSpace[]) BomaPlugin.getInstances(SSpace.class);
			for (int i = 0; i < allSpaces.length; i++) {
				// Space groups are left out of the list and the total alike, so each percentage
				// compares individual spaces with individual spaces.
				if (! allSpaces[i].isSpaceGroup()) {
					spaces.add(allSpaces[i]);
					allSpaceArea += BOMAUtils.getPolygonArea(allSpaces[i]);
				}
			}
			// The row order here is the order the report shows: STAR type, name, occupant,
			// approved name.
			data.add(getNrUndefinedStarSpaceRow(spaces, allSpaceArea));
			data.add(getNrUndefinedSpaceNameRow(spaces, allSpaceArea));
			data.add(getNrUndefinedOccupantRow(spaces, allSpaceArea));
			data.add(getNrUnapprovedSpaceNameRow(spaces, allSpaceArea));
	
			// Only the usf and ofModel columns get format classes; the value column holds the
			// count as a String.
			setColumnClass(COLUMN_USF, AreaFormat.class);
	
			setColumnClass(COLUMN_OF_MODEL, PercentFormat.class);
		}
	
		/**
		 * Each row is label, count, area, share. With 1000 total and 250 undefined the share is
		 * 0.25; when the total is 0 the share is null instead of the NaN or Infinity that dividing
		 * by zero would give.
		 */
		private Vector getNrUndefinedStarSpaceRow(ArrayList spaces, double totalSpaceArea) {
			Vector row = new Vector(getColumnCount());
			row.add("Number of Space undefined in GSA STAR Space Type");
			ArrayList undefinedSpaces = getUndefinedSTARSpaceTypes(spaces);
			double area = getUSFSum(undefinedSpaces);
			row.add(String.valueOf(undefinedSpaces.size()));
			row.add(new Double(area));
			if (totalSpaceArea == 0) {
				row.add(null);
			} else {
				row.add(new Double(area / totalSpaceArea));
			}
			return row;
		}
	
		private Vector getNrUndefinedSpaceNameRow(ArrayList spaces, double totalSpaceArea) {
			Vector row = new Vector(getColumnCount());
			row.add("Number of Spaces undefined in Space Name");
			ArrayList undefinedSpaces = getUndefinedSpaceNames(spaces);
			double area = getUSFSum(undefinedSpaces);
			row.add(String.valueOf(undefinedSpaces.size()));
			row.add(new Double(area));
			if (totalSpaceArea == 0) {
				row.add(null);
			} else {
				row.add(new Double(area / totalSpaceArea));
			}
			return row;
		}
	
		private Vector getNrUndefinedOccupantRow(ArrayList spaces, double totalSpaceArea) {
			Vector row = new Vector(getColumnCount());
			row.add("Number of Spaces undefined/ no occupant in Occupant Organization Name");
			ArrayList undefinedSpaces = getUndefinedTenants(spaces);
			double area = getUSFSum(undefinedSpaces);
			row.add(String.valueOf(undefinedSpaces.size()));
			row.add(new Double(area));
			if (totalSpaceArea == 0) {
				row.add(null);
			} else {
				row.add(new Double(area / totalSpaceArea));
			}
			return row;
		}
	
		private Vector getNrUnapprovedSpaceNameRow(ArrayList spaces, double totalSpaceArea) {
			Vector row = new Vector(getColumnCount());
			row.add("Number of Spaces with unapproved Space Names");
			ArrayList undefinedSpaces = getUnapprovedSpaceNames(spaces);
			double area = getUSFSum(undefinedSpaces);
			row.add(String.valueOf(undefinedSpaces.size()));
			row.add(new Double(area));
			if (totalSpaceArea == 0) {
				row.add(null);
			} else {
				row.add(new Double(area / totalSpaceArea));
			}
			return row;
		}
	
		/**
		 * Adds up the polygon area of the given spaces; an empty list gives 0.0.
		 */
		private double getUSFSum(ArrayList undefinedSpaces) {
			double area = 0.0;
			Iterator ite = undefinedSpaces.iterator();
			while (ite.hasNext()) {
				SSpace aSpace = (SSpace) ite.next();
				area += BOMAUtils.getPolygonArea(aSpace);
			}
			return area;
		}
	
		private ArrayList getUndefinedSTARSpaceTypes(ArrayList spaces) {
			ArrayList undefined = new ArrayList();
			Iterator ite = spaces.iterator();
			while (ite.hasNext()) {
				SSpace aSpace = (SSpace) ite.next(); 
				STARSpaceType star = BOMAUtils.getSTARSpaceType(aSpace);
				if (star == null) {
					undefined.add(aSpace);
				}
			}
			return undefined;
		}
	
		private ArrayList getUndefinedSpaceNames(ArrayList spaces) {
			ArrayList undefined = new ArrayList();
			Iterator ite = spaces.iterator();
			while (ite.hasNext()) {
				SSpace aSpace = (SSpace) ite.next();
				String name = aSpace.name.getStringValue();
				// Only a null name counts here; an empty or blank name is not treated as
				// undefined.
				if (name == null) {
					undefined.add(aSpace);
				}
			}
			return undefined;
		}
	
		private ArrayList getUndefinedTenants(ArrayList spaces) {
			ArrayList undefined = new ArrayList();
			Iterator ite = spaces.iterator();
			while (ite.hasNext()) {
				SSpace aSpace = (SSpace) ite.next();
				String tenant = BOMAUtils.getOccupantOrganizationName(aSpace);
				// Trimming and ignoring case make " undefined " and "UNDEFINED" count the same as
				// no occupant at all.
				if (tenant == null || tenant.trim().equalsIgnoreCase("Undefined")) {
					undefined.add(aSpace);
				}
			}
			return undefined;
		}
	
		private ArrayList getUnapprovedSpaceNames(ArrayList spaces) {
			ArrayList undefined = new ArrayList();
			// Read once per call, not per space. If the list is empty, every space is reported as
			// unapproved.
			Vector approvedSpaceNames =  getApprovedSpaceNames();
			
			Iterator ite = spaces.iterator();
			while (ite.hasNext()) {
				SSpace aSpace = (SSpace) ite.next();
				String name = aSpace.name.getStringValue();
				// An exact equals match skips the pattern scan; otherwise each approved entry is
				// tried as a pattern and the first match ends the scan.
				if ( ! approvedSpaceNames.contains(name)) {
					// approved names may also be patterns
					Enumeration enu = approvedSpaceNames.elements();
					boolean status = false;
					while (enu.hasMoreElements()) {
						String testName = (String) enu.nextElement();
						if (Operators.MATCHES.accept(name, testName)){
							status = true;
							break;
						} else {
							status = false;
						}
					}
					if ( ! status) {
						undefined.add(aSpace);
					}
	
				}
	
		   
			}
			return undefined;
		}
	
		private Vector getApprovedSpaceNames() {
			Vector names = new Vector();
			ConstraintModel cset = SpatialReport.getParameterModel();
			if ( cset != null ) {

				// Constraints are picked by the suffix of their class name, so any subclass name
				// ending this way contributes its list too.
				Constraint[] constraints = (Constraint[]) cset.findAll(Constraint.class);
				for (int i = 0; i < constraints.length; i++) {
					Class clazz = constraints[i].getClass();
					if (clazz.getName().endsWith("SpaceTypesFromAgreedListConstraint")) {
						TableParameter par = (TableParameter) constraints[i].getControlParameter("spaceTypeList");
						if (par != null) {
							
							DefaultTableParameterModel mod = par.getTableModel();
							for (int j = 0; j < mod.getRowCount(); j++) {
								// The name is taken from column 1 of each spaceTypeList row; null
								// or blank cells are skipped, so the list never holds an empty
								// entry.
								String nc = (String) mod.getValueAt(j, 1);
								if (nc == null  || nc.trim().length() <= 0) {
									continue;
								}
								names.add(nc);
							}
						}
					} 
				}

			}
			return names;
		}
	
	}	

}
