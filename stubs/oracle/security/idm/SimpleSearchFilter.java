/*
 * Stand-in for the identity store's simple search filter, written for this project's callers:
 * one attribute compared with one value. In the value, the store's wildcard character stands for
 * any characters and makes the comparison ignore case; a value without it must be equal.
 */
package oracle.security.idm;

import java.util.regex.Pattern;

public class SimpleSearchFilter {
    static final String WILDCARD = "*";

    private final String attribute;
    private String value;

    SimpleSearchFilter(String attribute, Object value) {
        this.attribute = attribute;
        this.value = value == null ? null : value.toString();
    }

    public void setValue(String value) {
        this.value = value;
    }

    /** The store's wildcard character, "*". */
    public String getWildCardChar() {
        return WILDCARD;
    }

    /** True when the user's attribute matches the value. */
    boolean matches(UserProfile profile) {
        String actual = profile.getAttribute(attribute);
        if (actual == null || value == null) {
            return false;
        }
        if (!value.contains(WILDCARD)) {
            return actual.equals(value);
        }
        StringBuilder regex = new StringBuilder();
        int start = 0;
        int star;
        while ((star = value.indexOf(WILDCARD, start)) >= 0) {
            regex.append(Pattern.quote(value.substring(start, star))).append(".*");
            start = star + WILDCARD.length();
        }
        regex.append(Pattern.quote(value.substring(start)));
        int flags = Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE | Pattern.DOTALL;
        return Pattern.compile(regex.toString(), flags).matcher(actual).matches();
    }

    @Override
    public String toString() {
        return attribute + "=" + value;
    }
}
