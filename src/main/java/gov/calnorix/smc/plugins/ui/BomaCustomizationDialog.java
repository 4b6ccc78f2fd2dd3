/*
 * Modal dialog that assigns one ANSI/BOMA category to a group of spaces. The caller passes two
 * space collections: one from the selection set and one from the BOMA view tree. The dialog shows
 * a radio button for each source, with a label giving its count, and one radio button for each
 * defined category. Panels are built lazily by getter methods that initialize() reaches through
 * the content pane, and the category buttons are created once and shared by the category panel and
 * ok(). On OK, the chosen category goes to every non-group SSpace in the chosen collection and the
 * model is flagged as modified; Cancel only hides the dialog.
 */
package gov.calnorix.smc.plugins.ui;

import com.solibri.sae.solibri.construction.SSpace;
import com.solibri.saf.core.Application;
import com.solibri.saf.plugins.modelhandling.ProductModelHandlingPlugin;
import com.solibri.saf.plugins.selectionplugin.SelectionPlugin;

import gov.calnorix.smc.plugins.ANSIBOMACategory;
import gov.calnorix.smc.plugins.BOMAUtils;
import gov.calnorix.smc.plugins.views.BomaView;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.TitledBorder;

public class BomaCustomizationDialog extends JDialog
{
	private static final long serialVersionUID = 1L;
	
	private JPanel jContentPane = null;
	private JPanel jPanel = null;
	private JPanel jPanel1 = null;
	private JButton okButton = null;
	private JButton cancelButton = null;
	private JPanel jPanel2 = null;
	private JPanel jPanel3 = null;
	private JRadioButton selectionSetRadioButton = null;
	private JRadioButton treeSelectionRadioButton = null;
	/**
	 * Built once by getCategoryButtons(); the same instances are shown in the category panel and
	 * read by ok(), so the button the user clicks is the one ok() inspects.
	 */
	private BomaCustomizationDialog.BomaCategoryRadioButton[] categoryButtons = null;
	/**
	 * Either collection may hold objects other than SSpace, which ok() skips; the sizes decide
	 * which source buttons are enabled and the counts shown in the labels.
	 */
	private final Collection treeSpaces;
	private final Collection selectionSetSpaces;

	public BomaCustomizationDialog(Collection selectionSetSpaces, Collection treeSpaces)
	{
		super( Application.getApplication().getFrame() );
		// Both collections must be assigned before initialize(), because the panel getters it
		// reaches read their sizes.
		this.selectionSetSpaces = selectionSetSpaces;
		this.treeSpaces = treeSpaces;
		initialize();
	}

	private void initialize()
	{
		// This fixed size is replaced by pack() below, which sizes the dialog to its contents.
		this.setSize(300, 200);
		this.setTitle( "Change Space ANSI/BOMA Space Category" );
		this.setModal( true );
		this.setResizable( false );
		this.setContentPane(getJContentPane());
		// The BOMA view tree is preferred when it has spaces, otherwise the selection set is
		// chosen; if both are empty the selection-set button is selected while disabled, and OK
		// then changes no space but still marks the model modified.
		if ( !treeSpaces.isEmpty() )
		{
			getTreeSelectionRadioButton().setSelected( true );
		}
		else
		{
			getSelectionSetRadioButton().setSelected( true );
		}
		this.pack();
	}

	private JPanel getJContentPane()
	{
		// Buttons go in row 1 with no vertical weight, so extra height goes to the options panel
		// in row 0; gridy, not the order of add() calls, decides placement.
		if (jContentPane == null) {
			GridBagConstraints c3 = new GridBagConstraints();
			c3.gridx = 0;
			c3.gridy = 1;
			c3.weightx = 1.0;
			c3.fill = GridBagConstraints.BOTH;
			c3.anchor = GridBagConstraints.NORTHWEST;
			GridBagConstraints c = new GridBagConstraints();
			c.gridx = 0;
			c.gridy = 0;
			c.weightx = 1.0;
			c.weighty = 1.0;
			c.fill = GridBagConstraints.BOTH;
			c.anchor = GridBagConstraints.NORTHWEST;
			jContentPane = new JPanel();
			jContentPane.setLayout( new GridBagLayout() );
			jContentPane.add(getJPanel1(), c3);
			jContentPane.add(getJPanel(), c);
		}
		return jContentPane;
	}

