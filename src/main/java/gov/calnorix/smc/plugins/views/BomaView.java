/*
 * Provides the ANSI/BOMA view: a single DefaultView that wraps a BomaViewPanel, adds a red warning
 * list below it and builds a toolbar from the panel's actions. Plugin state events reach update,
 * which refreshes the panel and reruns checkWarnings when the model changes, or only reruns
 * checkWarnings when checking ends. checkWarnings clears the list and then, if a current model
 * exists, adds a titled warning for each failed check. The checks cover spaces with no defined
 * BOMA category, missing gross areas, and validation rules that are absent, unchecked or have
 * undecided major problems. Clicking a warning shows its full text in a dialog and removes it from
 * the list.
 */
package gov.calnorix.smc.plugins.views;

import com.solibri.sae.greenox.Constraint;
import com.solibri.sae.greenox.DecisionState;
import com.solibri.sae.greenox.Problem;
import com.solibri.sae.redox.IssueSeverity;
import com.solibri.sae.redox.Model;
import com.solibri.sae.solibri.construction.SColumn;
import com.solibri.sae.solibri.construction.SGrossAreaCompartment;
import com.solibri.sae.solibri.construction.SModel;
import com.solibri.sae.solibri.construction.SSpace;
import com.solibri.sae.solibri.construction.SWall;
import com.solibri.saf.core.Application;
import com.solibri.saf.core.DefaultView;
import com.solibri.saf.core.DefaultViewToolBar;
import com.solibri.saf.core.PluginStateChangedEvent;
import com.solibri.saf.core.ViewPanel;
import com.solibri.saf.plugins.cadplugin.CadPluginStateChangedEvent;
import com.solibri.saf.plugins.cadplugin.CadPluginStateEventTypes;
import com.solibri.saf.plugins.checkingplugin.CheckingPlugin;
import com.solibri.saf.plugins.checkingplugin.CheckingPluginStateChangedEvent;
import com.solibri.saf.plugins.checkingplugin.CheckingPluginStateEventTypes;
import com.solibri.saf.plugins.modelhandling.ModelHandlingPluginStateChangedEvent;
import com.solibri.saf.plugins.modelhandling.ModelHandlingPluginStateEventTypes;
import com.solibri.saf.plugins.modelhandling.ProductModelHandlingPlugin;
import com.solibri.saf.plugins.spacegroupingplugin.SpaceGroupTypes;

import gov.calnorix.smc.plugins.ANSIBOMACategory;
import gov.calnorix.smc.plugins.BOMAUtils;
import gov.calnorix.smc.plugins.ui.BomaViewPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.plaf.basic.BasicComboBoxRenderer;

public class BomaView extends DefaultView {

    /**
     * Set by the constructor, which throws if it is already set, so at most one view is ever
     * built; getInstance constructs the view only while this is null.
     */
    private static BomaView instance = null; 

    private final BomaViewPanel bomaViewPanel;
    /**
     * Shows only warning titles; the full text for each title lives in warningMap.
     */
    private final JList warningList;
    private final DefaultListModel warningListModel;
    /**
     * Maps warning title to warning text; addWarning uses it to drop duplicate titles, and
     * mouseClicked uses it to find the dialog text.
     */
    private final HashMap warningMap = new HashMap();
    
    public BomaView() 
    {
        super("gov.calnorix.smc.bomaview", "ANSI/BOMA");
        
        // Guards against a second construction.
        if (BomaView.instance != null)
        {
            throw new IllegalStateException("BomaView is a singleton");
        }
        
        // Assigned before the panel is built, so a getInstance call made during the rest of this
        // constructor returns this view instead of starting a second construction.
        BomaView.instance = this;
        this.bomaViewPanel = new BomaViewPanel(this);

        this.warningListModel = new DefaultListModel();
        this.warningList = new JList(this.warningListModel);
        
        // The BOMA panel fills the centre and the warning list sits at the bottom, growing with
        // the number of warnings.
        JPanel panel = new JPanel(new BorderLayout()); 
        panel.add(this.bomaViewPanel, BorderLayout.CENTER);
        panel.add(this.warningList, BorderLayout.SOUTH);
        
        // One adapter object serves as both the cell renderer and the click listener for the
        // warning list.
        WarningListAdapter adapter = new WarningListAdapter();
        this.warningList.setCellRenderer(adapter);
        this.warningList.addMouseListener(adapter);
        this.warningList.setOpaque(false);
        
        ViewPanel viewPanel = new ViewPanel(this);
        viewPanel.setPanel(panel);
        this.setViewPanel(viewPanel);
    
        // The icon is loaded from a classpath resource packaged with the plugin.
        this.setIcon(new ImageIcon(BomaView.class.getResource("/gov/calnorix/smc/plugins/res/images/boma_16.gif")));
        this.createToolBar();
    }
    
