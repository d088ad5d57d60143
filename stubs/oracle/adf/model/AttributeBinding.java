/*
 * Stand-in for the model layer's attribute binding, written for this project's callers, who use
 * it and oracle.binding.AttributeBinding for the same bindings.
 */
package oracle.adf.model;

public interface AttributeBinding extends oracle.binding.AttributeBinding {
}
