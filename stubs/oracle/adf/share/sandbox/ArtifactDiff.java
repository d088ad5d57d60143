/*
 * Stand-in for the sandbox engine's artifact difference kinds, written for this project's callers.
 */
package oracle.adf.share.sandbox;

public class ArtifactDiff {

    /**
     * How an artifact changed: modified, removed or added.
     */
    public enum ChangeType {
        MODIFIED("M"),
        REMOVED("R"),
        ADDED("A");

        private final String shorthand;

        ChangeType(String shorthand) {
            this.shorthand = shorthand;
        }

        public String shorthand() {
            return shorthand;
        }

        /** The change from one value to another, null meaning absent; null when both agree. */
        public static ChangeType between(String from, String to) {
            if (from == null) {
                return to == null ? null : ADDED;
            }
            if (to == null) {
                return REMOVED;
            }
            return from.equals(to) ? null : MODIFIED;
        }
    }
}