    /**
     * Reuses the combo box renderer label for list cells, so every warning title is drawn in red
     * with the minor-severity icon.
     */
    private class WarningListAdapter extends javax.swing.plaf.basic.BasicComboBoxRenderer implements MouseListener {
        
		private static final long serialVersionUID = 1L;

		public WarningListAdapter() {
            
            this.setForeground(Color.RED);
            // The background is copied from a fresh JPanel, so rows blend with the surrounding
            // panel rather than using the list's default colour.
            this.setBackground(new JPanel().getBackground());
            this.setIcon(IssueSeverity.MINOR.getIcon());

        }

        public Component getListCellRendererComponent(JList list, Object value, int index,
                boolean isSelected, boolean cellHasFocus) {

            // Passing false for isSelected keeps selected rows in the same red-on-panel look as
            // the other rows.
            return super.getListCellRendererComponent(list, value, index, false, cellHasFocus);   

        }
        
        /**
         * Uses the current list selection, which the press of the click has already set, rather
         * than the click point. After the dialog closes, the title leaves the list, but its map
         * entry stays. addWarning therefore won't re-add that title until the next checkWarnings
         * clears the map.
         */
        public void mouseClicked(MouseEvent e)
        {
            
            Object selected = warningList.getSelectedValue();
            // Nothing happens when no row is selected or the title has no stored text.
            if (selected != null && warningMap.get(selected) != null) 
            {                
                
                String text = (String)warningMap.get(selected);
                String title = (String)selected;
                
                JOptionPane.showMessageDialog(getViewPanel(), text, title, JOptionPane.WARNING_MESSAGE);

                warningListModel.removeElement(selected);
                
            }

            
        }

        public void mouseReleased(MouseEvent e) {
        }

        public void mouseEntered(MouseEvent e) {
        }

        public void mouseExited(MouseEvent e) {
        }

        public void mousePressed(MouseEvent e) {
        }

    }
    
    /**
     * Runs the three checks in a fixed order, so the warnings appear as categories, then gross
     * areas, then rule status.
     */
    private void checkWarnings()
    {
        
        // Both stores are cleared together, so each run shows only the current model's warnings;
        // with no open model the list stays empty.
        this.warningListModel.removeAllElements();
        this.warningMap.clear();
        
        SModel mod = (SModel)ProductModelHandlingPlugin.getInstance().getCurrentModel();
        if (mod != null)
        {
            
            this.checkSpaceCategories(mod);
            this.checkGrossAreas(mod);
            this.checkRuleStatus();
            
        }
        
    }
    
    /**
     * A gross area counts as defined if any space group has the GROSS_AREA type, or if the model
     * contains any SGrossAreaCompartment.
     */
    private void checkGrossAreas(SModel model)
    {
        
        boolean grossAreaFound = false;
        for (Enumeration entities = model.getEntities(SSpace.class); entities.hasMoreElements(); ) 
        {
            
            SSpace space = (SSpace)entities.nextElement();
            if (space.isSpaceGroup())
            {
                
                Object typeValue = space.spaceGroupType.getValue();
                if (SpaceGroupTypes.GROSS_AREA.equals(typeValue))
                {
                    
                    grossAreaFound = true;
                    break;
                    
                } 
            
            }
            
        }
        
        // The compartment lookup also runs after a matching space group was found, and the
        // or-assignment keeps a true result.
        grossAreaFound |= model.find(SGrossAreaCompartment.class) != null;
        if (!grossAreaFound)
        {
            
            String text = "Please define gross areas in Compartmentation view or model them as spaces in the bim authoring tool. \nResults of usable area calculation are not correct, if gross areas not defined correctly.";
            this.addWarning("No gross areas", text);
            
        }

    }
    
    /**
     * A single space whose BOMA category is neither null nor UNDEFINED is enough to pass; a model
     * with no spaces at all gets the warning.
     */
    private void checkSpaceCategories(SModel model)
    {
        
        boolean catFound = false;
        for (Enumeration entities = model.getEntities(SSpace.class); entities.hasMoreElements(); ) 
        {
         
            SSpace space = (SSpace)entities.nextElement();
            ANSIBOMACategory category = BOMAUtils.getBOMACategory(space);
            if (category != null && category != ANSIBOMACategory.UNDEFINED)
            {
                
                catFound = true;
                break;
                
            }
            
        }
        
        if (!catFound)
        {
            
            String text = "Please define space categories either in ANSI/BOMA view or in the bim authoring tool. \nResults of usable area calculation are not correct, if space categories are not defined correctly.";
            this.addWarning("No space categories", text);

        }
        
        
    }
    
