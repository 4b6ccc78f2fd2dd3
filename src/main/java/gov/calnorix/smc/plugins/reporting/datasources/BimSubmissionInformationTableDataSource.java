/*
 * Builds a fixed three-row metric/value table holding the model name, the Model Date row read from
 * IdentificationType.VERSION, and the authoring application. All values are read once, in the
 * constructor, from the SModel entity found in the current model, so the table shows the model
 * that was loaded when the data source was created.
 */
package gov.calnorix.smc.plugins.reporting.datasources;

import com.solibri.sae.redox.Model;
import com.solibri.sae.solibri.construction.SModel;
import com.solibri.saf.plugins.componentviewerplugin.ui.IdentificationType;
import com.solibri.saf.plugins.modelhandling.ProductModelHandlingPlugin;

import java.util.Arrays;
import java.util.Vector;

//-----------------------------------------------------------------------------
//        TABLEMODEL for the BIM Submission Information Table
//-----------------------------------------------------------------------------
public class BimSubmissionInformationTableDataSource extends
		RobustTableModelDataSource {
	public BimSubmissionInformationTableDataSource() {
		super(new SubmissionInformationTableModel());
	}

	private static class SubmissionInformationTableModel extends
			FormattedTableModel {
		private static final long serialVersionUID = 1L;

		private static final String[] columnNames = { "metric", "value" };

		SubmissionInformationTableModel() {
			super(new Vector<Vector>(), new Vector<String>(Arrays
					.asList(columnNames)));

			// Rows are appended to the vector getDataVector returns, after the superclass has
			// received the empty data and the two column names.
			Vector<Vector> data = getDataVector();

			Model model = (Model) ProductModelHandlingPlugin.getInstance()
					.getCurrentModel();

			Model bimModel = (Model) model.find(SModel.class);

			data.add(createRow("Model Name",
					IdentificationType.NAME.getStringValue(bimModel)));
			data.add(createRow("Model Date",
					IdentificationType.VERSION.getStringValue(bimModel)));
			data.add(createRow("BIM Authoring Tool",
					IdentificationType.APPLICATION.getStringValue(bimModel)));
		}
		
		/**
		 * Builds one row holding the metric label followed by its value, in column order.
		 */
		private Vector createRow(String metric, String value) {
			Vector row = new Vector(getColumnCount());

			row.add(metric);
			row.add(value);
			
			return row;
		}

	}

}
