/*
 * Drives the measurement view's toolbar dialogs as a user would, and checks their effect on the
 * model and on exported files. Each test clicks a button with invokeLater, since the click may
 * open a modal dialog, then polls the window list until the expected dialog shows and works it
 * with invokeAndWait. Tests that change shared state (a category, the calculation method or the
 * opened models) restore it in finally or in their last steps, because all test classes share one
 * program instance. Helpers find buttons by text or tooltip and components by type through a
 * recursive search.
 */
package gov.calnorix.smc.plugins.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solibri.sae.solibri.construction.SBuildingStorey;
import com.solibri.sae.solibri.construction.SModel;
import com.solibri.sae.solibri.construction.SSpace;
import com.solibri.sae.solibri.construction.SWall;
import com.solibri.sae.solibri.construction.util.ConstructionUtils;
import com.solibri.saf.core.Perspective;
import com.solibri.saf.plugins.measurementplugin.MeasurementPlugin;
import com.solibri.saf.plugins.modelhandling.ProductModelHandlingPlugin;
import com.solibri.saf.plugins.selectionplugin.SelectionPlugin;
import com.solibri.saf.plugins.unitsettingplugin.UnitSettingPlugin;
import gov.calnorix.Program;
import gov.calnorix.smc.plugins.ANSIBOMACategory;
import gov.calnorix.smc.plugins.BOMASettings;
import gov.calnorix.smc.plugins.BOMAUtils;
import gov.calnorix.smc.plugins.BomaPlugin;
import gov.calnorix.smc.plugins.views.BomaView;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.BeforeClass;
import org.junit.Test;

/** Issue 5, items 3 and 5: the view's toolbar dialogs, driven the way a user drives them. */
public class BomaViewDialogsTest {

  /**
   * The first view the measurement plugin shows in the SMC perspective, shared by all tests of the
   * class.
   */
  private static BomaView view;

  @BeforeClass
  public static void startProgram() throws Exception {
    Program.start();
    view = (BomaView) MeasurementPlugin.getInstance().getViews(new Perspective("SMC"))[0];
  }

  @Test
  public void customizationDialogOkSetsCategoryAndFloorValuesFollow() throws Exception {
    SSpace space = officeSpace();
    SBuildingStorey storey = ConstructionUtils.getNearestStorey(space);
    // Read before the change, so the later check only needs the direction of the change.
    double rentableBefore = BOMAUtils.getFloorRentableArea(storey);
    onEdt(() -> {
      // The tree table's own selection is cleared first, so the space put into the global
      // selection is the one the dialog acts on.
      find(view.getViewPanel(), BomaViewPanel.class).getActiveTreeTable().clearSelection();
      SelectionPlugin.getInstance().getSelection().clear();
      SelectionPlugin.getInstance().getSelection().add(space);
    });
    try {
      // The toolbar button is found by its tooltip text.
      clickLater(view.getToolBar(), "Set category for the selected spaces.");
      BomaCustomizationDialog dialog = window(BomaCustomizationDialog.class);
      onEdt(() -> {
        // doClick runs the button's listeners at once, so the category choice and OK both happen
        // within this one event-thread task.
        button(dialog, ANSIBOMACategory.VERTICAL_PENETRATION.toString()).doClick();
        button(dialog, "OK").doClick();
      });
      assertEquals(ANSIBOMACategory.VERTICAL_PENETRATION, BOMAUtils.getBOMACategory(space));
      // A vertical penetration is taken out of the floor's rentable area.
      assertTrue(BOMAUtils.getFloorRentableArea(storey) < rentableBefore);
    } finally {
      onEdt(() -> SelectionPlugin.getInstance().getSelection().clear());
      // The space is given back the Office category that officeSpace found on it.
      BOMAUtils.setBOMACategory(space, ANSIBOMACategory.OFFICE_SPACE);
    }
  }

  @Test
  public void areaReportTableHasOneRowPerSpace() throws Exception {
    JTable table = areaTable();
    List spaces = spaces();
    // The table must hold exactly one row per space that is not a space group in the current
    // model.
    assertEquals(spaces.size(), table.getRowCount());
    for (int r = 0; r < table.getRowCount(); r++) {
      // Column 1 holds the space number used to find the space; columns 2, 3 and 10 must then show
      // its name, category text and GSA net area.
      SSpace space = spaceNumbered(spaces, table.getValueAt(r, 1));
      assertEquals(space.name.getValue(), table.getValueAt(r, 2));
      assertEquals(BOMAUtils.getBOMACategory(space).toString(), table.getValueAt(r, 3));
      assertEquals(BOMAUtils.getGSANetArea(space), ((Double) table.getValueAt(r, 10)).doubleValue(), 1e-6);
    }
  }

