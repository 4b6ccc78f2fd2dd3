package gov.calnorix.smc.plugins;

import com.solibri.sae.solibri.construction.SBuilding;
import com.solibri.sae.solibri.construction.SBuildingStorey;
import com.solibri.sae.solibri.construction.SModel;
import com.solibri.saf.plugins.modelhandling.ProductModelHandlingPlugin;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Enumeration;
import java.util.Vector;
import java.util.prefs.Preferences;

/**
 * Settings for area calculation and visualization, stored in the user preferences.
 */
public final class BOMASettings {

	/**
	 * The node for this package in the user preferences. The values written here persist across
	 * sessions.
	 */
	Preferences prefs;

	private static final String PREFERENCES_KEY = "BOMA_VISUALIZATION";
	private static final String AREA_CALCULATION_METHOD_KEY = "area_calculation_method";
	private static final String SPACE_PROGRAM_REPORT_DIR = "space_program_report_dir";

	public static final int LEVEL_BUILDING = 0;
	public static final int LEVEL_STOREY = 1;
	public static final int LEVEL_TENANT = 2;
	public static final int LEVEL_BUILDING_CATEGORY = 3;
	public static final int LEVEL_ANSIBOMA_CATEGORY = 4;
	public static final int LEVEL_PBS_USABLE_AREA = 5;
	public static final int LEVEL_PBS_SPACE_CATEGORY = 6;
	public static final int LEVEL_PBS_SPACE_TYPE = 7;
	public static final int LEVEL_SPACE = 8;

	/**
	 * Must equal the number of LEVEL_ constants and of rows in the default table. A stored table
	 * with fewer rows is replaced by the defaults.
	 */
	public static final int N_LEVELS = 9;

	public static final int STYLE_GROSS_AREA = 0;
	public static final int STYLE_MEASURED_GROSS_AREA = 1;
	public static final int STYLE_TOTAL_CATEGORY_AREA = 2;
	public static final int STYLE_SPACE_USABLE_AREA = 3;

	public static final int N_STYLES = 4;

	public static final int AREA_CALCULATION_METHOD_ANSI_BOMA = 0;
	public static final int AREA_CALCULATION_METHOD_GSA= 1;

	
	// defaults
	private static final Vector DEFAULT_SETTINGS = new Vector();
	
	static{
		// Rows are indexed by the LEVEL_ constants and columns by the STYLE_ constants, so the row
		// order must match LEVEL_BUILDING..LEVEL_SPACE. For example, row 1, column 1 turns on
		// measured gross area for storeys.
		boolean defaultSettings[][] = {
				{ true, false, false, false }, // Building

				{ true,  true, false, false }, // Storey
				{ false, false, true, false }, // Tenant
				{ false, false, true, false }, // Building category
				{ false, false, true, false }, // ANSI BOMA
				{ false, false, true, false }, // PBS UA
				{ false, false, false, true },	// PBS SC
				{ false, false, false, true },	// PBS ST
				{ false, false, false, true },  // Space

		};
		
		for (int i = 0; i < defaultSettings.length; i++) {
			Vector data = new Vector();
			for (int j = 0; j < defaultSettings[i].length; j++) {
				data.add( defaultSettings[i][j]);
			}
			DEFAULT_SETTINGS.add(data);
		}
	}
	
	

	private Vector visualizationSettings;

	private static BOMASettings instance = null;

	/**
	 * Lazily creates the single shared instance on first use. The preferences are loaded then.
	 */
	public static BOMASettings getInstance(){
		// lazy instantiation
		if( instance == null ) {
			instance = new BOMASettings();
		}
		return instance;
	}
	
	private BOMASettings() {
		
		prefs = Preferences.userNodeForPackage(
				this.getClass() );

		visualizationSettings = null;
		
		loadSettings();
	}

	/**
	 * When the method actually changes, the stored area values on every space, storey and building
	 * of the current model are removed first. This keeps values computed with the old method from
	 * being reused. The new method is stored in either case.
	 */
	public void setAreaCalculationMethod( int method ) {
		// clear all previous area values
		
		if( getInstance().getAreaCalculationMethod() != method ){
			SModel model = (SModel) ProductModelHandlingPlugin.getInstance().getCurrentModel();
			
			// Each storey's BOMA values are removed here.
			Enumeration enu = model.getEntities(SBuildingStorey.class);
			while( enu.hasMoreElements() ) {
				SBuildingStorey sto = (SBuildingStorey) enu.nextElement();
				BOMAUtils.removeBomaValuesDependsSettings( sto );
			}
			
			enu = model.getEntities(SBuilding.class);
			while( enu.hasMoreElements() ) {
				SBuilding build = (SBuilding) enu.nextElement();
				BOMAUtils.removeBomaValuesDependsSettings( build );
			}
			BOMAUtils.clearAreaCaches();
		}
		
		prefs.putInt( AREA_CALCULATION_METHOD_KEY , method );
		
	}