	/**
	 * This method initializes jPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanel() {
		if (jPanel == null)
		{
			// The New Category panel takes row 1 and the Spaces panel row 0, so the source choice
			// sits above the categories even though it is added second.
			GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
			gridBagConstraints4.gridx = 0;
			gridBagConstraints4.gridy = 1;
			gridBagConstraints4.fill = GridBagConstraints.BOTH;
			gridBagConstraints4.anchor = GridBagConstraints.NORTHWEST;
			gridBagConstraints4.weightx = 1.0;
			gridBagConstraints4.weighty = 1.0;
			gridBagConstraints4.insets = new Insets(10, 10, 0, 10);
			GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
			gridBagConstraints2.gridx = 0;
			gridBagConstraints2.gridy = 0;
			gridBagConstraints2.fill = GridBagConstraints.BOTH;
			gridBagConstraints2.anchor = GridBagConstraints.NORTHWEST;
			gridBagConstraints2.weightx = 1.0;
			gridBagConstraints2.weighty = 1.0;
			gridBagConstraints2.insets = new Insets(10, 10, 0, 10);
			jPanel = new JPanel();
			jPanel.setLayout(new GridBagLayout());
			jPanel.add(getJPanel3(), gridBagConstraints4);
			jPanel.add(getJPanel2(), gridBagConstraints2);
		}
		return jPanel;
	}

	/**
	 * This method initializes jPanel1	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanel1()
	{
		if (jPanel1 == null) {
			// OK takes column 0 with all the horizontal weight and a north-east anchor, which
			// pushes it against Cancel in column 1, so both buttons sit at the right edge with OK
			// on the left.
			GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
			gridBagConstraints1.insets = new Insets(10, 10, 10, 0);
			gridBagConstraints1.anchor = GridBagConstraints.NORTHEAST;
			gridBagConstraints1.weightx = 1.0;
			gridBagConstraints1.gridx = 0;
			gridBagConstraints1.gridy = 0;
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
			gridBagConstraints.insets = new Insets(10, 10, 10, 10);
			gridBagConstraints.gridx = 1;
			gridBagConstraints.gridy = 0;
			jPanel1 = new JPanel();
			jPanel1.setLayout(new GridBagLayout());
			jPanel1.add(getCancelButton(), gridBagConstraints);
			jPanel1.add(getOkButton(), gridBagConstraints1);
		}
		return jPanel1;
	}

	/**
	 * This method initializes okButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getOkButton() {
		if (okButton == null) {
			okButton = new JButton();
			okButton.setText("OK");
			okButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e)
				{
					ok();
				}
			});
		}
		return okButton;
	}

	/**
	 * This method initializes cancelButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getCancelButton() {
		if (cancelButton == null) {
			cancelButton = new JButton();
			cancelButton.setText("Cancel");
			cancelButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e)
				{
					cancel();
				}
			});
		}
		return cancelButton;
	}

	/**
	 * Hides without touching any space; the components keep their state while hidden.
	 */
	protected void cancel()
	{
		this.setVisible( false );
	}

	protected void ok()
	{
		// Stays UNDEFINED when no category button is selected; otherwise the first selected button
		// in array order wins.
		ANSIBOMACategory category = ANSIBOMACategory.UNDEFINED;
		BomaCategoryRadioButton[] buttons = getCategoryButtons();
		for ( int i = 0; i < buttons.length; ++i )
		{
			if ( buttons[i].isSelected() )
			{
				category = buttons[i].category;
				break;
			}
		}
		// The selection-set collection is used whenever the tree button is not selected.
		Collection selection = getTreeSelectionRadioButton().isSelected() ?
				treeSpaces : selectionSetSpaces;
		Iterator iter = selection.iterator();
		while ( iter.hasNext() )
		{
			Object selected = iter.next();
			// Objects that are not SSpace, and spaces that are space groups, are passed over
			// without error.
			if ( selected instanceof SSpace )
			{
				SSpace space = (SSpace) selected;
				if (!space.isSpaceGroup())
				{
					BOMAUtils.setBOMACategory( space, category );
				}
			}
		}
		// Set even when no space was changed, for example when the chosen collection is empty.
		ProductModelHandlingPlugin.getInstance().setModelModified( true );
		setVisible( false );
	}

	public BomaCategoryRadioButton[] getCategoryButtons()
	{
		// One button per ANSIBOMACategory.VALS entry, in that order, with the first preselected;
		// later calls return the same array.
		if (categoryButtons == null)
		{
			categoryButtons = new BomaCategoryRadioButton[ANSIBOMACategory.VALS.length];
			for ( int i = 0; i < ANSIBOMACategory.VALS.length; ++i )
			{
				categoryButtons[i] = new BomaCategoryRadioButton( this, ANSIBOMACategory.VALS[i]);
				if ( i == 0 )
				{
					categoryButtons[i].setSelected( true );
				}
			}
		}
		return categoryButtons;
	}
	
	/**
	 * Radio button tied to one category and labeled with its toString(); ok() and getJPanel3()
	 * read its category field directly.
	 */
	private static class BomaCategoryRadioButton extends JRadioButton
	{
		private static final long serialVersionUID = 1L;
		private final ANSIBOMACategory category;
		final BomaCustomizationDialog owner;
		private BomaCategoryRadioButton( BomaCustomizationDialog dialog, ANSIBOMACategory category )
		{
			super ( category.toString() );
			this.owner = dialog;
			this.category = category;
		}
	}

