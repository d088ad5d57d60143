/*
 * Stand-in for the sandbox engine's "illegal characters in name" failure, written for this
 * project's callers.
 */
package oracle.adf.share.sandbox;

import java.util.List;

public class IllegalCharSequenceException extends IllegalSandboxNameException {
    private static final long serialVersionUID = 1L;

    private final List<String> charSequences;

    public IllegalCharSequenceException(String name, List<String> charSequences) {
        super("The sandbox name '" + name + "' contains " + charSequences + ".");
        this.charSequences = charSequences;
    }

    /** The offending sequences found in the name. */
    public List<String> getCharSequences() {
        return charSequences;
    }
}
