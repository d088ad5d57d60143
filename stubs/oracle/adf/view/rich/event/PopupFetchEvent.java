/*
 * Stand-in for the rich popup fetch event, written for this project's callers: sent to a popup's
 * fetch listener when the popup is about to be shown. Pages bind the listener as a method
 * expression, which the host calls with the event; no listener interface is declared here, so
 * the event is appropriate to no FacesListener.
 */
package oracle.adf.view.rich.event;

import javax.faces.component.UIComponent;
import javax.faces.event.FacesEvent;
import javax.faces.event.FacesListener;

public class PopupFetchEvent extends FacesEvent {
    private static final long serialVersionUID = 1L;

    public PopupFetchEvent(UIComponent source) {
        super(source);
    }

    @Override
    public boolean isAppropriateListener(FacesListener listener) {
        return false;
    }

    @Override
    public void processListener(FacesListener listener) {
        throw new IllegalStateException("No FacesListener type takes a PopupFetchEvent here");
    }
}
