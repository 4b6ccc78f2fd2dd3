package gov.calnorix.smc.plugins.reporting.datasources;

import java.util.HashSet;

import javax.swing.table.TableModel;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;
import net.sf.jasperreports.engine.data.JRTableModelDataSource;

/**
 * This table data source is for robust subclassing so that subclass need not necessarily
 * return values for all jrFields.
 */
public class RobustTableModelDataSource extends JRTableModelDataSource {

    /**
     * Keeps the column names of the underlying table model.
     */
    private final HashSet columnNames = new HashSet();

    /**
     * The column names are captured once, at construction. A null model leaves the set empty, so
     * every field then resolves to "".
     */
    public RobustTableModelDataSource(final TableModel model) {
        super(model);
        if (model != null) {
            for (int i = 0; i < model.getColumnCount(); i++) {
                columnNames.add(model.getColumnName(i));
            }
        }
    }

    /**
     * A report field with no matching model column yields "" instead of reaching the superclass
     * lookup. This lets a report ask for fields that a model does not supply.
     */
    public Object getFieldValue(final JRField jrField) throws JRException {
    	if (columnNames.contains(jrField.getName())) {return super.getFieldValue(jrField);}
        else {return "";}
    }
}
