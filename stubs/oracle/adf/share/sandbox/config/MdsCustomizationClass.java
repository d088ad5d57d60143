/*
 * Stand-in for the sandbox configuration's customization layer, written for this project's
 * callers. The project instantiates layers by class name, so each layer is a subclass with a
 * no-argument constructor that passes its name, display name, workspace and values up.
 */
package oracle.adf.share.sandbox.config;

import java.util.LinkedHashMap;
import java.util.Map;

import oracle.adf.share.sandbox.SandboxConstraints;
import oracle.mds.core.MetadataObject;
import oracle.mds.core.RestrictedSession;
import oracle.mds.cust.CustomizationClass;

/**
 * A customization layer with its values (value to label), display name, the workspace
 * (constraints) it pins a sandbox to, and how stable its values are.
 */
public abstract class MdsCustomizationClass extends CustomizationClass {
    private final String name;
    private final String layerDisplayName;
    private final SandboxConstraints workspace;
    private final Map<String, String> layerValueMap;
    private final ValuesStability valuesStability;

    protected MdsCustomizationClass(String name, String layerDisplayName, SandboxConstraints workspace,
                                    Map<String, String> layerValueMap, ValuesStability valuesStability) {
        this.name = name;
        this.layerDisplayName = layerDisplayName;
        this.workspace = workspace;
        this.layerValueMap = new LinkedHashMap<String, String>(layerValueMap);
        this.valuesStability = valuesStability;
    }

    @Override
    public String getName() {
        return name;
    }

    /** The layer's values, without labels. */
    @Override
    public String[] getValue(RestrictedSession session, MetadataObject metadataObject) {
        return layerValueMap.keySet().toArray(new String[0]);
    }

    @Override
    public ValuesStability getValuesStability() {
        return valuesStability;
    }

    /** The layer's values with their labels, in order. */
    public Map<String, String> getLayerValueMap() {
        return layerValueMap;
    }

    public String getLayerDisplayName() {
        return layerDisplayName;
    }

    public SandboxConstraints getWorkspace() {
        return workspace;
    }
}
