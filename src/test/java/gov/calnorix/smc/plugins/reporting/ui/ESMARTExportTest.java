package gov.calnorix.smc.plugins.reporting.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solibri.sae.solibri.construction.SSpace;
import gov.calnorix.Program;
import gov.calnorix.smc.plugins.BOMAUtils;
import gov.calnorix.smc.plugins.BomaPlugin;
import java.awt.Window;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.List;
import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import org.junit.Test;

/** Issue 7: OK in the eSMART dialog writes the TXT file and one DXF plan per floor. */
public class ESMARTExportTest {

  @Test
  public void okWritesTxtAndDxfPerFloor() throws Exception {
    Program.start();
    final File folder = Files.createTempDirectory("esmart").toFile();
    final ESMARTReportSettingDialog[] dialog = new ESMARTReportSettingDialog[1];
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        dialog[0] = new ESMARTReportSettingDialog();
        try {
          Method m = ESMARTReportSettingDialog.class.getDeclaredMethod("getFolderField");
          m.setAccessible(true);
          ((JTextField) m.invoke(dialog[0])).setText(folder.getAbsolutePath());
        } catch (Exception e) {
          throw new RuntimeException(e);
        }
      }
    });
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        dialog[0].okPressed();
      }
    });
    closeMessage("Writing eSMART Files Ready");

    List txt = Files.readAllLines(new File(folder, "eSMART_AZ1234.txt").toPath());
    assertEquals("Building_Id,Floor_Id,Space_Id,Agency_Code,Space_Type,Space_Category,Ansi_Boma_Code,Room_Name", txt.get(0));
    // One line per space (space groups left out): 6 on each floor.
    assertEquals(13, txt.size());
    assertTrue(txt.contains("\"AZ1234\",\"G1\",\"101\",\"1100\",\"ADP\",\"01\",\"01\",\"OFFICE\""));
    // Common spaces are exported under the agency code BLDG, with the nearest valid room name.
    assertTrue(txt.contains("\"AZ1234\",\"02\",\"203\",\"BLDG\",\"CRH\",\"02\",\"03\",\"CORR.\""));

    String dxf = new String(Files.readAllBytes(new File(folder, "eSMART_AZ1234_G1.dxf").toPath()));
    assertTrue(dxf.startsWith(" 0\nSECTION\n 2\nENTITIES\n"));
    assertTrue(dxf.endsWith(" 0\nENDSEC\n 0\nEOF\n"));
    assertTrue(dxf.contains(" 0\nLINE\n 8\nGrossArea\n"));
    assertTrue(new File(folder, "eSMART_AZ1234_02.dxf").exists());
    // The office's ANSI/BOMA outline is traced with LINE entities on layer Spaces, in inches.
    SSpace office = null;
    SSpace[] spaces = (SSpace[]) BomaPlugin.getInstances(SSpace.class);
    for (int i = 0; i < spaces.length; i++) {
      if ("101".equals(spaces[i].spaceNumber.getStringValue())) {
        office = spaces[i];
      }
    }
    Rectangle2D b = BOMAUtils.getBOMAArea(office).getBounds2D();
    assertTrue(dxf.contains(" 1\n101\n"));
    assertTrue(dxf.contains(" 0\nLINE\n 8\nSpaces\n 62\n1\n 10\n" + b.getMinX() / 25.4 + "\n 20\n" + b.getMinY() / 25.4 + "\n"));
    assertTrue(dxf.contains(" 11\n" + b.getMaxX() / 25.4 + "\n 21\n" + b.getMaxY() / 25.4 + "\n"));
  }

  private static void closeMessage(String title) throws Exception {
    for (int i = 0; i < 200; i++) {
      Window[] windows = Window.getWindows();
      for (int j = 0; j < windows.length; j++) {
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
