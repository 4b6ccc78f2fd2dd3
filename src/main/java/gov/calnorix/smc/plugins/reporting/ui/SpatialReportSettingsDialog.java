/*
 * Builds a Swing dialog that gathers the settings for a spatial program report: project
 * information in an editable table, a rule set chosen from the open checking models, a snapshot of
 * the first 3D canvas, PDF and/or RTF output, and a target folder and file name. Field
 * initializers run before the constructor body, so the snapshot, the saved report folder and the
 * list of qualifying rule sets already exist when the lazy getters build the components. Each
 * getter creates its component on the first call and returns the same instance after that. The
 * Report action hands the collected values to SpatialReport, and the Refresh action takes a new
 * snapshot.
 */
package gov.calnorix.smc.plugins.reporting.ui;

import com.solibri.sae.cad.java3d.CanvasPanel;
import com.solibri.sae.cad.java3d.Immcanvas;
import com.solibri.sae.cad.java3d.J3dUtils;
import com.solibri.sae.greenox.Constraint;
import com.solibri.sae.greenox.ConstraintModel;
import com.solibri.sae.redox.Model;
import com.solibri.sae.ui.SwingWorker;
import com.solibri.sae.ui.Ui;
import com.solibri.saf.core.Application;
import com.solibri.saf.core.ui.SafTable;
import com.solibri.saf.plugins.checkingplugin.CheckingPlugin;
import com.solibri.saf.plugins.java3dplugin.Snapshot;
import com.solibri.saf.plugins.modelhandling.ProductModelHandlingPlugin;
import com.solibri.sai.pmi.IModel;

import gov.calnorix.smc.plugins.BOMASettings;
import gov.calnorix.smc.plugins.reporting.SpatialReport;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;

import net.sf.jasperreports.engine.JRException;

/** Dialog to input report parameters */
public class SpatialReportSettingsDialog extends JDialog {

	/**
	 * Instance fields and the initializer block below run in textual order, so titleImage is set
	 * twice before goodRuleSets is computed.
	 */
	private static final long serialVersionUID = 1L;
	private javax.swing.JPanel jContentPane = null;
	private JPanel jPanel = null;
	private JScrollPane dataScrollPane = null;
	private JTable dataTable = null;
	private JPanel formatPanel = null;
	private JCheckBox pdfFormatCheckBox = null;
	private JCheckBox rtfFormatCheckBox = null;
	private JPanel filePanel = null;
	private JLabel folderLabel = null;
	private JLabel fileLabel = null;
	private JTextField folderPathTextField = null;
	private JTextField fileNameTextField = null;
	private JPanel snapshotPanel = null;
	private JLabel imagePanel = null;
	private JButton refreshButton = null;
	private JPanel bottomPanel = null;
	private JPanel buttonPanel = null;
	private JButton reportButton = null;
	private JButton cancelButton = null;
	/**
	 * The report instance that ReportAction exports through.
	 */
	SpatialReport report = new SpatialReport();
	/**
	 * This value is replaced right away by the instance initializer below.
	 */
	Image titleImage = SpatialReport.getTitleImage();
	private JButton folderButton = null;
	/**
	 * Starting folder taken from the shared settings; GetFolderAction replaces it, and a
	 * successful export writes it back.
	 */
	File directory = BOMASettings.getInstance()
			.getSpaceProgramReportDirectory();
	{
		// Overwrites the image from SpatialReport with a capture of the first canvas; it becomes
		// null when the scene has no canvases.
		titleImage = getTitleImage();
	}

	/**
	 * Computed during construction, before the constructor body runs, so its warning message can
	 * appear before the dialog itself is built.
	 */
	private Collection goodRuleSets = checkRuleAvailability();
	private JPanel ruleSetPanel = null;
	private JComboBox ruleSetComboBox = null;
	private JLabel ruleSetLabel = null;

	/**
	 * pack() lays out the components, and setSize() then replaces the packed size with a fixed 500
	 * by 700.
	 */
	public SpatialReportSettingsDialog(Frame owner) {
		super(owner);
		setContentPane(getJContentPane());
		setTitle("GSA Spatial Program BIM Report Settings");
		pack();
		setSize(500, 700);
	}

