/*
 * Stand-in for the identity store service, written for this project's callers: each call of
 * getIdmStore opens a new handle on the one in-memory identity store (see IdentityStore for how
 * the host fills it).
 */
package oracle.security.jps.service.idstore;

import oracle.security.idm.IdentityStore;

public class IdentityStoreService {
    public IdentityStoreService() {
        super();
    }

    /** A new open handle on the identity store; the caller closes it. */
    public IdentityStore getIdmStore() {
        return new IdentityStore();
    }
}
