/*
 * Stand-in for the rich text input component, written for this project's callers, who bind it
 * and read its client id. It is a plain JSF input without a renderer.
 */
package oracle.adf.view.rich.component.rich.input;

import javax.faces.component.UIInput;

public class RichInputText extends UIInput {
    public RichInputText() {
        super();
        setRendererType(null);
    }
}
