/*
 * Stand-in for the identity store's user, written for this project's callers.
 */
package oracle.security.idm;

public class User {
    private final UserProfile profile;

    User(UserProfile profile) {
        this.profile = profile;
    }

    public UserProfile getUserProfile() {
        return profile;
    }

    @Override
    public String toString() {
        return "User[" + profile.getUserName() + "]";
    }
}
