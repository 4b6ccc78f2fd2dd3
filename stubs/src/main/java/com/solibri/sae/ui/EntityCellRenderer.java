// Stand-in for the host application's API: renders an entity table cell by its display name.
package com.solibri.sae.ui;

import com.solibri.sae.redox.Entity;
import javax.swing.table.DefaultTableCellRenderer;

public class EntityCellRenderer extends DefaultTableCellRenderer {

  protected void setValue(Object value) {
    super.setValue(value instanceof Entity ? ((Entity) value).getDisplayName() : value);
  }
}
