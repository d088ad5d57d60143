/*
 * Stand-in for the model layer's binding container, written for this project's callers. The host
 * fills it as a page definition would: addIteratorBinding(name, dataControlMethod) for each
 * iterator (the method is what executeQuery runs again) and addAttributeBinding(name, value) for
 * each attribute.
 */
package oracle.adf.model.binding;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

import oracle.adf.model.AttributeBinding;
import oracle.binding.BindingContainer;

public class DCBindingContainer implements BindingContainer {
    private final Map<String, DCIteratorBinding> iterators =
        new ConcurrentHashMap<String, DCIteratorBinding>();
    private final Map<String, Object> controls = new ConcurrentHashMap<String, Object>();

    public DCBindingContainer() {
        super();
    }

    /** The iterator binding of that name, or null when there is none. */
    public DCIteratorBinding findIteratorBinding(String name) {
        return name == null ? null : iterators.get(name);
    }

    public Object getControlBinding(String name) {
        return name == null ? null : controls.get(name);
    }

    /**
     * Host side: adds (or replaces) an iterator over the rows the data control method returns.
     */
    public DCIteratorBinding addIteratorBinding(String name,
                                                Callable<? extends Collection<?>> dataControlMethod) {
        DCIteratorBinding binding = new DCIteratorBinding(name, dataControlMethod);
        iterators.put(name, binding);
        return binding;
    }

    /** Host side: adds (or replaces) an attribute binding holding the given value. */
    public AttributeBinding addAttributeBinding(String name, Object inputValue) {
        AttributeBinding binding = new ValueBinding(inputValue);
        controls.put(name, binding);
        return binding;
    }

    /** An attribute binding that keeps its value itself. */
    private static class ValueBinding implements AttributeBinding {
        private volatile Object value;

        ValueBinding(Object value) {
            this.value = value;
        }

        public Object getInputValue() {
            return value;
        }

        public void setInputValue(Object value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return "AttributeBinding[" + value + "]";
        }
    }
}