	/**
	 * Keeps each checking model that contains at least one constraint for every required
	 * class-name suffix. Example: a model with only a constraint ending in
	 * "GSAEfficiencyRatioConstraint" gives foundRules {true, false}, so found is false and the
	 * model is left out.
	 */
	private Collection checkRuleAvailability() {
		// A HashSet gives no fixed order, so the order of entries in the rule set combo box is
		// unspecified.
		HashSet goodRuleSets = new HashSet();
		Vector models = CheckingPlugin.getInstance().getModels();
		String[] reqRuleClasses = {
				"GSAEfficiencyRatioConstraint",
				"SpaceTypesFromAgreedListConstraint", };
		for (Iterator iter = models.iterator(); iter.hasNext();) {
			Model model = (Model) iter.next();

			boolean[] foundRules = new boolean[reqRuleClasses.length];
			for (Enumeration rules = model.getEntities(Constraint.class); rules
					.hasMoreElements();) {
				Constraint rule = (Constraint) rules.nextElement();
				// The fully qualified runtime class name is matched with endsWith, so the package
				// is ignored and any class whose name ends in the suffix also counts.
				String ruleClassName = rule.getClass().getName();
				for (int i = 0; i < reqRuleClasses.length; i++) {
					if (ruleClassName.endsWith(reqRuleClasses[i]))
						foundRules[i] = true;
				}
			}
			// AND-reduces the flags, so a model qualifies only when every required suffix was
			// matched.
			boolean found = true;
			for (int i = 0; i < foundRules.length; i++) {
				found &= foundRules[i];
			}
			if (found)
				goodRuleSets.add(model);
		}
		// With no qualifying model the user gets a modal notice, and the rule set combo box is
		// later built empty.
		if (goodRuleSets.isEmpty()) {
			JOptionPane
					.showMessageDialog(
							Application.getApplication().getFrame(),
							"The opened rule sets don't contain the required rules: Space Names must be from Agreed List and Efficiency Ratios.\nOpen the GSA BIM Guide Validation rule set and run it before creating a report.");
		}
		return goodRuleSets;
	}

	/**
	 * This method initializes jContentPane
	 * 
	 * @return javax.swing.JPanel
	 */
	private javax.swing.JPanel getJContentPane() {
		// Rows of the main grid: 0 is project information, 1 is the rule set, 2 is the snapshot, 3
		// holds formats in column 0 and the file panel in column 1, and 4 holds the buttons. The
		// add order does not follow the row order; the gridx and gridy values decide placement.
		if (jContentPane == null) {
			GridBagConstraints gridBagConstraints17 = new GridBagConstraints();
			gridBagConstraints17.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints17.gridy = 1;
			gridBagConstraints17.gridwidth = 2;
			gridBagConstraints17.gridx = 0;
			gridBagConstraints17.insets = new Insets(5, 10, 0, 0);
			GridBagConstraints gridBagConstraints12 = new GridBagConstraints();
			gridBagConstraints12.gridx = 0;
			gridBagConstraints12.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints12.gridwidth = 2;
			gridBagConstraints12.gridy = 4;
			gridBagConstraints12.insets = new Insets(0, 0, 0, 0);
			GridBagConstraints gridBagConstraints9 = new GridBagConstraints();
			gridBagConstraints9.gridx = 0;
			gridBagConstraints9.fill = GridBagConstraints.BOTH;
			gridBagConstraints9.weightx = 1.0D;
			gridBagConstraints9.weighty = 1.0D;
			gridBagConstraints9.gridwidth = 2;
			gridBagConstraints9.gridy = 2;
			gridBagConstraints9.insets = new Insets(5, 10, 0, 10);
			GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
			gridBagConstraints5.gridx = 1;
			gridBagConstraints5.weightx = 1.0D;
			gridBagConstraints5.weighty = 0.0D;
			gridBagConstraints5.fill = GridBagConstraints.BOTH;
			gridBagConstraints5.gridy = 3;
			gridBagConstraints5.insets = new Insets(5, 5, 0, 10);
			GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
			gridBagConstraints2.gridx = 0;
			gridBagConstraints2.gridy = 3;
			gridBagConstraints2.insets = new Insets(10, 10, 0, 0);
			GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
			gridBagConstraints3.gridx = 0;
			gridBagConstraints3.weightx = 1.0D;
			// Weighty 2 here against 1 for the snapshot row gives the project table two thirds of
			// any extra height.
			gridBagConstraints3.weighty = 2.0D;
			gridBagConstraints3.gridwidth = 2;
			gridBagConstraints3.fill = GridBagConstraints.BOTH;
			gridBagConstraints3.gridy = 0;
			gridBagConstraints3.insets = new Insets(5, 10, 0, 10);
			jContentPane = new javax.swing.JPanel();
			jContentPane.setLayout(new GridBagLayout());
			jContentPane.add(getJPanel(), gridBagConstraints3);
			jContentPane.add(getFormatPanel(), gridBagConstraints2);
			jContentPane.add(getFilePanel(), gridBagConstraints5);
			jContentPane.add(getSnapshotPanel(), gridBagConstraints9);
			jContentPane.add(getBottomPanel(), gridBagConstraints12);
			jContentPane.add(getRuleSetPanel(), gridBagConstraints17);
		}
		return jContentPane;
	}

