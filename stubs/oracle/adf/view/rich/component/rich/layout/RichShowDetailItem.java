/*
 * Stand-in for the rich show-detail item (a tab), written for this project's callers. The
 * disclosed flag and the component change filters come from Trinidad's UIXShowDetail; the host
 * reads the filters back with getComponentChangeFilters().
 */
package oracle.adf.view.rich.component.rich.layout;

import org.apache.myfaces.trinidad.component.UIXShowDetail;

public class RichShowDetailItem extends UIXShowDetail {
    public RichShowDetailItem() {
        super(null);
    }
}