    /**
     * The first text stored for a title wins; later calls with the same title are ignored until
     * checkWarnings clears the map.
     */
    private void addWarning(String title, String text)
    {
        
        if (this.warningMap.get(title) == null)
        {
            
            this.warningMap.put(title, text);
            this.warningListModel.addElement(title);
        
        }
        
    }
    
    /**
     * Collects, across every model known to the checking plugin, the constraints whose class name
     * ends with one of three suffixes. It then adds at most one warning. If fewer than three
     * constraints were collected, the warning is "Model is not checked". Otherwise it is
     * "Unchecked rules" if a collected rule is unchecked, or "Major issues without decision" if
     * one has an undecided major problem.
     */
    private void checkRuleStatus()
    {

        HashSet importantRules = new HashSet();
        Vector models = CheckingPlugin.getInstance().getModels();
        
        // Matching uses endsWith on the fully qualified class name, so a class in any package
        // matches. For example, a.b.SpaceValidationCheck and a.b.MySpaceValidationCheck both match
        // the second entry.
        String[] reqRuleClasses = {
            "ExternalWallValidation",
            "SpaceValidationCheck",
            "BuildingStoreyConstraint"
        };
        
        for(Iterator iter = models.iterator(); iter.hasNext();)
        {
            
            Model model = (Model)iter.next();

            boolean[] foundRules = new boolean[reqRuleClasses.length];
            
            for (Enumeration rules = model.getEntities(Constraint.class); rules.hasMoreElements();)
            {
                
                Constraint rule = (Constraint)rules.nextElement();
                String ruleClassName = rule.getClass().getName(); 
                
                for (int i = 0; i < reqRuleClasses.length; i++) 
                {
                    
                    if (ruleClassName.endsWith(reqRuleClasses[i]))
                    {
                        
                        foundRules[i] = true;
                        importantRules.add(rule);
                        
                    }
                    
                }
                
                
            }
            
            
        }
        
        // The size counts distinct constraint objects, not distinct suffixes. For example, two
        // ExternalWallValidation rules plus one SpaceValidationCheck give a size of 3 and pass
        // this test.
        if (importantRules.size() < reqRuleClasses.length)
        {
               
            String text = "Please open the rule set \"GSA BIM Guide Validation\" and check the model first.\n" +
            		"Results of usable area calculation are not correct, if external walls and spaces are not defined correctly.";
            
            this.addWarning("Model is not checked", text);
            return;
                            
        }
        
        boolean issueStatus = false;
        boolean checkStatus = false;
        // The loop stops at the first rule that is unchecked or has a qualifying problem. Because
        // checkStatus is tested first below, an unchecked rule takes priority over major issues.
        for (Iterator impRules = importantRules.iterator(); impRules.hasNext();) 
        {

            Constraint rule = (Constraint)impRules.next();
            
            if (!rule.isChecked())
            {
                
                checkStatus = true;
                
            }

            for (Iterator probs = rule.getProblems().iterator(); probs.hasNext();) 
            {
                
                Problem problem = (Problem)probs.next();
                // A problem counts only if nobody has decided it yet (UNDEFINED) and its severity
                // is MAJOR; the inner break stops at the first such problem.
                if (problem.getDecisionState().equals(DecisionState.UNDEFINED) && problem.getSeverity().equals(IssueSeverity.MAJOR))
                {
                    
                    issueStatus = true;
                    break;
                    
                }
                
            }

            if (checkStatus || issueStatus) break;
            
            
        }
        
        if (checkStatus)
        {
            
            String text = "External walls or space validation rule is not checked.\n" +
                    "Please check the rule set and investigate its results before usable area calculation.";
            
            this.addWarning("Unchecked rules", text);
            return;
        
        }
        
        if (issueStatus)
        {
            
            String text = "There are major issues in external walls or space validation rule.\n" +
                    "You should investigate the results of the external walls and spaces validation.\n" +
                    "Results of spatial calculations are not correct, if external walls and spaces are not defined correctly.";
            
            this.addWarning("Major issues without decision", text);
            
        }
        
    }
    
