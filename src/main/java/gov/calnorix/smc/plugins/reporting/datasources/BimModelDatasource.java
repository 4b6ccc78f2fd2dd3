/*
 * Builds a two-column metric/value table describing the loaded model: counts of spaces and of
 * wall, door, slab and column objects, the IFC file size summed over contained models, and the
 * storey gross area that spaces do not cover. getValueAt returns the fixed label for column 0 and
 * otherwise switches on the row to one helper, which recomputes its value from the current model
 * on every call. Counts and the file size share one DecimalFormat with no fraction digits; areas
 * use the area format from UnitSettingPlugin.
 */
package gov.calnorix.smc.plugins.reporting.datasources;

import com.solibri.sae.redox.ExternalFile;
import com.solibri.sae.redox.Model;
import com.solibri.sae.solibri.SContains;
import com.solibri.sae.solibri.construction.SBuildingStorey;
import com.solibri.sae.solibri.construction.SColumn;
import com.solibri.sae.solibri.construction.SDoor;
import com.solibri.sae.solibri.construction.SModel;
import com.solibri.sae.solibri.construction.SSlab;
import com.solibri.sae.solibri.construction.SSpace;
import com.solibri.sae.solibri.construction.SWall;
import com.solibri.saf.plugins.layoutplugin.LayoutPlugin;
import com.solibri.saf.plugins.modelhandling.ProductModelHandlingPlugin;
import com.solibri.saf.plugins.unitsettingplugin.UnitSettingPlugin;

import gov.calnorix.smc.plugins.BOMAUtils;
import gov.calnorix.smc.plugins.BomaPlugin;

import java.awt.geom.Area;
import java.io.File;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Iterator;

import javax.swing.table.AbstractTableModel;

// --------------------------------------------------------------------
//                      GENERAL BIM INFORMATION TABLE
//
// Only spaces that are not space groups are counted as spaces.
// --------------------------------------------------------------------
public class BimModelDatasource extends RobustTableModelDataSource {
    public BimModelDatasource() {
        super(new BimInfoTableModel());
    }


    private static class BimInfoTableModel extends AbstractTableModel {
        private static final long serialVersionUID = 1L;

        private static final String[] columnNames = {"metric", "value"};

        /**
         * Created with the default locale pattern and then limited to whole numbers in the
         * constructor; field initializers run before the constructor body, so the field is already
         * set there.
         */
        private DecimalFormat integerFmt =  new DecimalFormat();
        
        BimInfoTableModel () {
            integerFmt.setMaximumFractionDigits(0);
        }
        
        /**
         * The order must match the ROW_ constants, which both index this array and select the
         * switch branch.
         */
        private final String[] rowNames = {
                "(Design Gross - Sum of Spaces)",
                "Total Number of Spaces",
                "Total Number of Full Floor Spaces",
                "Total Size of IFC BIM (MB)",
                "Total Number of Wall Objects",
                "Total Number of Door Objects",
                "Total Number of Slab Objects",
                "Total Number of Column Objects"
            };

        private final int COLUMN_METRIC = 0;
        private final int COLUMN_VALUE = 1;

        /**
         * Final with constant initializers, so they are valid case labels in the switch in
         * getValueAt.
         */
        private final int ROW_DG_SUM_OF_SPACES = 0;        
        private final int ROW_NR_SPACES = 1;        
        private final int ROW_NR_FULL_FLOOR_SPACES = 2;
        private final int ROW_IFC_SIZE = 3;        
        private final int ROW_NR_WALLS = 4;        
        private final int ROW_NR_DOORS = 5;        
        private final int ROW_NR_SLABS = 6;
        private final int ROW_NR_COLUMNS = 7;
        

        public String getColumnName(int column) {
            return columnNames[column];
        }

        public int getColumnCount() {
            return columnNames.length;
        }

        /**
         * Fixed at eight rows, whatever the model holds.
         */
        public int getRowCount() {
            return rowNames.length;
        }

        public Object getValueAt(int rowIndex, int columnIndex) {
            if (columnIndex == COLUMN_METRIC) {
                return rowNames[rowIndex];
            }

            SBuildingStorey[] stos = BomaPlugin.getStoreys();
            Arrays.sort(stos, SBuildingStorey.getBuildingStoreyComparator());

            switch (rowIndex) {
	    	case ROW_DG_SUM_OF_SPACES:
	    		return getDesignGrossMinusTotalSpaceArea();
	    	case ROW_NR_SPACES:
	    		return getTotalNrSpaces();
            case ROW_NR_FULL_FLOOR_SPACES:
                return getTotalNrFullFloorSpaces();
            case ROW_IFC_SIZE:
                return getIfcFileSize();
            case ROW_NR_WALLS:
                return getTotalNrComponents(SWall.class);
            case ROW_NR_DOORS:
                return getTotalNrComponents(SDoor.class);
            case ROW_NR_SLABS:
                return getTotalNrComponents(SSlab.class);
	    	case ROW_NR_COLUMNS:
	    		return getTotalNrComponents(SColumn.class);
	    	default:
	    		break;
            }
            
    	// Rows outside 0..7 get an empty cell.
    	return "";
    	
        }

