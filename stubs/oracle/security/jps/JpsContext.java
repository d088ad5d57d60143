/*
 * Stand-in for the platform security context, written for this project's callers: it hands out
 * the security services by type. The identity store service is the one service it has.
 */
package oracle.security.jps;

import oracle.security.jps.service.idstore.IdentityStoreService;

public class JpsContext {
    private final IdentityStoreService identityStoreService = new IdentityStoreService();

    JpsContext() {
        super();
    }

    /** The service of that type, or null when this context has none. */
    public <T> T getServiceInstance(Class<T> serviceType) {
        if (serviceType != null && serviceType.isInstance(identityStoreService)) {
            return serviceType.cast(identityStoreService);
        }
        return null;
    }
}
