/*
 * Stand-in for the data binding attribute binding interface, written for this project's
 * callers: one bound value the page reads and writes.
 */
package oracle.binding;

public interface AttributeBinding {
    Object getInputValue();

    void setInputValue(Object value);
}