    /**
     * Returns true as soon as any wall, and then any column, of the current model is flagged
     * external; returns false when none is.
     */
    public boolean hasExtWalls()
    {
        
        SModel mod = (SModel)ProductModelHandlingPlugin.getInstance().getCurrentModel();
        for (Enumeration entities = mod.getEntities(SWall.class); entities.hasMoreElements(); ) //for all walls
        {
            
            SWall aWall = (SWall)entities.nextElement();
            if (aWall.isExternal.getBooleanValue())
            {
                
                return true;
                
            }
            
        }
        
        for (Enumeration entities = mod.getEntities(SColumn.class); entities.hasMoreElements(); ) //for all columns
        {

            SColumn aColumn = (SColumn)entities.nextElement();
            if (aColumn.isExternal.getBooleanValue())
            {
                
                return true;
                
            }
                
        }
        
        return false;
        
    }
    
    /**
     * Shows a modal warning centred on the application's main frame.
     */
    public void showNoGrossAreasPrompt()
    {
                
        JOptionPane.showMessageDialog(Application.getApplication().getFrame(), "Spatial calcultatins are reliable only if, \nexternal walls are defined. This can be done in Compartmentation View\n(Windows -> Compartmentation).", "Warning", JOptionPane.WARNING_MESSAGE);

    }
            
    /**
     * Called at the end of the constructor, after bomaViewPanel exists, because every toolbar
     * entry comes from that panel; separators split the buttons into groups.
     */
    private void createToolBar() 
    {
        
        BomaViewPanel p = this.bomaViewPanel;
        DefaultViewToolBar toolBar = new DefaultViewToolBar("BomaViewToolBar");

        toolBar.add(p.getShowBomaCustomizationDialogAction());
        toolBar.addToggles(p.getShowTreeToggleActions(), 0);

        toolBar.add(p.getShowAreaReportAction());
        toolBar.addSeparator();
        toolBar.add(p.getShowSettingsAction());
        toolBar.add(p.getAreaVisualizationToggleAction());
        toolBar.add(p.getResetCategoriesAction());
        toolBar.addSeparator();
        toolBar.add(p.getWriteSpatialProgramReportAction());
        toolBar.add(p.getExportToeSMARTAction());
        toolBar.addSeparator();
        toolBar.add(p.getSelectionActions());
        
        this.setToolBar(toolBar);
        
    }
    
    /**
     * Builds the view on first use; the constructor itself stores the new object in instance, so
     * the result of new is not needed here.
     */
    public static BomaView getInstance() {
        
        if (BomaView.instance == null)
        {
            new BomaView();
        }
        
        return BomaView.instance;
        
    }
    
    /**
     * Method update gets information from plugins
     */
    public void update(PluginStateChangedEvent event) 
    {

        // For the product model handling plugin, opening, modifying or closing a model refreshes
        // the panel and then the warnings. Inside that branch, a CAD event of type IMPORT_ENDED
        // does the same. When checking ends, only the warnings are rerun, because rule results
        // change but the panel data does not.
        if (event instanceof ModelHandlingPluginStateChangedEvent
                && event.getPlugin() == com.solibri.saf.plugins.modelhandling.ProductModelHandlingPlugin.getInstance())
        {
            
            ModelHandlingPluginStateChangedEvent mhpsce = (ModelHandlingPluginStateChangedEvent) event;
            if (mhpsce.getType() == ModelHandlingPluginStateEventTypes.MODEL_OPENED || mhpsce.getType() == ModelHandlingPluginStateEventTypes.MODEL_MODIFIED || mhpsce.getType() == ModelHandlingPluginStateEventTypes.MODEL_CLOSED)
            {    
                
                // The panel is updated before the warnings are rebuilt.
                this.updatePanel();
                this.checkWarnings();
            } 
            else if (event instanceof CadPluginStateChangedEvent)
            {
                
                CadPluginStateChangedEvent cpcse = (CadPluginStateChangedEvent) event;
                if (cpcse.getType() == CadPluginStateEventTypes.IMPORT_ENDED)
                {

                    this.updatePanel();
                    this.checkWarnings();
                    
                }
                
            }
        
        } else if (event instanceof CheckingPluginStateChangedEvent)
        {
            
            CheckingPluginStateEventTypes type = ((CheckingPluginStateChangedEvent)event).getType();
            if (type == CheckingPluginStateEventTypes.CHECKING_ENDED)
            {
                
                this.checkWarnings();
                
            }
            
        }

    }
    
    /**
     * Delegates to BomaViewPanel.updateData, which recomputes the panel contents.
     */
    public void updatePanel()
    {
        
        this.bomaViewPanel.updateData();        
        
    }
    
}