	/**
	 * Only the first canvas is captured. Called from the instance initializer and again by
	 * RefreshImageAction.
	 */
	final Image getTitleImage() {
		CanvasPanel[] canvases = J3dUtils.getSceneModel().getCanvases();
		if (canvases.length > 0) {
			Immcanvas canvas = canvases[0].getCanvas();
			return Snapshot.capture(canvas);
		}
		return null;
	}

	/**
	 * This method initializes jPanel
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanel() {
		if (jPanel == null) {
			GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
			gridBagConstraints1.fill = GridBagConstraints.BOTH;
			gridBagConstraints1.weighty = 1.0;
			gridBagConstraints1.weightx = 1.0D;
			jPanel = new JPanel();
			jPanel.setLayout(new GridBagLayout());
			jPanel.setBorder(BorderFactory
					.createTitledBorder("Project Information"));
			jPanel.add(getDataScrollPane(), gridBagConstraints1);
		}
		return jPanel;
	}

	/**
	 * This method initializes dataScrollPane
	 * 
	 * @return javax.swing.JScrollPane
	 */
	private JScrollPane getDataScrollPane() {
		if (dataScrollPane == null) {
			dataScrollPane = Ui.createScrollPane(getDataTable());
			dataScrollPane.setPreferredSize(new Dimension(100, 100));
		}
		return dataScrollPane;
	}

	/**
	 * This method initializes dataTable
	 * 
	 * @return javax.swing.JTable
	 */
	private JTable getDataTable() {
		// The table model comes from SpatialReport, so the values the user types are stored there;
		// the dialog keeps no copy of them.
		if (dataTable == null) {
			dataTable = new SafTable(
					SpatialReport.getProjectInformationTableModel());
			dataTable
					.setToolTipText("Fill the Project Information Data. It will be shown on the first page of the report.");
		}
		return dataTable;
	}

	/**
	 * This method initializes formatPanel
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getFormatPanel() {
		if (formatPanel == null) {
			GridBagConstraints gridBagConstraints14 = new GridBagConstraints();
			gridBagConstraints14.insets = new Insets(5, 10, 5, 10);
			gridBagConstraints14.anchor = java.awt.GridBagConstraints.WEST;
			GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
			gridBagConstraints4.gridx = 0;
			gridBagConstraints4.insets = new Insets(5, 10, 10, 5);
			gridBagConstraints4.anchor = java.awt.GridBagConstraints.WEST;
			gridBagConstraints4.gridy = 1;
			formatPanel = new JPanel();
			formatPanel.setLayout(new GridBagLayout());
			formatPanel.setBorder(BorderFactory.createTitledBorder("Formats"));
			formatPanel.add(getPdfFormatCheckBox(), gridBagConstraints14);
			formatPanel.add(getRtfFormatCheckBox(), gridBagConstraints4);
			formatPanel.setToolTipText("Select the report formats");
		}
		return formatPanel;
	}

	/**
	 * This method initializes pdfFormatCheckBox
	 * 
	 * @return javax.swing.JCheckBox
	 */
	final JCheckBox getPdfFormatCheckBox() {
		// PDF starts selected and RTF does not, so by default only a PDF is written.
		if (pdfFormatCheckBox == null) {
			pdfFormatCheckBox = new JCheckBox();
			pdfFormatCheckBox.setText("PDF");
			pdfFormatCheckBox.setSelected(true);
		}
		return pdfFormatCheckBox;
	}

