/*
 * Stand-in for the identity store's user profile, written for this project's callers: the
 * attributes of one user, as the host gave them to IdentityStore.addUser.
 */
package oracle.security.idm;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class UserProfile {
    static final String GUID = "GUID";
    static final String USER_NAME = "USER_NAME";
    static final String FIRST_NAME = "FIRST_NAME";
    static final String LAST_NAME = "LAST_NAME";
    static final String BUSINESS_EMAIL = "BUSINESS_EMAIL";
    static final String BUSINESS_PHONE = "BUSINESS_PHONE";
    static final String TITLE = "TITLE";
    static final String MANAGER = "MANAGER";

    private final Map<String, String> attributes;

    UserProfile(Map<String, String> attributes) {
        this.attributes = Collections.unmodifiableMap(new HashMap<String, String>(attributes));
    }

    /** The attribute of that name (e.g. "FIRST_NAME"), or null when the user has none. */
    String getAttribute(String name) {
        return attributes.get(name);
    }

    public String getGUID() {
        return attributes.get(GUID);
    }

    public String getUserName() {
        return attributes.get(USER_NAME);
    }

    public String getFirstName() {
        return attributes.get(FIRST_NAME);
    }

    public String getLastName() {
        return attributes.get(LAST_NAME);
    }

    public String getBusinessEmail() {
        return attributes.get(BUSINESS_EMAIL);
    }

    public String getBusinessPhone() {
        return attributes.get(BUSINESS_PHONE);
    }

    public String getTitle() {
        return attributes.get(TITLE);
    }

    public String getManager() {
        return attributes.get(MANAGER);
    }
}
