/*
 * Stand-in for the rich table component, written for this project's callers. Its value is the
 * list of rows (a List, another Collection or an array; the host sets it with setValue or binds
 * "value" with setValueExpression), and its selection is a row index the host sets with
 * setSelectedRowIndex.
 */
package oracle.adf.view.rich.component.rich.data;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.faces.component.UIComponentBase;

public class RichTable extends UIComponentBase {
    public static final String COMPONENT_FAMILY = "rich.Table";

    private static final String VALUE = "value";
    private static final String SELECTED_ROW_INDEX = "selectedRowIndex";

    public RichTable() {
        super();
        setRendererType(null);
    }

    @Override
    public String getFamily() {
        return COMPONENT_FAMILY;
    }

    /** Host side: the rows of the table. */
    public void setValue(Object value) {
        getStateHelper().put(VALUE, value);
    }

    /** Host side: the value set, or the value of the "value" expression. */
    public Object getValue() {
        return getStateHelper().eval(VALUE);
    }

    /** Host side: selects the row at that index; -1 selects none. */
    public void setSelectedRowIndex(int rowIndex) {
        getStateHelper().put(SELECTED_ROW_INDEX, Integer.valueOf(rowIndex));
    }

    /** Host side: the selected row index, -1 when none. */
    public int getSelectedRowIndex() {
        Object index = getStateHelper().eval(SELECTED_ROW_INDEX, Integer.valueOf(-1));
        return ((Integer) index).intValue();
    }

    public int getRowCount() {
        return rows().size();
    }

    /** The row at that index, or null when the index is outside the rows. */
    public Object getRowData(int rowIndex) {
        List<Object> rows = rows();
        if (rowIndex < 0 || rowIndex >= rows.size()) {
            return null;
        }
        return rows.get(rowIndex);
    }

    /** The selected row, or null when none is selected. */
    public Object getSelectedRowData() {
        return getRowData(getSelectedRowIndex());
    }

    @SuppressWarnings("unchecked")
    private List<Object> rows() {
        Object value = getValue();
        if (value == null) {
            return Collections.emptyList();
        }
        if (value instanceof List) {
            return (List<Object>) value;
        }
        if (value instanceof Collection) {
            return new ArrayList<Object>((Collection<Object>) value);
        }
        if (value instanceof Object[]) {
            return Arrays.asList((Object[]) value);
        }
        return Collections.singletonList(value);
    }
}
