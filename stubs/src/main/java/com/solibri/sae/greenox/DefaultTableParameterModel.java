// Stand-in for the host application's API: the rows of a table-valued rule parameter.
package com.solibri.sae.greenox;

import javax.swing.table.DefaultTableModel;

public class DefaultTableParameterModel extends DefaultTableModel {

  public DefaultTableParameterModel(Object[][] rows, Object[] columnNames) {
    super(rows, columnNames);
  }
}
