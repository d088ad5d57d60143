/*
 * Stand-in for the framework's method permission, written for this project's callers: the
 * project names this class by its string name when it asks the SecurityContext whether a resource
 * action is permitted. The host grants one with
 * securityContext.grantPermission(new MethodPermission(resourceName, actions)).
 */
package oracle.adf.share.security.authorization;

import java.security.Permission;
import java.util.Set;
import java.util.TreeSet;

/**
 * A permission on a named resource for a comma separated list of actions. The name "*" stands for
 * every resource and the action "*" for every action.
 */
public class MethodPermission extends Permission {
    private static final long serialVersionUID = 1L;

    private final Set<String> actions;

    public MethodPermission(String resourceName, String actions) {
        super(resourceName);
        if (resourceName == null || resourceName.trim().isEmpty()) {
            throw new IllegalArgumentException("A method permission needs a resource name");
        }
        this.actions = parseActions(actions);
    }

    @Override
    public boolean implies(Permission permission) {
        if (!(permission instanceof MethodPermission)) {
            return false;
        }
        MethodPermission other = (MethodPermission) permission;
        boolean nameMatches = "*".equals(getName()) || getName().equals(other.getName());
        boolean actionsMatch = actions.contains("*") || actions.containsAll(other.actions);
        return nameMatches && actionsMatch;
    }

    @Override
    public String getActions() {
        StringBuilder buf = new StringBuilder();
        for (String action : actions) {
            if (buf.length() > 0) {
                buf.append(',');
            }
            buf.append(action);
        }
        return buf.toString();
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof MethodPermission)) {
            return false;
        }
        MethodPermission other = (MethodPermission) obj;
        return getName().equals(other.getName()) && actions.equals(other.actions);
    }

    @Override
    public int hashCode() {
        return getName().hashCode() * 31 + actions.hashCode();
    }

    private static Set<String> parseActions(String actions) {
        Set<String> set = new TreeSet<String>();
        if (actions != null) {
            for (String action : actions.split(",")) {
                String a = action.trim().toLowerCase();
                if (!a.isEmpty()) {
                    set.add(a);
                }
            }
        }
        return set;
    }
}
