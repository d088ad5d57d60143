/*
 * Stand-in for the rich command button, written for this project's callers, who bind it and
 * queue action events on it. It is a plain JSF command without a renderer.
 */
package oracle.adf.view.rich.component.rich.nav;

import javax.faces.component.UICommand;

public class RichCommandButton extends UICommand {
    public RichCommandButton() {
        super();
        setRendererType(null);
    }
}
