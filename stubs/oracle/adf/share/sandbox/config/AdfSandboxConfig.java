/*
 * Stand-in for the sandbox configuration (customization categories and their layers), written for
 * this project's callers. The host sets the instance it has read its configuration into.
 */
package oracle.adf.share.sandbox.config;

import java.util.LinkedHashMap;
import java.util.Map;

public class AdfSandboxConfig {
    private static volatile AdfSandboxConfig instance;

    private final Map<String, MdsCustomizationCategory> categories =
        new LinkedHashMap<String, MdsCustomizationCategory>();

    /** The configuration in use; null when the application has none. */
    public static AdfSandboxConfig getInstance() {
        return instance;
    }

    /** Host side. */
    public static void setInstance(AdfSandboxConfig config) {
        instance = config;
    }

    /** Host side: adds a category, kept in the order added. */
    public AdfSandboxConfig addCategory(MdsCustomizationCategory category) {
        categories.put(category.getId(), category);
        return this;
    }

    /** The categories by id. */
    public Map<String, MdsCustomizationCategory> getCategories() {
        return categories;
    }
}
