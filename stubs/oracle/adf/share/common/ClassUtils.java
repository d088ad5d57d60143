/*
 * Stand-in for the framework's class loading helper, written for this project's callers.
 */
package oracle.adf.share.common;

public class ClassUtils {
    private ClassUtils() {
        super();
    }

    /**
     * Loads and initializes the named class with the class loader of the given class (the system
     * loader when that class has none).
     */
    public static Class<?> forName(String className, Class<?> loaderOwner) throws ClassNotFoundException {
        ClassLoader loader = loaderOwner == null ? null : loaderOwner.getClassLoader();
        if (loader == null) {
            loader = ClassLoader.getSystemClassLoader();
        }
        return Class.forName(className, true, loader);
    }
}
