/*
 * Stand-in for the sandbox engine's sandbox constraints (the context a sandbox is pinned to),
 * written for this project's callers.
 */
package oracle.adf.share.sandbox;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A workspace (tip) level, the dependent levels below it and free attributes.
 */
public class SandboxConstraints implements Serializable {
    private static final long serialVersionUID = 1L;

    /** Constraints that pin no workspace: every tool is compatible with them. */
    public static final SandboxConstraints ANY_WORKSPACE =
        new SandboxConstraints(new ContentLevel(null, null, null, Collections.<String, String>emptyMap()), null, null);

    private final ContentLevel workspaceLevel;
    private final List<ContentLevel> dependentLevels;
    private final Map<String, String> attributes;

    public SandboxConstraints(ContentLevel workspaceLevel, List<ContentLevel> dependentLevels,
                              Map<String, String> attributes) {
        this.workspaceLevel = workspaceLevel;
        this.dependentLevels = dependentLevels == null ? new ArrayList<ContentLevel>() :
                               new ArrayList<ContentLevel>(dependentLevels);
        this.attributes = attributes == null ? new HashMap<String, String>() :
                          new HashMap<String, String>(attributes);
    }

    public ContentLevel getWorkspaceLevel() {
        return workspaceLevel;
    }

    public List<ContentLevel> getDependentLevels() {
        return dependentLevels;
    }

    public Map<String, String> getAttributes() {
        return attributes;
    }

    public static boolean isWorkspaceProgrammatic(SandboxConstraints constraints) {
        return constraints != null && constraints.getWorkspaceLevel() != null &&
               constraints.getWorkspaceLevel().getType() == ContentLevelType.PROGRAMMATIC;
    }

    @Override
    public String toString() {
        return "[workspace=" + workspaceLevel + ", dependent=" + dependentLevels + "]";
    }

    /**
     * Kind of content a level pins the sandbox to.
     */
    public enum ContentLevelType {
        SITE,
        VERTICAL,
        PROGRAMMATIC
    }

    /**
     * One level: its type, layer name, the value chosen and attributes such as the layer class.
     */
    public static class ContentLevel implements Serializable {
        private static final long serialVersionUID = 1L;

        /** The level of all sites. */
        public static final ContentLevel SITES =
            new ContentLevel(ContentLevelType.SITE, "site", null, Collections.<String, String>emptyMap());
        /** The level of verticals. */
        public static final ContentLevel VERTICALS =
            new ContentLevel(ContentLevelType.VERTICAL, "vertical", null, Collections.<String, String>emptyMap());

        private final ContentLevelType type;
        private final String name;
        private final String value;
        private final Map<String, String> attributes;

        public ContentLevel(ContentLevelType type, String name, String value, Map<String, String> attributes) {
            this.type = type;
            this.name = name;
            this.value = value;
            this.attributes = attributes == null ? new HashMap<String, String>() :
                              new HashMap<String, String>(attributes);
        }

        public ContentLevel(ContentLevelType type, String name, String value, String attributeName,
                            String attributeValue) {
            this(type, name, value, Collections.singletonMap(attributeName, attributeValue));
        }

        public ContentLevelType getType() {
            return type;
        }

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }

        public String getAttribute(String attributeName) {
            return attributes.get(attributeName);
        }

        @Override
        public String toString() {
            return "[" + type + " " + name + "=" + value + "]";
        }
    }
}
