// Stand-in for the host application's API: exports table models to an Excel workbook.
package com.solibri.saf.plugins.externaldataplugin;

import java.awt.Frame;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.table.TableModel;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import com.solibri.saf.plugins.unitsettingplugin.AreaFormat;
import com.solibri.saf.plugins.unitsettingplugin.UnitSettingPlugin;

public class ExternalDataPlugin {

  private static final ExternalDataPlugin INSTANCE = new ExternalDataPlugin();

  public static ExternalDataPlugin getInstance() {
    return INSTANCE;
  }

  /**
   * Asks for a file and writes one sheet per table model: the column names, then the cell values;
   * areas (AreaFormat columns) as the table shows them, in the user's area unit.
   */
  public void exportTableToExcel(Frame owner, TableModel[] models, String[] sheetNames) {
    JFileChooser chooser = new JFileChooser();
    chooser.setDialogTitle("Export to Excel");
    if (chooser.showSaveDialog(owner) != JFileChooser.APPROVE_OPTION) {
      return;
    }
    File file = chooser.getSelectedFile();
    if (!file.getName().toLowerCase().endsWith(".xls")) {
      file = new File(file.getPath() + ".xls");
    }
    try (HSSFWorkbook workbook = new HSSFWorkbook(); OutputStream out = new FileOutputStream(file)) {
      for (int m = 0; m < models.length; m++) {
        TableModel model = models[m];
        Sheet sheet = workbook.createSheet(sheetNames[m]);
        Row header = sheet.createRow(0);
        for (int c = 0; c < model.getColumnCount(); c++) {
          header.createCell(c).setCellValue(model.getColumnName(c));
        }
        for (int r = 0; r < model.getRowCount(); r++) {
          Row row = sheet.createRow(r + 1);
          for (int c = 0; c < model.getColumnCount(); c++) {
            Object value = model.getValueAt(r, c);
            if (value instanceof Number && model.getColumnClass(c) == AreaFormat.class) {
              value = UnitSettingPlugin.getInstance().getAreaFormat().format(value);
            }
            if (value instanceof Number) {
              row.createCell(c).setCellValue(((Number) value).doubleValue());
            } else if (value != null) {
              row.createCell(c).setCellValue(value.toString());
            }
          }
        }
      }
      workbook.write(out);
    } catch (IOException e) {
      JOptionPane.showMessageDialog(owner, e.getMessage(), "Export to Excel failed", JOptionPane.ERROR_MESSAGE);
    }
  }
}
