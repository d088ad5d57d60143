/*
 * Stand-in for the MDS restricted session, written for this project's callers: the limited view
 * of an MDS session that the project passes to customization classes. Only an MDSSession makes
 * one.
 */
package oracle.mds.core;

public class RestrictedSession {
    private final MDSSession session;

    RestrictedSession(MDSSession session) {
        this.session = session;
    }

    @Override
    public String toString() {
        return "RestrictedSession[" + session + "]";
    }
}
