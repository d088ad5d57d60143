/*
 * Stand-in for the identity store's complex search filter, written for this project's callers:
 * simple filters joined with AND.
 */
package oracle.security.idm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ComplexSearchFilter {
    private final List<SimpleSearchFilter> filters;

    ComplexSearchFilter(SimpleSearchFilter[] filters) {
        this.filters = new ArrayList<SimpleSearchFilter>(Arrays.asList(filters));
    }

    /** True when every filter matches (so also when there are none). */
    boolean matches(UserProfile profile) {
        for (SimpleSearchFilter f : filters) {
            if (!f.matches(profile)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public String toString() {
        return "AND" + filters;
    }
}
