/*
 * Stand-in for the hierarchical node binding, written for this project's callers: what a bound
 * table hands out as the data of each row. The host makes one per row with
 * new JUCtrlHierNodeBinding(new DCDataRow(bean)).
 */
package oracle.jbo.uicli.binding;

import oracle.adf.model.bean.DCDataRow;

public class JUCtrlHierNodeBinding {
    private final DCDataRow row;

    public JUCtrlHierNodeBinding(DCDataRow row) {
        this.row = row;
    }

    /** The row this node stands for. */
    public DCDataRow getRow() {
        return row;
    }
}
