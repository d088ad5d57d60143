/*
 * Stand-in for the sandbox engine's merge outcome kinds, written for this project's callers.
 */
package oracle.adf.share.sandbox;

public class ArtifactMergeInfo {

    /**
     * How an artifact changed by mainline met the sandbox during a refresh.
     */
    public enum ConflictType {
        /** Changed on one side only, or the same way on both: merged by itself. */
        AUTO_MERGEABLE("A"),
        /** Changed differently on both sides, both still holding a value: either side can win. */
        RESOLVABLE("N"),
        /** Removed on one side and changed on the other. */
        UNRESOLVABLE("U"),
        /** Not looked at, because its repository failed. */
        UNPROCESSED("P");

        private final String shorthand;

        ConflictType(String shorthand) {
            this.shorthand = shorthand;
        }

        public String shorthand() {
            return shorthand;
        }

        public static ConflictType valueOfShorthand(String shorthand) {
            for (ConflictType type : values()) {
                if (type.shorthand.equals(shorthand)) {
                    return type;
                }
            }
            throw new IllegalArgumentException("No conflict type '" + shorthand + "'");
        }
    }
}
