/*
 * Stand-in for the rich exception handler hook, written for this project's callers. A host finds
 * the handlers through java.util.ServiceLoader (META-INF/services/ with this class's name) and
 * hands them the exceptions of the JSF lifecycle.
 */
package oracle.adf.view.rich.context;

import javax.faces.context.FacesContext;
import javax.faces.event.PhaseId;

public abstract class ExceptionHandler {
    protected ExceptionHandler() {
        super();
    }

    /**
     * Handles an exception thrown in the given phase, or rethrows it (or another) to leave it to
     * the host's default handling.
     */
    public abstract void handleException(FacesContext context, Throwable thrown, PhaseId phaseId)
        throws Throwable;
}
