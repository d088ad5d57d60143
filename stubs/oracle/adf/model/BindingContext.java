/*
 * Stand-in for the model layer's binding context, written for this project's callers. The host
 * makes one per thread with BindingContext.setCurrent(new BindingContext()) and sets the page's
 * bindings with setCurrentBindingsEntry (usually a DCBindingContainer it has filled).
 */
package oracle.adf.model;

import oracle.binding.BindingContainer;

public class BindingContext {
    private static final ThreadLocal<BindingContext> CURRENT = new ThreadLocal<BindingContext>();

    private BindingContainer currentBindingsEntry;

    public BindingContext() {
        super();
    }

    /** The binding context of this thread, or null when the host has set none. */
    public static BindingContext getCurrent() {
        return CURRENT.get();
    }

    /** Host side: makes the given context current for this thread; null removes it. */
    public static void setCurrent(BindingContext context) {
        if (context == null) {
            CURRENT.remove();
        } else {
            CURRENT.set(context);
        }
    }

    /** The bindings of the current page, or null when none are set. */
    public BindingContainer getCurrentBindingsEntry() {
        return currentBindingsEntry;
    }

    /** Host side: sets the bindings of the current page. */
    public void setCurrentBindingsEntry(BindingContainer bindings) {
        this.currentBindingsEntry = bindings;
    }
}
