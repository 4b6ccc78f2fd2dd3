/*
 * Tabbed settings dialog that shows the area calculation rules, visualization and models-to-report
 * panels and commits all three on OK; the models tab is added only when its panel reports it is
 * worth showing.
 */
package gov.calnorix.smc.plugins.ui;

import com.solibri.sae.ui.OkCancelDialog;

import javax.swing.JComponent;
import javax.swing.JTabbedPane;

public class BomaSettingsDialog extends OkCancelDialog
{
	private static final long serialVersionUID = 1L;

	public BomaSettingsDialog()
	{
		super( "Area Calculation Settings" );
		initialize();
	}


	private JTabbedPane tabbedPane = null;
	/**
	 * Field initializers run after super(...) returns and before initialize() in the constructor
	 * body, so these panels exist when initialize() runs.
	 */
	private AreaCalculationRulesSettingPanel areaCalculationRulesSettingPanel = new AreaCalculationRulesSettingPanel();
	private VisualizationSettingsPanel visualizationSettingsPanel = new VisualizationSettingsPanel();
	private ModelsToReportSelectionPanel modelsToReportSelectionPanel = new ModelsToReportSelectionPanel();

	protected JComponent getCustomComponent()
	{
		if (tabbedPane == null) {
			tabbedPane = new JTabbedPane();
			// add(Component) titles each tab with the component's name.
			tabbedPane.add( areaCalculationRulesSettingPanel );
			tabbedPane.add( visualizationSettingsPanel );
			if ( modelsToReportSelectionPanel.isWorthShowing() )
			{
				tabbedPane.add( modelsToReportSelectionPanel );
			}
		}
		return tabbedPane;
	}
	
	protected void okPressed()
	{
		// All three panels commit after the base OK handling, the models panel included even when
		// its tab was left out.
		super.okPressed();
		areaCalculationRulesSettingPanel.commit();
		visualizationSettingsPanel.commit();
		modelsToReportSelectionPanel.commit();
	}

}
