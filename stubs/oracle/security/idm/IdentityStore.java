/*
 * Stand-in for the identity store, written for this project's callers: an in-memory list of
 * users, one per JVM, searched by user attributes.
 *
 * Host side: IdentityStore.addUser(userName, firstName, lastName, businessEmail, businessPhone,
 * title, manager) adds a user (a user with the same user name is replaced). The user's GUID is
 * derived from the user name.
 *
 * Searches: getSimpleSearchFilter(attribute, 1, value) compares FIRST_NAME, LAST_NAME, USER_NAME
 * or BUSINESS_EMAIL with a value (type 1, equality, is the only comparison known); "*" in the
 * value stands for any characters and makes the match ignore case, a value without it must be
 * equal. getComplexSearchFilter(filters, 1) joins them with AND (type 1 is the only join known).
 * searchUsers returns the matching users in the order they were added, and throws
 * ObjectNotFoundException when none match.
 */
package oracle.security.idm;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class IdentityStore {
    private static final int FILTER_EQUAL = 1;
    private static final int FILTER_AND = 1;
    private static final List<String> SEARCHABLE =
        Arrays.asList(UserProfile.FIRST_NAME, UserProfile.LAST_NAME, UserProfile.USER_NAME,
                      UserProfile.BUSINESS_EMAIL);

    private static final Map<String, User> USERS = new LinkedHashMap<String, User>();

    private volatile boolean closed;

    /** Opens a handle on the in-memory store; close it when done. */
    public IdentityStore() {
        super();
    }

    /**
     * Host side: adds a user to the store, replacing one with the same user name, and returns
     * it.
     */
    public static User addUser(String userName, String firstName, String lastName,
                               String businessEmail, String businessPhone, String title,
                               String manager) {
        if (userName == null || userName.trim().isEmpty()) {
            throw new IllegalArgumentException("A user needs a user name");
        }
        Map<String, String> attrs = new HashMap<String, String>();
        attrs.put(UserProfile.GUID, guidOf(userName));
        attrs.put(UserProfile.USER_NAME, userName);
        attrs.put(UserProfile.FIRST_NAME, firstName);
        attrs.put(UserProfile.LAST_NAME, lastName);
        attrs.put(UserProfile.BUSINESS_EMAIL, businessEmail);
        attrs.put(UserProfile.BUSINESS_PHONE, businessPhone);
        attrs.put(UserProfile.TITLE, title);
        attrs.put(UserProfile.MANAGER, manager);
        User user = new User(new UserProfile(attrs));
        synchronized (USERS) {
            USERS.remove(userName);
            USERS.put(userName, user);
        }
        return user;
    }

    public SimpleSearchFilter getSimpleSearchFilter(String attribute, int type, Object value) {
        if (!SEARCHABLE.contains(attribute)) {
            throw new IllegalArgumentException("Cannot search on attribute " + attribute
                                               + "; searchable are " + SEARCHABLE);
        }
        if (type != FILTER_EQUAL) {
            throw new IllegalArgumentException("Unknown comparison type " + type);
        }
        return new SimpleSearchFilter(attribute, value);
    }

    public ComplexSearchFilter getComplexSearchFilter(SimpleSearchFilter[] filters, int type) {
        if (type != FILTER_AND) {
            throw new IllegalArgumentException("Unknown join type " + type);
        }
        if (filters == null) {
            throw new IllegalArgumentException("No filters to join");
        }
        return new ComplexSearchFilter(filters);
    }

    /** The users matching the parameters' filter. */
    public SearchResponse searchUsers(SearchParameters params) throws IMException {
        if (closed) {
            throw new IMException("The identity store handle is closed");
        }
        List<User> all;
        synchronized (USERS) {
            all = new ArrayList<User>(USERS.values());
        }
        List<User> found = new ArrayList<User>();
        for (User user : all) {
            if (params.getFilter().matches(user.getUserProfile())) {
                found.add(user);
            }
        }
        if (found.isEmpty()) {
            throw new ObjectNotFoundException("No user matches " + params.getFilter());
        }
        return new SearchResponse(found);
    }

    /** Closes this handle; closing it twice is an error. */
    public void close() throws IMException {
        if (closed) {
            throw new IMException("The identity store handle is already closed");
        }
        closed = true;
    }

    private static String guidOf(String userName) {
        UUID uuid = UUID.nameUUIDFromBytes(userName.getBytes(StandardCharsets.UTF_8));
        return uuid.toString().replace("-", "").toUpperCase();
    }
}
