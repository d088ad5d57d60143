/*
 * Stand-in for the sandbox engine's refresh conflict hints, written for this project's callers.
 */
package oracle.adf.share.sandbox;

/**
 * How a refresh settles conflicts: take mainline's values or keep the sandbox's.
 */
public enum ChangeHint {
    ACCEPT_ALL_CHANGES,
    REJECT_ALL_CHANGES;

    /**
     * Hands a refresh the hint for its conflicts; a null hint stops the refresh on conflicts.
     */
    public static class Provider {
        private final ChangeHint hint;

        public Provider(ChangeHint hint) {
            this.hint = hint;
        }

        public ChangeHint getHint() {
            return hint;
        }
    }
}
