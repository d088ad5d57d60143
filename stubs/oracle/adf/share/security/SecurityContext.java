/*
 * Stand-in for the framework's security context, written for this project's callers. The host
 * makes one with new SecurityContext(userName, authorizationEnabled), grants permissions with
 * grantPermission, and sets it on the ADFContext.
 */
package oracle.adf.share.security;

import java.lang.reflect.Constructor;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import oracle.adf.share.common.ClassUtils;

/**
 * The signed-in user, whether authorization is on, and the permissions granted to the user.
 */
public class SecurityContext {
    private final String userName;
    private final boolean authorizationEnabled;
    private final List<Permission> granted = new CopyOnWriteArrayList<Permission>();

    public SecurityContext(String userName, boolean authorizationEnabled) {
        this.userName = userName;
        this.authorizationEnabled = authorizationEnabled;
    }

    public String getUserName() {
        return userName;
    }

    public boolean isAuthorizationEnabled() {
        return authorizationEnabled;
    }

    /** Host side: grants a permission to the user of this context. */
    public void grantPermission(Permission permission) {
        if (permission == null) {
            throw new IllegalArgumentException("Cannot grant a null permission");
        }
        granted.add(permission);
    }

    /**
     * True when a granted permission implies the given one.
     */
    public boolean hasPermission(Permission permission) {
        if (permission == null) {
            return false;
        }
        for (Permission p : granted) {
            if (p.implies(permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds the permission named by "permissionClass" from the values in "PermissionParams" (a
     * list or an array, e.g. resource name then action), through the class's public constructor
     * that takes that many arguments of matching types.
     */
    public Permission createPermissionInstance(Hashtable<?, ?> params) {
        if (params == null) {
            throw new IllegalArgumentException("No permission parameters");
        }
        Object className = params.get("permissionClass");
        if (!(className instanceof String)) {
            throw new IllegalArgumentException("permissionClass must name a class: " + className);
        }
        Object[] args = toArgs(params.get("PermissionParams"));
        Class<?> permClass;
        try {
            permClass = ClassUtils.forName((String) className, SecurityContext.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException("Permission class not found: " + className, e);
        }
        if (!Permission.class.isAssignableFrom(permClass)) {
            throw new IllegalArgumentException(className + " is not a java.security.Permission");
        }
        for (Constructor<?> c : permClass.getConstructors()) {
            if (accepts(c.getParameterTypes(), args)) {
                try {
                    return (Permission) c.newInstance(args);
                } catch (Exception e) {
                    throw new IllegalArgumentException("Cannot create " + className + " from "
                                                       + Arrays.asList(args), e);
                }
            }
        }
        throw new IllegalArgumentException("No constructor of " + className + " takes "
                                           + Arrays.asList(args));
    }

    private static Object[] toArgs(Object values) {
        if (values == null) {
            return new Object[0];
        }
        if (values instanceof Collection) {
            return new ArrayList<Object>((Collection<?>) values).toArray();
        }
        if (values instanceof Object[]) {
            return ((Object[]) values).clone();
        }
        return new Object[] { values };
    }

    private static boolean accepts(Class<?>[] types, Object[] args) {
        if (types.length != args.length) {
            return false;
        }
        for (int i = 0; i < types.length; i++) {
            if (args[i] == null) {
                if (types[i].isPrimitive()) {
                    return false;
                }
            } else if (!types[i].isInstance(args[i])) {
                return false;
            }
        }
        return true;
    }
}
