/*
 * Stand-in for the rich label-and-message panel, written for this project's callers, who bind it and
 * name it as a partial target. It is a plain JSF panel without a renderer.
 */
package oracle.adf.view.rich.component.rich.layout;

import javax.faces.component.UIPanel;

public class RichPanelLabelAndMessage extends UIPanel {
    public RichPanelLabelAndMessage() {
        super();
    }
}
