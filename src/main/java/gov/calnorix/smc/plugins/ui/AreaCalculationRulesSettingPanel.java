/*
 * Settings panel for choosing between the ANSI/BOMA and GSA rentable-area calculation methods.
 * initialize lays out the two radio buttons, which share one ButtonGroup so selecting one
 * deselects the other, and preselects the one matching BOMASettings; commit writes the selection
 * back to BOMASettings.
 */
package gov.calnorix.smc.plugins.ui;

import com.solibri.saf.core.PluginSettingsPanel;

import gov.calnorix.smc.plugins.BOMASettings;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

class AreaCalculationRulesSettingPanel extends PluginSettingsPanel
{
	private static final long		serialVersionUID	= 1L;
	private JRadioButton			ansiBomaButton	= null;

	private JRadioButton			gsaRadioButton	= null;

	private ButtonGroup				buttonGroup		= new ButtonGroup();

	private JPanel				fillPanel = null;
	
	public AreaCalculationRulesSettingPanel()
	{
		setName( "Rentable Area Calculation Method" );
		// initialize must run here: commit reads the gsaRadioButton field directly, and it is
		// non-null only after getGsaRadioButton has created it.
		initialize();
	}

	private void initialize()
	{
		GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
		gridBagConstraints11.gridx = 0;
		gridBagConstraints11.fill = GridBagConstraints.BOTH;
		// The fill panel in row 2 takes all extra vertical space (weighty 1.0), keeping the two
		// buttons at the top.
		gridBagConstraints11.weighty = 1.0;
		gridBagConstraints11.gridy = 2;

		GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.insets = new Insets( 5, 5, 5, 5 );
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints1.fill = GridBagConstraints.BOTH;
		gridBagConstraints1.weighty = 0.0;
		gridBagConstraints1.gridy = 1;

		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.insets = new Insets( 5, 5, 0, 5 );
		gridBagConstraints.gridx = 0;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.gridy = 0;

		setSize( 300, 200 );
		setLayout( new GridBagLayout() );
		add( getAnsiBomaButton(), gridBagConstraints );
		add( getGsaRadioButton(), gridBagConstraints1 );
		add( getFillPanel(), gridBagConstraints11 );
		
		// Only an exact match with the ANSI/BOMA constant selects that button; any other stored
		// value preselects GSA.
		JRadioButton activeButton = BOMASettings.getInstance().getAreaCalculationMethod() == BOMASettings.AREA_CALCULATION_METHOD_ANSI_BOMA ? getAnsiBomaButton()
				: getGsaRadioButton();
		activeButton.setSelected( true );
	}

	private JRadioButton getAnsiBomaButton()
	{
		if( ansiBomaButton == null )
		{
			ansiBomaButton = new JRadioButton();
			ansiBomaButton.setText( "ANSI/BOMA " );
			ansiBomaButton.setToolTipText( "Calculation according to " +
					"\u0093Standard Method for Measuring Floor Area in Office Buildings, ANSI/BOMA Z65.1-1996\u0094" );
			// Buttons are created lazily and registered with the shared group once, on first
			// access.
			buttonGroup.add( ansiBomaButton );
		}
		return ansiBomaButton;
	}

	private JRadioButton getGsaRadioButton()
	{
		if( gsaRadioButton == null )
		{
			gsaRadioButton = new JRadioButton();
			gsaRadioButton.setText( "GSA" );
			gsaRadioButton.setToolTipText( "Calculation according to " +
					"\u0093PBS Business Assignment Guide, Office of Real Property Asset Management, May 2005\u0094" );
			buttonGroup.add( gsaRadioButton );
		}
		return gsaRadioButton;
	}

	public boolean commit()
	{
		// Anything but a selected GSA button is stored as ANSI/BOMA.
		int method = gsaRadioButton.isSelected() ? BOMASettings.AREA_CALCULATION_METHOD_GSA
				: BOMASettings.AREA_CALCULATION_METHOD_ANSI_BOMA;
		BOMASettings.getInstance().setAreaCalculationMethod( method );
		return true;
	}

	private JPanel getFillPanel()
	{
		if (fillPanel == null)
		{
			fillPanel = new JPanel();
			fillPanel.setLayout(new GridBagLayout());
		}
		return fillPanel;
	}
}