	/**
	 * This method initializes rtfFormatCheckBox
	 * 
	 * @return javax.swing.JCheckBox
	 */
	final JCheckBox getRtfFormatCheckBox() {
		if (rtfFormatCheckBox == null) {
			rtfFormatCheckBox = new JCheckBox();
			rtfFormatCheckBox.setText("RTF");
		}
		return rtfFormatCheckBox;
	}

	/**
	 * This method initializes filePanel
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getFilePanel() {
		if (filePanel == null) {
			GridBagConstraints gridBagConstraints13 = new GridBagConstraints();
			gridBagConstraints13.gridx = 2;
			gridBagConstraints13.insets = new Insets(5, 5, 5, 5);
			gridBagConstraints13.gridy = 0;
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints.gridy = 1;
			gridBagConstraints.weightx = 1.0D;
			gridBagConstraints.gridwidth = 1;
			gridBagConstraints.gridx = 1;
			GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
			gridBagConstraints8.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints8.gridx = 1;
			gridBagConstraints8.gridy = 0;
			gridBagConstraints8.weightx = 1.0D;
			GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
			gridBagConstraints7.fill = GridBagConstraints.BOTH;
			gridBagConstraints7.gridx = 0;
			gridBagConstraints7.gridy = 1;
			gridBagConstraints7.anchor = java.awt.GridBagConstraints.WEST;
			gridBagConstraints7.insets = new Insets(5, 5, 5, 5);
			gridBagConstraints7.ipadx = 4;
			gridBagConstraints7.weightx = 0.0D;
			GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
			gridBagConstraints6.fill = GridBagConstraints.BOTH;
			gridBagConstraints6.gridy = 0;
			gridBagConstraints6.weightx = 0.0D;
			gridBagConstraints6.anchor = java.awt.GridBagConstraints.WEST;
			gridBagConstraints6.insets = new Insets(5, 5, 5, 5);
			gridBagConstraints6.ipadx = 4;
			gridBagConstraints6.gridx = 0;
			filePanel = new JPanel();
			filePanel.setLayout(new GridBagLayout());
			filePanel.setBorder(BorderFactory.createTitledBorder("Report File"));
			filePanel.add(getFolderLabel(), gridBagConstraints6);
			filePanel.add(getFileLabel(), gridBagConstraints7);
			filePanel.add(getFolderPathTextField(), gridBagConstraints8);
			filePanel.add(getFileNameTextField(), gridBagConstraints);
			filePanel.add(getFolderButton(), gridBagConstraints13);
			filePanel.setToolTipText("Select the report folder and file name");
		}
		return filePanel;
	}

	/**
	 * This method initializes FolderLabel
	 * 
	 * @return javax.swing.JLabel
	 */
	private JLabel getFolderLabel() {
		if (folderLabel == null) {
			folderLabel = new JLabel("Folder");
		}
		return folderLabel;
	}

	/**
	 * This method initializes FileLabel
	 * 
	 * @return javax.swing.JLabel
	 */
	private JLabel getFileLabel() {
		if (fileLabel == null) {
			fileLabel = new JLabel("File");
			fileLabel.setToolTipText("File name without extension");
		}
		return fileLabel;
	}

	/**
	 * This method initializes TextField
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getFolderPathTextField() {
		// Read-only: the folder can be changed only through the "..." button.
		if (folderPathTextField == null) {
			folderPathTextField = new JTextField();
			folderPathTextField.setEditable(false);
		}
		// Runs on every call, not only on creation, so the text is reloaded from directory each
		// time.
		updateFolderPathTextField();
		return folderPathTextField;
	}

	private void updateFolderPathTextField() {
		// Shows the absolute form of the folder that ReportAction combines with the file name.
		folderPathTextField.setText(directory.getAbsolutePath());
	}

	/**
	 * This method initializes FileNameTextField
	 * 
	 * @return javax.swing.JTextField
	 */
	final JTextField getFileNameTextField() {
		// The default name is the current product model's name. The text is used as typed, and
		// ReportAction appends the extension.
		if (fileNameTextField == null) {
			fileNameTextField = new JTextField();
			fileNameTextField.setToolTipText("File name without extension");
			IModel m = ProductModelHandlingPlugin.getInstance()
					.getCurrentModel();
			if (m != null) {
				// The cast assumes the current IModel is a Model.
				fileNameTextField.setText(((Model) m).getName());
			}
		}
		return fileNameTextField;
	}

