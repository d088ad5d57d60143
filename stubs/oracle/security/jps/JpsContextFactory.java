/*
 * Stand-in for the platform security context factory, written for this project's callers. There
 * is one factory per JVM, handing out the one security context.
 */
package oracle.security.jps;

public class JpsContextFactory {
    private static final JpsContextFactory INSTANCE = new JpsContextFactory();

    private final JpsContext context = new JpsContext();

    private JpsContextFactory() {
        super();
    }

    public static JpsContextFactory getContextFactory() {
        return INSTANCE;
    }

    public JpsContext getContext() {
        return context;
    }
}