		/**
		 * Counts every instance of the given class that the plugin returns and formats the count
		 * as a whole number.
		 */
		private Object getTotalNrComponents(Class c) {
            int nrComps = BomaPlugin.getInstances(c).length;
            
            return integerFmt.format(nrComps);
		}

		/**
		 * Length in bytes of the file registered under the "IFC" external-file key of one model.
		 * Returns 0 when there is no such entry, when the entry has no file, or when the file is
		 * not on disk.
		 */
		private long getIfcFileSize(Model model) {
	        ExternalFile externalFile = model.getExternalFile("IFC");
	        
	        if (externalFile != null) {
	            File file = externalFile.getFile();
	            if (file != null && file.exists())
	            {
	                return file.length();
	            }
	        }

	        return 0;
		}
		
		/**
		 * Sums those byte lengths over the SModel entities of the current model, then converts to
		 * megabytes rounded half up by adding 0.5 before truncating. Example: 1,572,864 bytes is
		 * 1.5 MB, which becomes 2.0 after adding 0.5 and is shown as 2. 500,000 bytes is about
		 * 0.48 MB, which truncates to 0 and is shown as n/a.
		 */
		private Object getIfcFileSize() {
  			Model model = (Model)
                ProductModelHandlingPlugin.getInstance().getCurrentModel();

  			// loop through all models
	        long size = 0;
            
            Enumeration models = model.getEntities(SModel.class);

            while (models.hasMoreElements())
            {
                Model m = (Model) models.nextElement();
    	        size += getIfcFileSize(m);
            }

		    size =  (long) (size / (1024.0*1024.0) + 0.5);

		    return (size > 0) ? integerFmt.format(size) : "n/a";
		}
		
		/**
		 * Counts spaces whose isSpaceGroup is false.
		 */
		private Object getTotalNrSpaces() {
            
            SSpace[] spaces = (SSpace[])
                (BomaPlugin.getInstances(SSpace.class));
            int nrSpaces = 0;
            
            for (int i=0; i < spaces.length; i++)
            {
                SSpace space = spaces[i];

                if (!space.isSpaceGroup()) {
                	nrSpaces++;
                }
            }
            
            return integerFmt.format(nrSpaces);
			
		}
		
		/**
		 * Counts the opposite set to getTotalNrSpaces: only spaces for which isSpaceGroup is true.
		 */
		private Object getTotalNrFullFloorSpaces() {
            
            SSpace[] spaces = (SSpace[])
                (BomaPlugin.getInstances(SSpace.class));
            int nrSpaces = 0;
            
            for (int i=0; i < spaces.length; i++)
            {
                SSpace space = spaces[i];

                if (space.isSpaceGroup()) {
                	nrSpaces++;
                }
            }
            
            return integerFmt.format(nrSpaces);
			
		}
		
		/**
		 * For each storey, subtracts the area of the union of its contained non-group spaces from
		 * its gross area and adds only the positive remainders. Merging the shapes in a
		 * java.awt.geom.Area counts overlapping spaces once. Example: a gross area of 1000 with
		 * spaces covering 950 adds 50; spaces covering 1020 give -20, which is skipped rather than
		 * lowering the total.
		 */
		private Object getDesignGrossMinusTotalSpaceArea() {
			SBuildingStorey [] storeys = BomaPlugin.getStoreys();
			double area = 0.0d;
			
			for (int i = 0; i < storeys.length; i++)
			{
				SBuildingStorey sto = storeys[i];
			
				// get gross storey area
				double gross = BOMAUtils.getGrossBuildingArea(sto);

				//
				// get spaces via SContains relationship from storey entity
				//
				
	            Iterator ite = sto.getRelated(SContains.class, true, SSpace.class).iterator();
	            // Starts empty, so a storey without non-group spaces contributes its whole gross
	            // area.
	            Area spaceArea = new Area();
	            
	            while (ite.hasNext())
	            {
	                SSpace aSpace = (SSpace) ite.next();

	                if (!aSpace.isSpaceGroup()) {
	                	spaceArea.add(BOMAUtils.getBOMAArea(aSpace));
	                }
	            }
	            
				double floorarea = gross - LayoutPlugin.getArea(spaceArea);
				if (floorarea > 0)
				{
					area += floorarea;
				}
			}
			
			return UnitSettingPlugin.getInstance().getAreaFormat().format(area);
		}
        
        private String getUnknownSpacesPercentage() {
            
            SSpace[] spaces = (SSpace[])
                (BomaPlugin.getInstances(SSpace.class));
            int nrSpaces = 0;
            int nrUnknown = 0;
            
            for (int i=0; i < spaces.length; i++)
            {
                SSpace space = spaces[i];

                if (space.isSpaceGroup()) {
                	nrSpaces++;
                	String name = space.name.getStringValue();

                	if (name == null || name.trim().length() == 0 ||
                			"unknown".equalsIgnoreCase(name))
                	{
                		nrUnknown++;
                	}
                }
            }

            return UnitSettingPlugin.getInstance().getPercentFormat().
            	format((double) nrUnknown / nrSpaces);
        }

    }
    
}