	/**
	 * This method initializes snapshotPanel
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getSnapshotPanel() {
		if (snapshotPanel == null) {
			GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
			gridBagConstraints11.gridx = 1;
			gridBagConstraints11.gridy = 0;
			GridBagConstraints gridBagConstraints10 = new GridBagConstraints();
			gridBagConstraints10.gridx = 0;
			gridBagConstraints10.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints10.weightx = 1.0D;
			gridBagConstraints10.weighty = 1.0D;
			gridBagConstraints10.gridy = 0;
			snapshotPanel = new JPanel();
			snapshotPanel.setLayout(new GridBagLayout());
			snapshotPanel.setBorder(BorderFactory
					.createTitledBorder("Project Image"));
			snapshotPanel.add(getImagePanel(), gridBagConstraints10);
			snapshotPanel.add(getRefreshButton(), gridBagConstraints11);
		}
		return snapshotPanel;
	}

	/**
	 * This method initializes imagePanel
	 * 
	 * @return javax.swing.JLabel
	 */
	final JLabel getImagePanel() {
		// Without a captured image the label is created with a null icon and shows nothing.
		if (imagePanel == null) {
			ImageIcon image = null;
			if (titleImage != null) {
				// Scaled to a fixed 300 by 200 whatever the source proportions; RefreshImageAction
				// uses the same size.
				image = new ImageIcon(titleImage.getScaledInstance(300, 200,
						Image.SCALE_SMOOTH));
			}
			imagePanel = new JLabel(image);
			imagePanel.setMaximumSize(new java.awt.Dimension(250, 155));
			imagePanel
					.setToolTipText("This image will be shown on the first page of the report");
		}
		return imagePanel;
	}

	/**
	 * Takes a new snapshot in this order: hide the dialog, start the worker, pause one second,
	 * capture, update the icon, then show the dialog again.
	 */
	static class RefreshImageAction extends AbstractAction {
		private static final long serialVersionUID = 1L;
		final SpatialReportSettingsDialog dialog;

		RefreshImageAction(SpatialReportSettingsDialog dialog) {
			this.dialog = dialog;
			putValue(SHORT_DESCRIPTION, "Update Image");
			// The icon path is absolute on the class path.
			putValue(
					SMALL_ICON,
					new ImageIcon(
							SpatialReportSettingsDialog.class.getResource("/toolbarButtonGraphics/general/Refresh16.gif")));
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			SwingWorker worker = new SwingWorker() {
				public Object construct() {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// A null result leaves both the previous titleImage and the previous icon in
					// place.
					Image image = dialog.getTitleImage();
					if (image != null) {
						dialog.titleImage = image;
						dialog.getImagePanel().setIcon(
								new ImageIcon(dialog.titleImage
										.getScaledInstance(300, 200,
												Image.SCALE_SMOOTH)));
					}
					// The dialog is shown again whether or not the capture succeeded.
					dialog.setVisible(true);
					return null;
				}
			}; // end SwingWorker subclass declaration

			// Hiding comes before the worker starts, so the dialog is already asked to close when
			// the pause begins.
			dialog.setVisible(false);
			worker.start();
		}
	}

	/**
	 * This method initializes refreshButton
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getRefreshButton() {
		if (refreshButton == null) {
			refreshButton = new JButton(new RefreshImageAction(this));
		}
		return refreshButton;
	}

	/**
	 * This method initializes bottomPanel
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getBottomPanel() {
		if (bottomPanel == null) {
			bottomPanel = new JPanel();
			bottomPanel.setLayout(new java.awt.BorderLayout());
			bottomPanel.add(getButtonPanel(), java.awt.BorderLayout.EAST);
		}
		return bottomPanel;
	}

	/**
	 * This method initializes buttonPanel
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getButtonPanel() {
		if (buttonPanel == null) {
			GridBagConstraints gridBagConstraints16 = new GridBagConstraints();
			gridBagConstraints16.insets = new Insets(5, 5, 10, 10);
			GridBagConstraints gridBagConstraints15 = new GridBagConstraints();
			gridBagConstraints15.insets = new Insets(5, 5, 10, 5);
			buttonPanel = new JPanel();
			buttonPanel.setLayout(new GridBagLayout());
			buttonPanel.add(getReportButton(), gridBagConstraints15);
			buttonPanel.add(getCancelButton(), gridBagConstraints16);
		}
		return buttonPanel;
	}

	/**
	 * Validates the output files and then runs the export with the rule set chosen in the combo
	 * box.
	 */
	static class ReportAction extends AbstractAction {

