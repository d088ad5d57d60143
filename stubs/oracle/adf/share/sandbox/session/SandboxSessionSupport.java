/*
 * Stand-in for the sandbox engine's session support, written for this project's callers. Its
 * values live in the ADF session scope; the host sets the home page and session properties.
 */
package oracle.adf.share.sandbox.session;

import java.util.HashMap;
import java.util.Map;

import oracle.adf.share.ADFContext;

/**
 * The session's sandbox mode (edit or preview), home page and session properties.
 */
public class SandboxSessionSupport {
    private static final String PREFIX = SandboxSessionSupport.class.getName() + ".";
    private static final String MODE = PREFIX + "mode";
    private static final String HOME_PAGE = PREFIX + "homePageURL";
    private static final String REDIRECTION = PREFIX + "homePageRedirection";
    private static final String PROPERTIES = PREFIX + "properties";

    private final Map<String, Object> session;

    private SandboxSessionSupport(Map<String, Object> session) {
        this.session = session;
    }

    /** The support of the current session. */
    public static SandboxSessionSupport getInstance() {
        if (!ADFContext.hasCurrent()) {
            throw new IllegalStateException("No current ADF context.");
        }
        return new SandboxSessionSupport(ADFContext.getCurrent().getSessionScope());
    }

    public String getMode() {
        return (String)session.get(MODE);
    }

    public void setMode(String mode) {
        if (mode == null) {
            session.remove(MODE);
        } else {
            session.put(MODE, mode);
        }
    }

    public String getHomePageURL() {
        return (String)session.get(HOME_PAGE);
    }

    /** Host side. */
    public void setHomePageURL(String url) {
        session.put(HOME_PAGE, url);
    }

    public boolean isHomePageRedirectionEnabled() {
        return Boolean.TRUE.equals(session.get(REDIRECTION));
    }

    /** Host side. */
    public void setHomePageRedirectionEnabled(boolean enabled) {
        session.put(REDIRECTION, Boolean.valueOf(enabled));
    }

    public String getSessionProperty(String name) {
        return properties().get(name);
    }

    /** Host side. */
    public void setSessionProperty(String name, String value) {
        properties().put(name, value);
    }

    @SuppressWarnings("unchecked")
    private Map<String, String> properties() {
        Map<String, String> properties = (Map<String, String>)session.get(PROPERTIES);
        if (properties == null) {
            properties = new HashMap<String, String>();
            session.put(PROPERTIES, properties);
        }
        return properties;
    }
}
