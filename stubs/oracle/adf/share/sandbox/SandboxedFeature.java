/*
 * Stand-in for the sandbox engine's tool (sandboxed feature) description, written for this
 * project's callers. The host registers tools through SandboxedFeatures.register.
 */
package oracle.adf.share.sandbox;

import java.util.ArrayList;
import java.util.List;

/**
 * A tool that works in sandboxes: its texts, the contexts it supports and the repositories it
 * writes to.
 */
public class SandboxedFeature {
    private final String id;
    private final String name;
    private final List<SandboxConstraints> sandboxConstraints;
    private final List<String> sandboxedRepositories;
    private String shortDescription;
    private String additionalInformation;
    private String preferredApplication;
    private String icon;
    private boolean hidden;
    private boolean permitted = true;
    private boolean visualBuilder;

    public SandboxedFeature(String id, String name, List<SandboxConstraints> sandboxConstraints,
                            List<String> sandboxedRepositories) {
        this.id = id;
        this.name = name;
        this.sandboxConstraints = sandboxConstraints;
        this.sandboxedRepositories = sandboxedRepositories == null ? new ArrayList<String>() :
                                     new ArrayList<String>(sandboxedRepositories);
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /** The contexts the tool supports; null or empty means any context. */
    public List<SandboxConstraints> getSandboxConstraints() {
        return sandboxConstraints;
    }

    public List<String> getSandboxedRepositories() {
        return sandboxedRepositories;
    }

    /**
     * Compatible when the tool supports any context, the constraints pin no workspace type, or one
     * of the tool's contexts has no type or the same workspace type.
     */
    public boolean isCompatible(SandboxConstraints constraints) {
        if (sandboxConstraints == null || sandboxConstraints.isEmpty() || constraints == null ||
            constraints.getWorkspaceLevel() == null || constraints.getWorkspaceLevel().getType() == null) {
            return true;
        }
        for (SandboxConstraints supported : sandboxConstraints) {
            if (supported == null || supported.getWorkspaceLevel() == null ||
                supported.getWorkspaceLevel().getType() == null ||
                supported.getWorkspaceLevel().getType() == constraints.getWorkspaceLevel().getType()) {
                return true;
            }
        }
        return false;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public SandboxedFeature setShortDescription(String shortDescription) {
        this.shortDescription = shortDescription;
        return this;
    }

    public String getAdditionalInformation() {
        return additionalInformation;
    }

    public SandboxedFeature setAdditionalInformation(String additionalInformation) {
        this.additionalInformation = additionalInformation;
        return this;
    }

    public String getPreferredApplication() {
        return preferredApplication;
    }

    public SandboxedFeature setPreferredApplication(String preferredApplication) {
        this.preferredApplication = preferredApplication;
        return this;
    }

    public String getIcon() {
        return icon;
    }

    public SandboxedFeature setIcon(String icon) {
        this.icon = icon;
        return this;
    }

    public boolean isHidden() {
        return hidden;
    }

    public SandboxedFeature setHidden(boolean hidden) {
        this.hidden = hidden;
        return this;
    }

    public boolean isPermitted() {
        return permitted;
    }

    public SandboxedFeature setPermitted(boolean permitted) {
        this.permitted = permitted;
        return this;
    }

    public boolean isVisualBuilder() {
        return visualBuilder;
    }

    public SandboxedFeature setVisualBuilder(boolean visualBuilder) {
        this.visualBuilder = visualBuilder;
        return this;
    }
}