		private static final long serialVersionUID = 1L;

		final SpatialReportSettingsDialog dialog;

		public ReportAction(SpatialReportSettingsDialog dialog) {
			this.dialog = dialog;
			putValue(Action.NAME, "Report");
			putValue(Action.SHORT_DESCRIPTION, "Export Spatial Program Report");
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			SwingWorker worker = new SwingWorker() {
				@Override
				public Object construct() {
					try {

						// Setting the application class loader as the
						// context loader.
						Thread.currentThread().setContextClassLoader(
								Application.getClassLoader());
						// The target is directory plus the field text plus ".pdf"; a folder
						// "reports" and a name "Tower" give reports/Tower.pdf. An unchecked box
						// leaves the file null.
						File pdfFile = null;
						if (dialog.getPdfFormatCheckBox().isSelected()) {
							pdfFile = new File(dialog.directory,
									dialog.getFileNameTextField().getText()
											+ ".pdf");
						}
						File rtfFile = null;
						if (dialog.getRtfFormatCheckBox().isSelected()) {
							rtfFile = new File(dialog.directory,
									dialog.getFileNameTextField().getText()
											+ ".rtf");
						}
						// Passes the dialog's latest snapshot, which can be null, to SpatialReport
						// before exporting.
						SpatialReport.setTitleImage(dialog.titleImage);
						// When both boxes are unchecked, both files are null, the check returns
						// true, and export receives two nulls.
						if (dialog.checkFileAvailability(pdfFile, rtfFile)) {
							// The dialog hides only after every chosen file passed the check. On
							// failure it stays open so the user can fix the name or folder.
							dialog.setVisible(false);
							dialog.report
									.export(
											pdfFile,
											rtfFile,
											(ConstraintModel) dialog
													.getRuleSetComboBox()
													.getSelectedItem());
							// The folder is saved to settings only when export returns without
							// throwing.
							BOMASettings.getInstance()
									.setSpaceProgramReportDirectory(
											dialog.directory);
						}
					} catch (JRException e) {
						e.printStackTrace();
						JOptionPane.showMessageDialog(Application.getApplication().getFrame(),
								"The report was not written:\n" + e.getMessage());
					} catch (IOException e) {
						e.printStackTrace();
						JOptionPane.showMessageDialog(Application.getApplication().getFrame(),
								"The report was not written:\n" + e.getMessage());
					}
					return null;
				}
			};
			worker.start();
		}
	}

