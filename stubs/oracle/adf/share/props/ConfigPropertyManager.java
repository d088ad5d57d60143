/*
 * Stand-in for the framework's configuration property lookup, written for this project's
 * callers. Properties are read from the system properties, so a host sets e.g.
 * -Doracle.adf.share.sandbox.enablesecurity=Y or System.setProperty before the call.
 */
package oracle.adf.share.props;

public class ConfigPropertyManager {
    private static final ConfigPropertyManager INSTANCE = new ConfigPropertyManager();

    private ConfigPropertyManager() {
        super();
    }

    public static ConfigPropertyManager getConfigPropertyManager() {
        return INSTANCE;
    }

    /** The system property of that name, or null when it is not set. */
    public String getProperty(String name) {
        return System.getProperty(name);
    }
}
