/*
 * Stand-in for the framework's per-thread request context, written for this project's callers.
 * The host makes one with new ADFContext(), fills it (security context, MDS instance and session,
 * scopes if it shares them) and makes it current with setCurrent; resetCurrent removes it.
 */
package oracle.adf.share;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import oracle.adf.share.security.SecurityContext;

/**
 * The context of the current thread: session, request and page flow scopes, the security context
 * and the MDS instance and session objects. The scopes start as synchronized maps, since a
 * background task may share the context of the thread that started it.
 */
public class ADFContext {
    private static final ThreadLocal<ADFContext> CURRENT = new ThreadLocal<ADFContext>();

    private Map<String, Object> sessionScope = newScope();
    private Map<String, Object> requestScope = newScope();
    private Map<String, Object> pageFlowScope = newScope();
    private SecurityContext securityContext;
    private Object mdsInstance;
    private Object mdsSession;

    public ADFContext() {
        super();
    }

    /** The context of this thread, or null when the host has set none. */
    public static ADFContext getCurrent() {
        return CURRENT.get();
    }

    public static boolean hasCurrent() {
        return CURRENT.get() != null;
    }

    /** Host side: makes the given context current for this thread and returns the one before. */
    public static ADFContext setCurrent(ADFContext context) {
        ADFContext previous = CURRENT.get();
        if (context == null) {
            CURRENT.remove();
        } else {
            CURRENT.set(context);
        }
        return previous;
    }

    /** Host side: leaves this thread without a current context. */
    public static void resetCurrent() {
        CURRENT.remove();
    }

    public Map<String, Object> getSessionScope() {
        return sessionScope;
    }

    public Map<String, Object> getRequestScope() {
        return requestScope;
    }

    public Map<String, Object> getPageFlowScope() {
        return pageFlowScope;
    }

    /** Host side: uses the given map as the session scope, e.g. one shared by several requests. */
    public void setSessionScope(Map<String, Object> scope) {
        this.sessionScope = requireMap(scope);
    }

    /** Host side: uses the given map as the request scope. */
    public void setRequestScope(Map<String, Object> scope) {
        this.requestScope = requireMap(scope);
    }

    /** Host side: uses the given map as the page flow scope. */
    public void setPageFlowScope(Map<String, Object> scope) {
        this.pageFlowScope = requireMap(scope);
    }

    public SecurityContext getSecurityContext() {
        return securityContext;
    }

    /** Host side: sets who is signed in and what they may do. */
    public void setSecurityContext(SecurityContext securityContext) {
        this.securityContext = securityContext;
    }

    public Object getMDSInstanceAsObject() {
        return mdsInstance;
    }

    /** Host side: sets the MDS instance (an oracle.mds.core.MDSInstance). */
    public void setMDSInstanceAsObject(Object mdsInstance) {
        this.mdsInstance = mdsInstance;
    }

    public Object getMDSSessionAsObject() {
        return mdsSession;
    }

    /** Host side: sets the MDS session (an oracle.mds.core.MDSSession). */
    public void setMDSSessionAsObject(Object mdsSession) {
        this.mdsSession = mdsSession;
    }

    public boolean hasMDSSession() {
        return mdsSession != null;
    }

    private static Map<String, Object> newScope() {
        return Collections.synchronizedMap(new HashMap<String, Object>());
    }

    private static Map<String, Object> requireMap(Map<String, Object> scope) {
        if (scope == null) {
            throw new IllegalArgumentException("A scope must be a map, not null");
        }
        return scope;
    }
}
