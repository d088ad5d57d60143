/*
 * Stand-in for the rich command menu item, written for this project's callers: a JSF command
 * without a renderer that also keeps a selected flag.
 */
package oracle.adf.view.rich.component.rich.nav;

import javax.faces.component.UICommand;

public class RichCommandMenuItem extends UICommand {
    private static final String SELECTED = "selected";

    public RichCommandMenuItem() {
        super();
        setRendererType(null);
    }

    public void setSelected(boolean selected) {
        getStateHelper().put(SELECTED, Boolean.valueOf(selected));
    }

    public boolean isSelected() {
        return ((Boolean) getStateHelper().eval(SELECTED, Boolean.FALSE)).booleanValue();
    }
}
