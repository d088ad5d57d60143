/*
 * Stand-in for the rich dialog event, written for this project's callers: the event a dialog
 * sends to its dialog listener, carrying the button the user pressed. Pages bind the listener as
 * a method expression, which the host calls with the event; no listener interface is declared
 * here, so the event is appropriate to no FacesListener.
 */
package oracle.adf.view.rich.event;

import javax.faces.component.UIComponent;
import javax.faces.event.FacesEvent;
import javax.faces.event.FacesListener;

public class DialogEvent extends FacesEvent {
    private static final long serialVersionUID = 1L;

    /** The buttons a dialog can close with. */
    public enum Outcome {
        ok,
        yes,
        no,
        cancel
    }

    private final Outcome outcome;

    public DialogEvent(UIComponent source, Outcome outcome) {
        super(source);
        this.outcome = outcome;
    }

    public Outcome getOutcome() {
        return outcome;
    }

    @Override
    public boolean isAppropriateListener(FacesListener listener) {
        return false;
    }

    @Override
    public void processListener(FacesListener listener) {
        throw new IllegalStateException("No FacesListener type takes a DialogEvent here");
    }
}
