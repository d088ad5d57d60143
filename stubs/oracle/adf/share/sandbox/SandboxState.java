/*
 * Stand-in for the sandbox engine's sandbox states, written for this project's callers.
 */
package oracle.adf.share.sandbox;

/**
 * Life-cycle states of a sandbox and of each of its branched repositories.
 */
public enum SandboxState {
    PENDING_BRANCH,
    ACTIVE,
    INACTIVE,
    PENDING_REFRESH,
    PENDING_PUBLISH,
    COMMITTED,
    COMMITTED_NOT_CERTIFIED,
    PENDING_DESTROY,
    ABORTED;

    public static boolean isRefreshing(SandboxState state) {
        return state == PENDING_REFRESH;
    }

    public static boolean isPublishing(SandboxState state) {
        return state == PENDING_PUBLISH;
    }

    /**
     * Groups of states.
     */
    public enum Condition {
        /** Not yet published nor ended: the sandbox can still change. */
        OPEN,
        /** The sandbox's life has ended: published, aborted or being destroyed. */
        TERMINATED,
        /** Its changes went into mainline. */
        PUBLISHED;

        public boolean eval(SandboxState state) {
            if (state == null) {
                return false;
            }
            boolean published = state == COMMITTED || state == COMMITTED_NOT_CERTIFIED;
            switch (this) {
                case PUBLISHED:
                    return published;
                case TERMINATED:
                    return published || state == ABORTED || state == PENDING_DESTROY;
                default:
                    return !published && state != ABORTED && state != PENDING_DESTROY;
            }
        }

        public boolean eval(String stateName) {
            for (SandboxState state : SandboxState.values()) {
                if (state.name().equals(stateName)) {
                    return eval(state);
                }
            }
            return false;
        }
    }
}