  @Test
  public void excelExportWritesTheAreaTable() throws Exception {
    JTable table = areaTable();
    File file = File.createTempFile("areas", ".xls");
    // The export button sits in the dialog's window; the file chooser it opens is found as a
    // showing JDialog that contains a JFileChooser.
    clickLater(SwingUtilities.getWindowAncestor(table), "Export to Excel");
    JDialog chooserDialog = window(JDialog.class, d -> find(d, JFileChooser.class) != null);
    onEdt(() -> {
      JFileChooser chooser = find(chooserDialog, JFileChooser.class);
      chooser.setSelectedFile(file);
      // approveSelection acts as the chooser's approve button, handing the chosen file back to the
      // export code.
      chooser.approveSelection();
    });
    // An empty task on the event thread returns only after the tasks queued before it have run, so
    // work queued after approval is done before the file is read.
    onEdt(() -> { });
    try (HSSFWorkbook workbook = new HSSFWorkbook(new FileInputStream(file))) {
      Sheet sheet = workbook.getSheet("Space Areas");
      // getLastRowNum is zero-based and row 0 is the header, so it equals the number of data rows.
      assertEquals(table.getRowCount(), sheet.getLastRowNum());
      assertEquals("Space Number", sheet.getRow(0).getCell(1).getStringCellValue());
      Row row = sheet.getRow(1);
      assertEquals(table.getModel().getValueAt(0, 2), row.getCell(2).getStringCellValue());
      // Area cells are written as text in the user's area format, so the cell must equal the
      // model's value formatted the same way.
      assertEquals(UnitSettingPlugin.getInstance().getAreaFormat().format(table.getModel().getValueAt(0, 10)),
          row.getCell(10).getStringCellValue());
    }
  }

  @Test
  public void settingsDialogOkChangesCalculationMethod() throws Exception {
    int before = BOMASettings.getInstance().getAreaCalculationMethod();
    try {
      clickLater(view.getToolBar(), "Show Settings");
      BomaSettingsDialog dialog = window(BomaSettingsDialog.class);
      onEdt(() -> {
        // Picks whichever method is not active: GSA when ANSI/BOMA (0) is active, otherwise the
        // button labelled "ANSI/BOMA " with a trailing space.
        button(dialog, before == 0 ? "GSA" : "ANSI/BOMA ").doClick();
        button(dialog, "OK").doClick();
      });
      // The method is 0 or 1, so 1 - before is the other one.
      assertEquals(1 - before, BOMASettings.getInstance().getAreaCalculationMethod());
    } finally {
      BOMASettings.getInstance().setAreaCalculationMethod(before);
    }
  }

  @Test
  public void resetCategoriesGivesBackTheModelsCategories() throws Exception {
    SSpace space = officeSpace();
    // A user category replaces the Office category that comes from the model file.
    BOMAUtils.setBOMACategory(space, ANSIBOMACategory.STORE_AREA);
    assertEquals(ANSIBOMACategory.STORE_AREA, BOMAUtils.getBOMACategory(space));
    clickLater(view.getToolBar(), "Removes categories of all spaces.");
    // The reset first asks for confirmation in an option dialog with this title.
    JDialog confirm = window(JDialog.class, d -> "Select an Option".equals(d.getTitle()));
    onEdt(() -> button(confirm, "Yes").doClick());
    // Waits for the event queue, so the reset has run before the category is read.
    onEdt(() -> { });
    // Once reset, the space's category comes from the model file again, which also leaves the
    // model as other tests expect.
    assertEquals(ANSIBOMACategory.OFFICE_SPACE, BOMAUtils.getBOMACategory(space));
  }

