// Stand-in for the host application's API: the host's table, a SwingX JXTable.
package com.solibri.saf.core.ui;

import javax.swing.table.TableModel;
import org.jdesktop.swingx.JXTable;

public class SafTable extends JXTable {

  public SafTable(TableModel model) {
    super(model);
  }
}