	public int getAreaCalculationMethod(){
		// Defaults to the GSA method when nothing has been stored yet.
		return prefs.getInt( AREA_CALCULATION_METHOD_KEY , AREA_CALCULATION_METHOD_GSA );
	}


	
	
	public File getSpaceProgramReportDirectory(){
		
		// Defaults to the working directory "." when unset.
		String directory = prefs.get( SPACE_PROGRAM_REPORT_DIR, "." );
		return new File(directory);
	}

	public void setSpaceProgramReportDirectory(  File file ){
		
		// A file path is stored as its parent directory, so a chosen report file remembers its
		// folder.
		if( !file.isDirectory() ) {
			file = file.getParentFile();
		}

		prefs.put( SPACE_PROGRAM_REPORT_DIR, file.getAbsolutePath() );
	}

	
	
	

	/**
	 * Return the correct boolean value of the visualization settings object. Defaults to false if
	 * the value cannot be found
	 * 
	 * @param level
	 * @param style
	 * @return
	 */
	public boolean getVisualizationValue(int level, int style) {
		// level must be a LEVEL_ constant and style a STYLE_ constant; other indices throw rather
		// than return false.
		Vector styles = (Vector) visualizationSettings.get(level);
		if (styles != null) {

			Boolean value = (Boolean) styles.get(style);

			if (value != null) {
				return value.booleanValue();
			}
		}
		return false;
	}

	/**
	 * Set the value of the Visualization Style
	 * 
	 * @param level
	 * @param style
	 * @param value
	 */
	public void setVisualizationValue(int level, int style, boolean value) {
		// Changes only the in-memory table. saveSettings must be called to persist it.
		Vector styles = (Vector) visualizationSettings.get(level);

		if (styles != null) {

			styles.set(style, Boolean.valueOf(value));
		}
	}

	/**
	 * load the settings from the preferences store
	 */
	public void loadSettings() {
		// The table is stored as one Java-serialized Vector of Vectors of Boolean. Read failures
		// are printed, and the code falls through to the defaults.
		byte serialized[] = prefs.getByteArray(PREFERENCES_KEY, null);

		if (serialized != null) {
			ObjectInputStream ois = null;

			try {
				ois = new ObjectInputStream(new ByteArrayInputStream(serialized));

				// Read the serialized data and assign to the local Vector
				// object
				// using the conversion
				visualizationSettings = (Vector) ois.readObject();
			} catch (IOException ex) {
				ex.printStackTrace();
			} catch (ClassNotFoundException ex) {
				ex.printStackTrace();
			}
			
		}
		
		// validate object
		// if something went wrong and the loaded object is null or not the right size then build a new object
		if( visualizationSettings == null || visualizationSettings.size() < N_LEVELS ) {
			
			visualizationSettings = new Vector();
			
			// use default settings to fill the new object
			for (int i = 0; i < DEFAULT_SETTINGS.size(); i++) {
				Vector data = (Vector)DEFAULT_SETTINGS.get(i);
				// Each row is copied, so later edits do not change DEFAULT_SETTINGS.
				Vector clonedData = new Vector(data);
				visualizationSettings.add( clonedData );
			}
			
				
		}
	}

	/**
	 * Save the settings in the preferences store
	 */
	public void saveSettings() {
		Vector data = visualizationSettings;

		ByteArrayOutputStream baos = new ByteArrayOutputStream(1000);
		ObjectOutputStream oos = null;

		try {
			oos = new ObjectOutputStream(baos);

			// Write the Vector to the stream
			oos.writeObject(data);

			// Flush the stream and close it
			oos.flush();
			// The stream is closed before toByteArray so that all buffered serialized bytes are
			// included.
			oos.close();
			baos.close();

			prefs.putByteArray(PREFERENCES_KEY, baos.toByteArray());
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

}