	private JPanel getJPanel2() {
		if (jPanel2 == null)
		{
			TitledBorder border = BorderFactory.createTitledBorder( "Spaces" );
			border.setTitle( "Spaces" );
			GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
			gridBagConstraints3.gridx = 0;
			gridBagConstraints3.gridy = 1;
			gridBagConstraints3.anchor = GridBagConstraints.NORTHWEST;
			gridBagConstraints3.insets = new Insets(5, 10, 10, 0);
			gridBagConstraints3.weightx = 1.0;
			GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
			gridBagConstraints11.gridx = 0;
			gridBagConstraints11.gridy = 0;
			gridBagConstraints11.anchor = GridBagConstraints.NORTHWEST;
			gridBagConstraints11.insets = new Insets(10, 10, 0, 0);
			gridBagConstraints11.weightx = 1.0;
			GridBagConstraints gridBagConstraints3a = new GridBagConstraints();
			gridBagConstraints3a.gridx = 1;
			gridBagConstraints3a.gridy = 1;
			gridBagConstraints3a.anchor = GridBagConstraints.WEST;
			gridBagConstraints3a.insets = new Insets(5, 5, 10, 10);
			gridBagConstraints3a.weightx = 1.0;
			GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
			gridBagConstraints6.gridx = 1;
			gridBagConstraints6.gridy = 0;
			gridBagConstraints6.anchor = GridBagConstraints.WEST;
			gridBagConstraints6.insets = new Insets(10, 5, 0, 10);
			gridBagConstraints6.weightx = 1.0;
			// Each label names a source and its count, e.g. a view named Selection with 3 spaces
			// reads "Selection View (3 spaces selected)", and String.valueOf turns a null view
			// name into the text null; the radio buttons have no text, so these labels in column 1
			// describe them.
			JLabel selectionViewLabel = new JLabel(
				new StringBuffer( String.valueOf( SelectionPlugin.getInstance().getSelectionView().getName() ) )
					.append( " View (" ).append( selectionSetSpaces.size() )
						.append( " spaces selected)" ).toString(),
					SelectionPlugin.getInstance().getSelectionView().getIcon(),
					JLabel.LEFT );
			JLabel bomaViewLabel = new JLabel(
				new StringBuffer( String.valueOf( BomaView.getInstance().getName() ) )
					.append( " View (" ).append( treeSpaces.size() )
						.append( " spaces selected)" ).toString(),
					BomaView.getInstance().getIcon(),
					JLabel.LEFT );
	        jPanel2 = new JPanel();
			jPanel2.setLayout( new GridBagLayout() );
			jPanel2.setBorder( border );
			jPanel2.add( getTreeSelectionRadioButton(), gridBagConstraints3 );
			jPanel2.add( getSelectionSetRadioButton(), gridBagConstraints11 );
			jPanel2.add( selectionViewLabel, gridBagConstraints6 );
			jPanel2.add( bomaViewLabel, gridBagConstraints3a );
			// Grouping the two source buttons makes them mutually exclusive.
			ButtonGroup buttonGroup = new ButtonGroup();
			buttonGroup.add( getSelectionSetRadioButton() );
			buttonGroup.add( getTreeSelectionRadioButton() );
		}
		return jPanel2;
	}

	private JPanel getJPanel3() {
		if (jPanel3 == null) {
			jPanel3 = new JPanel();
			jPanel3.setLayout(new GridBagLayout());
			jPanel3.setBorder( BorderFactory.createTitledBorder( "New Category" ) );
			BomaCategoryRadioButton[] buttons = getCategoryButtons();
			ButtonGroup buttonGroup = new ButtonGroup();
			int row = 0;
			// Rows start at 1 because row is incremented before use, and UNDEFINED is skipped, so
			// VALS holding UNDEFINED and two other values puts those two in rows 1 and 2.
			for ( int i = 0; i < buttons.length; ++i )
			{
				if ( buttons[i].category != ANSIBOMACategory.UNDEFINED )
				{
					GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
					gridBagConstraints5.gridx = 0;
					++row;
					gridBagConstraints5.gridy = row;
					gridBagConstraints5.anchor = GridBagConstraints.NORTHWEST;
					gridBagConstraints5.insets = new Insets(5, 10, 0, 10);
					gridBagConstraints5.weighty = 1.0;
					gridBagConstraints5.weightx = 10.0;
					jPanel3.add( buttons[i], gridBagConstraints5 );
					// Only the shown buttons join this group, which makes them mutually exclusive.
					buttonGroup.add( buttons[i] );
				}
			}
		}
		return jPanel3;
	}

	/**
	 * This method initializes selectionSetRadioButton	
	 * 	
	 * @return javax.swing.JRadioButton	
	 */
	private JRadioButton getSelectionSetRadioButton() {
		if (selectionSetRadioButton == null) {
			selectionSetRadioButton = new JRadioButton();
			// Enabled only when the selection set holds at least one object, so an empty source
			// cannot be picked.
			selectionSetRadioButton.setEnabled( selectionSetSpaces.size() > 0 );
		}
		return selectionSetRadioButton;
	}

	/**
	 * This method initializes treeSelectionRadioButton	
	 * 	
	 * @return javax.swing.JRadioButton	
	 */
	private JRadioButton getTreeSelectionRadioButton() {
		if (treeSelectionRadioButton == null) {
			treeSelectionRadioButton = new JRadioButton();
			// Same rule for the BOMA view tree collection.
			treeSelectionRadioButton.setEnabled( treeSpaces.size() > 0 );
		}
		return treeSelectionRadioButton;
	}

}
