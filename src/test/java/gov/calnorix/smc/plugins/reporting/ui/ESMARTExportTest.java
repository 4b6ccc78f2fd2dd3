/*
 * Drives the eSMART export dialog on the example model and checks the TXT file and per-floor DXF
 * files it writes, then checks DxfReporter's polygon output directly. The first test picks spaces
 * 101 and 206 and clears 206's name. It builds the dialog on the event thread, sets the dialog's
 * folder field through reflection and presses OK asynchronously. It then waits for the completion
 * message before reading the files. The second test prints one triangle with and without a
 * repeated closing vertex and expects the same three LINE entities both times.
 */
package gov.calnorix.smc.plugins.reporting.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solibri.sae.geometry.Point;
import com.solibri.sae.solibri.construction.SSpace;
import com.solibri.saf.plugins.unitsettingplugin.AreaUnitType;
import com.solibri.saf.plugins.unitsettingplugin.LengthUnitType;
import gov.calnorix.Program;
import gov.calnorix.smc.plugins.BOMAUtils;
import gov.calnorix.smc.plugins.BomaPlugin;
import gov.calnorix.smc.plugins.reporting.DxfReporter;
import java.awt.Window;
import java.awt.geom.Rectangle2D;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import org.junit.Test;

/** Issue 7: OK in the eSMART dialog writes the TXT file and one DXF plan per floor, and the DXF's polygon rule. */
public class ESMARTExportTest {

