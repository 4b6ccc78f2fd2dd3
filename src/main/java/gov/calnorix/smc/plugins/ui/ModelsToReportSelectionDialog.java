/*
 * OK/Cancel dialog around a models-to-report selection panel; callers can ask isWorthShowing()
 * first, and OK commits the panel's choices before the base OK handling runs.
 */
package gov.calnorix.smc.plugins.ui;

import com.solibri.sae.ui.OkCancelDialog;

import javax.swing.JComponent;

public class ModelsToReportSelectionDialog extends OkCancelDialog
{
	private static final long serialVersionUID = 1L;
	
	private ModelsToReportSelectionPanel modelsToReportSelectionPanel = new ModelsToReportSelectionPanel();
	
	public ModelsToReportSelectionDialog()
	{
		super( "Models to Report" );
		initialize();
	}
	
	protected JComponent getCustomComponent()
	{
		return modelsToReportSelectionPanel;
	}
	
	public boolean isWorthShowing()
	{
		return modelsToReportSelectionPanel.isWorthShowing();
	}
	
	protected void okPressed()
	{
		modelsToReportSelectionPanel.commit();
		super.okPressed();
	}
}
