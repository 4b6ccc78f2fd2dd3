// Stand-in for the host application's API: a table-valued rule parameter.
package com.solibri.sae.greenox;

public class TableParameter {

  private final DefaultTableParameterModel tableModel;

  public TableParameter(DefaultTableParameterModel tableModel) {
    this.tableModel = tableModel;
  }

  public DefaultTableParameterModel getTableModel() {
    return tableModel;
  }
}
