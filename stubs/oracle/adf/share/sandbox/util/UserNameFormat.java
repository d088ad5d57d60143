/*
 * Stand-in for the sandbox engine's user name formatter, written for this project's callers.
 */
package oracle.adf.share.sandbox.util;

/**
 * Formats user names for display: surrounding blanks are dropped.
 */
public class UserNameFormat {
    private static final UserNameFormat INSTANCE = new UserNameFormat();

    public static UserNameFormat getInstance() {
        return INSTANCE;
    }

    public String format(String userName) {
        return userName == null ? null : userName.trim();
    }
}