	/**
	 * Probes each non-null file by opening a FileOutputStream and closing it at once. This creates
	 * the file, or truncates an existing one to zero length.
	 */
	final boolean checkFileAvailability(File pdfFile, File rtfFile) {
		File[] files = new File[] { pdfFile, rtfFile };
		boolean available = true;
		// The loop keeps going after a failure, so each unusable file gets its own message.
		for (int i = 0; i < files.length; i++) {
			File file = files[i];
			if (file != null) {
				FileOutputStream fos;
				try {
					fos = new FileOutputStream(file);
					fos.close();
				} catch (FileNotFoundException e) {
					available = false;
					JOptionPane
							.showMessageDialog(
									Application.getApplication().getFrame(),
									"File "
											+ files[i]
											+ " is used by another process. \nPlease close the file and try again.");
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return available;
	}

	/**
	 * This method initializes reportButton
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getReportButton() {
		if (reportButton == null) {
			reportButton = new JButton(new ReportAction(this));
		}
		return reportButton;
	}

	/**
	 * Hides the dialog without disposing it, so the same instance keeps its entered values if it
	 * is shown again.
	 */
	private static class CancelAction extends AbstractAction {
		private static final long serialVersionUID = 1L;
		final SpatialReportSettingsDialog dialog;

		CancelAction(SpatialReportSettingsDialog dialog) {
			this.dialog = dialog;
			putValue(NAME, "Cancel");
		}

		public void actionPerformed(java.awt.event.ActionEvent event) {
			dialog.setVisible(false);
		}
	}

	/**
	 * This method initializes cancelButton
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getCancelButton() {
		if (cancelButton == null) {
			cancelButton = new JButton(new CancelAction(this));
		}
		return cancelButton;
	}

	private static class GetFolderAction extends AbstractAction {
		private static final long serialVersionUID = 1L;
		final SpatialReportSettingsDialog dialog;

		GetFolderAction(SpatialReportSettingsDialog dialog) {
			this.dialog = dialog;
			putValue(NAME, "...");
		}

		/**
		 * Opens a folder chooser that starts at the current directory.
		 */
		public void actionPerformed(java.awt.event.ActionEvent event) {
			File file = Ui.getDirectory(dialog, "Choose Report File",
					"Select", dialog.directory);
			// A null result from the chooser leaves the current folder unchanged.
			if (file != null) {
				dialog.directory = file;
				dialog.updateFolderPathTextField();
			}
		}
	}

	/**
	 * This method initializes FolderButton
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getFolderButton() {
		if (folderButton == null) {
			folderButton = new JButton(new GetFolderAction(this));
		}
		return folderButton;
	}

	/**
	 * This method initializes ruleSetPanel
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getRuleSetPanel() {
		// The combo box is added first but sits in column 1 with weightx 1, so it stretches. The
		// label stays at its natural width in column 0.
		if (ruleSetPanel == null) {
			GridBagConstraints gridBagConstraints19 = new GridBagConstraints();
			gridBagConstraints19.gridx = 0;
			gridBagConstraints19.insets = new Insets(5, 10, 5, 5);
			gridBagConstraints19.gridy = 0;
			ruleSetLabel = new JLabel();
			ruleSetLabel.setText("Rule Set");
			GridBagConstraints gridBagConstraints18 = new GridBagConstraints();
			gridBagConstraints18.fill = GridBagConstraints.BOTH;
			gridBagConstraints18.gridx = 1;
			gridBagConstraints18.insets = new Insets(5, 5, 5, 10);
			gridBagConstraints18.gridy = 0;
			gridBagConstraints18.weightx = 1.0D;
			ruleSetPanel = new JPanel();
			ruleSetPanel.setLayout(new GridBagLayout());
			ruleSetPanel.add(getRuleSetComboBox(), gridBagConstraints18);
			ruleSetPanel.add(ruleSetLabel, gridBagConstraints19);
		}
		return ruleSetPanel;
	}

	/**
	 * This method initializes ruleSetComboBox
	 * 
	 * @return javax.swing.JComboBox
	 */
	final JComboBox getRuleSetComboBox() {
		if (ruleSetComboBox == null) {
			// Filled from goodRuleSets, so an empty set gives an empty box whose selected item is
			// null, and ReportAction casts that item to ConstraintModel.
			ruleSetComboBox = new JComboBox(goodRuleSets.toArray());
			ruleSetComboBox
					.setRenderer(new javax.swing.DefaultListCellRenderer() {
						private static final long serialVersionUID = 1L;

						@Override
						public Component getListCellRendererComponent(
								JList list, Object value, int index,
								boolean isSelected, boolean cellHasFocus) {
							// Shows a Model by its name instead of its toString text. Other values
							// reach the default renderer unchanged.
							if (value instanceof Model) {
								value = ((Model) value).getName();
							}
							return super.getListCellRendererComponent(list,
									value, index, isSelected, cellHasFocus);
						}
					});
			ruleSetComboBox
					.setToolTipText("Select the rule set containing allowed space names and possible glazed external walls  (Efficiency Ratios Rule).");
		}
		return ruleSetComboBox;
	}

	/**
	 * Opens the dialog with no owner frame. Construction still queries the checking plugin, the 3D
	 * scene and the settings through the field initializers.
	 */
	public static void main(String[] args) {
		SpatialReportSettingsDialog dialog = new SpatialReportSettingsDialog(
				null);
		dialog.setVisible(true);
	}
}
