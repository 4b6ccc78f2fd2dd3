// Stand-in for the host application's API: table cell renderer that shows numbers through a format.
package com.solibri.saf.plugins.unitsettingplugin;

import java.text.NumberFormat;

import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

public class FormattedTableCellRenderer extends DefaultTableCellRenderer {
    private final NumberFormat format;

    public FormattedTableCellRenderer(NumberFormat format) {
        this.format = format;
        setHorizontalAlignment(SwingConstants.RIGHT);
    }

    protected void setValue(Object value) {
        setText(value instanceof Number ? format.format(value) : value == null ? "" : value.toString());
    }
}
