/*
 * Stand-in for the resource bundle factory, written for this project's callers: it hands out
 * java.util.ResourceBundle bundles for the default locale.
 */
package oracle.javatools.resourcebundle;

import java.util.ResourceBundle;

public class BundleFactory {
    private BundleFactory() {
        super();
    }

    /** The bundle of that base name; throws MissingResourceException when there is none. */
    public static ResourceBundle getBundle(String baseName) {
        return ResourceBundle.getBundle(baseName);
    }
}