  @Test
  public void okWritesTxtAndDxfPerFloor() throws Exception {
    Program.start();
    SSpace office = null, mechanical = null;
    SSpace[] spaces = (SSpace[]) BomaPlugin.getInstances(SSpace.class);
    for (int i = 0; i < spaces.length; i++) {
      // Spaces are matched by number: 101 is the office whose outline is checked in the DXF, and
      // 206 is the space whose name is cleared.
      if ("101".equals(spaces[i].spaceNumber.getStringValue())) {
        office = spaces[i];
      } else if ("206".equals(spaces[i].spaceNumber.getStringValue())) {
        mechanical = spaces[i];
      }
    }
    // Clearing the name makes the export handle a space without a room name; the line for 206
    // below then ends in an empty quoted field. The name is set back once the export has finished.
    mechanical.name.setValue(null); // a space without a name
    // A fresh temporary folder keeps files from earlier runs from satisfying the checks.
    final File folder = Files.createTempDirectory("esmart").toFile();
    // A one-element array lets the anonymous Runnable hand the dialog back to the test thread.
    final ESMARTReportSettingDialog[] dialog = new ESMARTReportSettingDialog[1];
    // invokeAndWait makes sure the dialog exists and its folder is set before OK is scheduled.
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        dialog[0] = new ESMARTReportSettingDialog();
        try {
          // The folder field is reached through getDeclaredMethod and setAccessible, so the getter
          // need not be public.
          Method m = ESMARTReportSettingDialog.class.getDeclaredMethod("getFolderField");
          m.setAccessible(true);
          ((JTextField) m.invoke(dialog[0])).setText(folder.getAbsolutePath());
        } catch (Exception e) {
          // run cannot throw checked exceptions, so reflection failures are rethrown unchecked.
          throw new RuntimeException(e);
        }
      }
    });
    // invokeLater keeps the test thread free: okPressed ends by showing a message, which may block
    // the event thread until closeMessage disposes it.
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        dialog[0].okPressed();
      }
    });
    // Blocks until the export's completion message shows, so both files are fully written when
    // they are read.
    closeMessage("Writing eSMART Files Ready");
    mechanical.name.setValue("Mechanical");

    List txt = Files.readAllLines(new File(folder, "eSMART_AZ1234.txt").toPath());
    assertEquals("Building_Id,Floor_Id,Space_Id,Agency_Code,Space_Type,Space_Category,Ansi_Boma_Code,Room_Name", txt.get(0));
    // One line per space (space groups left out): 6 on each floor.
    assertEquals(13, txt.size());
    assertTrue(txt.contains("\"AZ1234\",\"G1\",\"101\",\"1100\",\"ADP\",\"01\",\"01\",\"OFFICE\""));
    // Common spaces are exported under the agency code BLDG, with the nearest valid room name.
    assertTrue(txt.contains("\"AZ1234\",\"02\",\"203\",\"BLDG\",\"CRH\",\"02\",\"03\",\"CORR.\""));
    assertTrue(txt.contains("\"AZ1234\",\"02\",\"206\",\"BLDG\",\"MCH\",\"02\",\"02\",\"\""));

    String dxf = new String(Files.readAllBytes(new File(folder, "eSMART_AZ1234_G1.dxf").toPath()));
    // The DXF holds only an ENTITIES section; each group code stands on its own line with a
    // leading space, followed by its value line.
    assertTrue(dxf.startsWith(" 0\nSECTION\n 2\nENTITIES\n"));
    assertTrue(dxf.endsWith(" 0\nENDSEC\n 0\nEOF\n"));
    assertTrue(dxf.contains(" 0\nLINE\n 8\nGrossArea\n"));
    assertTrue(new File(folder, "eSMART_AZ1234_02.dxf").exists());
    // The office's ANSI/BOMA outline is traced with LINE entities on layer Spaces, in inches.
    Rectangle2D b = BOMAUtils.getBOMAArea(office).getBounds2D();
    assertTrue(dxf.contains(" 1\n101\n"));
    // Coordinates are model millimetres divided by 25.4 to give inches, e.g. 2540 mm becomes
    // 100.0; a line must start at the outline's minimum corner, on layer Spaces with colour code
    // 62 set to 1.
    assertTrue(dxf.contains(" 0\nLINE\n 8\nSpaces\n 62\n1\n 10\n" + b.getMinX() / 25.4 + "\n 20\n" + b.getMinY() / 25.4 + "\n"));
    // Group codes 11 and 21 are a LINE's end point, so some edge of the outline ends at its
    // maximum corner.
    assertTrue(dxf.contains(" 11\n" + b.getMaxX() / 25.4 + "\n 21\n" + b.getMaxY() / 25.4 + "\n"));
  }

  @Test
  public void dxfPolygonIsClosedOnceWhetherOrNotItRepeatsItsFirstVertex() {
    DxfReporter dxf = new DxfReporter(LengthUnitType.DECIMAL_INCHES, AreaUnitType.SQUARE_FEET);
    // 254 mm is 10 inches, so the triangle's coordinates print as 0.0 and 10.0.
    Point a = new Point(0, 0, 0), b = new Point(254, 0, 0), c = new Point(254, 254, 0);
    for (int k = 0; k < 2; k++) {
      // For k = 0 the polygon is open with three vertices; for k = 1 a separate Point equal to a
      // closes it.
      Point[] polygon = k == 0 ? new Point[] {a, b, c} : new Point[] {a, b, c, new Point(0, 0, 0)};
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      dxf.printPolygons(new PrintStream(out), Collections.singletonList(polygon), "Spaces", DxfReporter.red);
      String text = out.toString();
      // split with limit -1 yields one more piece than there are separators, so three LINEs means
      // the closing edge is added once and a repeated vertex gives no zero-length line.
      assertEquals(3, text.split("\nLINE\n", -1).length - 1);
      // The last edge runs from c back to a: 10 x 10 inches to the origin.
      assertTrue(text.endsWith(" 10\n10.0\n 20\n10.0\n 30\n0.0\n 11\n0.0\n 21\n0.0\n 31\n0.0\n"));
    }
  }

  private static void closeMessage(String title) throws Exception {
    // Polls the window list up to 200 times at 100 ms, about 20 seconds, before failing.
    for (int i = 0; i < 200; i++) {
      Window[] windows = Window.getWindows();
      for (int j = 0; j < windows.length; j++) {
        // Only a showing JDialog whose title equals the expected one counts.
        if (windows[j] instanceof JDialog && windows[j].isShowing() && title.equals(((JDialog) windows[j]).getTitle())) {
          windows[j].dispose();
          return;
        }
      }
      Thread.sleep(100);
    }
    throw new AssertionError("no message " + title);
  }
}