  @Test
  public void modelsToReportDialogAfterImportChoosesConstructionModels() throws Exception {
    final File[] both = {new File("stubs/models/example.xml"), new File("stubs/models/example-walls.xml")};
    try {
      // Opening the models shows a modal selection dialog, so the call is queued instead of waited
      // on.
      SwingUtilities.invokeLater(() -> ProductModelHandlingPlugin.getInstance().openModels(both));
      ModelsToReportSelectionDialog dialog = window(ModelsToReportSelectionDialog.class);
      onEdt(() -> {
        JTable table = find(dialog, JTable.class);
        assertEquals(2, table.getRowCount());
        // Row 1 is the second model; false in column 3 leaves it out of reporting.
        table.setValueAt(Boolean.FALSE, 1, 3); // the walls-only model holds no relevant construction
        button(dialog, "OK").doClick();
      });
      onEdt(() -> { });
      // Only the first model's 9 walls (out of 18) are reported.
      assertEquals(9, BomaPlugin.getInstances(SWall.class).length);
    } finally {
      // Reopening only the example model gives the other tests back their single model.
      onEdt(() -> ProductModelHandlingPlugin.getInstance().openModels(new File[] {both[0]}));
    }
  }

  // ---- the current model ----

  private static List spaces() {
    SModel model = (SModel) ProductModelHandlingPlugin.getInstance().getCurrentModel();
    List spaces = new ArrayList();
    for (Enumeration e = model.getEntities(SSpace.class); e.hasMoreElements();) {
      SSpace space = (SSpace) e.nextElement();
      // Space groups, such as a storey's gross-area group, are left out, matching the rows of the
      // area table.
      if (!space.isSpaceGroup()) {
        spaces.add(space);
      }
    }
    return spaces;
  }

  /** The first space whose category from the model file is Office. */
  private static SSpace officeSpace() {
    for (Object space : spaces()) {
      if (BOMAUtils.getBOMACategory((SSpace) space) == ANSIBOMACategory.OFFICE_SPACE) {
        return (SSpace) space;
      }
    }
    throw new AssertionError("no office space");
  }

  private static SSpace spaceNumbered(List spaces, Object number) {
    for (Object space : spaces) {
      // The space number's value is compared with equals against the table cell; an unknown number
      // fails the test.
      if (((SSpace) space).spaceNumber.getValue().equals(number)) {
        return (SSpace) space;
      }
    }
    throw new AssertionError("no space " + number);
  }

  private static JTable areaTable() throws Exception {
    clickLater(view.getToolBar(), "Open Area Report Dialog");
    onEdt(() -> { });
    return find(window(SpaceAreaDataDialog.class), JTable.class);
  }

  // ---- driving Swing ----

  interface Check<T> {
    /**
     * A small predicate used to choose among showing windows of one type.
     */
    boolean test(T t);
  }

  private static void onEdt(Runnable r) throws Exception {
    SwingUtilities.invokeAndWait(r);
  }

  /** Clicks the button with this text or tooltip later on the event thread, since it may open a modal dialog. */
  private static void clickLater(Container root, String label) throws Exception {
    AbstractButton b = button(root, label);
    // The click is queued, so a modal dialog it opens does not block the test thread.
    SwingUtilities.invokeLater(b::doClick);
  }

  private static AbstractButton button(Container root, String label) {
    for (Object o : components(root, AbstractButton.class)) {
      AbstractButton b = (AbstractButton) o;
      // A button matches on its text or on its tooltip; the first match in depth-first order wins.
      if (label.equals(b.getText()) || label.equals(b.getToolTipText())) {
        return b;
      }
    }
    throw new AssertionError("no button " + label);
  }

  private static <T> T find(Container root, Class<T> type) {
    List found = components(root, type);
    // Returns the first match, or null when the tree holds none.
    return found.isEmpty() ? null : type.cast(found.get(0));
  }

  /**
   * Depth-first pre-order search that includes the root itself.
   */
  private static List components(Component c, Class type) {
    List found = new ArrayList();
    if (type.isInstance(c)) {
      found.add(c);
    }
    if (c instanceof Container) {
      for (Component child : ((Container) c).getComponents()) {
        found.addAll(components(child, type));
      }
    }
    return found;
  }

  private static <T extends Window> T window(Class<T> type) throws Exception {
    return window(type, w -> true);
  }

  /** Waits up to 10 s for a showing window of this type. */
  private static <T extends Window> T window(Class<T> type, Check<T> check) throws Exception {
    // Polls up to 200 times at 50 ms, about 10 seconds, before failing.
    for (int i = 0; i < 200; i++) {
      for (Window w : Window.getWindows()) {
        // isShowing leaves out windows that getWindows still lists but that are hidden or
        // disposed.
        if (type.isInstance(w) && w.isShowing() && check.test(type.cast(w))) {
          return type.cast(w);
        }
      }
      Thread.sleep(50);
    }
    throw new AssertionError("no " + type.getSimpleName() + " shown");
  }
}
