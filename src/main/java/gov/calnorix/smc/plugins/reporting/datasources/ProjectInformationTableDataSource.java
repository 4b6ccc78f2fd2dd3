package gov.calnorix.smc.plugins.reporting.datasources;

import gov.calnorix.smc.plugins.reporting.SpatialReport;

import java.util.Date;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;

/**
 * This table data source is for project information fields; dates are
 * returned as strings.
 */
public class ProjectInformationTableDataSource extends RobustTableModelDataSource {

	public ProjectInformationTableDataSource() {
		super(SpatialReport.getProjectInformationTableModel());
	}

	/**
	 * A Date from the model is returned as its toString() text rather than as a Date; every other
	 * value passes through unchanged.
	 */
	public Object getFieldValue(JRField jrField) throws JRException {
		Object value = super.getFieldValue(jrField);
		if (value instanceof Date) {
			value = value.toString();
		}
		return value;
	}
}
