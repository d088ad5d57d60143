/*
 * Stand-in for the rich popup component, written for this project's callers. A popup has no
 * renderer here: show and hide are recorded, and the host reads them back with isShowing and
 * getShowCount.
 */
package oracle.adf.view.rich.component.rich;

import javax.faces.component.UIComponentBase;

public class RichPopup extends UIComponentBase {
    public static final String COMPONENT_FAMILY = "rich.Popup";

    private boolean showing;
    private int showCount;

    public RichPopup() {
        super();
        setRendererType(null);
    }

    @Override
    public String getFamily() {
        return COMPONENT_FAMILY;
    }

    /** Asks for the popup to be shown on the client with the given hints. */
    public void show(PopupHints hints) {
        showing = true;
        showCount++;
    }

    public void hide() {
        showing = false;
    }

    /** Host side: true after show until hide. */
    public boolean isShowing() {
        return showing;
    }

    /** Host side: how many times show was called. */
    public int getShowCount() {
        return showCount;
    }

    /**
     * How the popup is to be shown. The project passes it without hints.
     */
    public static class PopupHints {
        public PopupHints() {
            super();
        }
    }
}
