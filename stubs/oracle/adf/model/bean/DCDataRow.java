/*
 * Stand-in for the model layer's bean data row, written for this project's callers: a row of a
 * bean collection, wrapping the bean (its data provider). The host makes one with
 * new DCDataRow(bean).
 */
package oracle.adf.model.bean;

public class DCDataRow {
    private final Object dataProvider;

    public DCDataRow(Object dataProvider) {
        this.dataProvider = dataProvider;
    }

    /** The bean this row stands for. */
    public Object getDataProvider() {
        return dataProvider;
    }
}
