/*
 * Stand-in for the data binding container interface, written for this project's callers: the
 * bindings of the current page, looked up by name.
 */
package oracle.binding;

public interface BindingContainer {
    /** The control binding of that name (e.g. an AttributeBinding), or null when there is none. */
    Object getControlBinding(String name);
}
