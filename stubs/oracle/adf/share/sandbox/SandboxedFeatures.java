/*
 * Stand-in for the sandbox engine's tool registry, written for this project's callers. The host
 * fills it through register.
 */
package oracle.adf.share.sandbox;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The registered tools by id, iterated in registration order.
 */
public class SandboxedFeatures implements Iterable<String> {
    private static final SandboxedFeatures REGISTRY = new SandboxedFeatures();

    private final Map<String, SandboxedFeature> features = new LinkedHashMap<String, SandboxedFeature>();

    public static SandboxedFeatures getInstance(Class<?> caller) {
        return REGISTRY;
    }

    /** Host side: registers a tool, replacing one with the same id. */
    public static void register(SandboxedFeature feature) {
        synchronized (REGISTRY.features) {
            REGISTRY.features.put(feature.getId(), feature);
        }
    }

    /** A snapshot of the registry, so one listing sees one set of tools. */
    public SandboxedFeatures newPropertyCache() {
        SandboxedFeatures cache = new SandboxedFeatures();
        synchronized (features) {
            cache.features.putAll(features);
        }
        return cache;
    }

    @Override
    public Iterator<String> iterator() {
        synchronized (features) {
            return new ArrayList<String>(features.keySet()).iterator();
        }
    }

    public SandboxedFeature getSandboxedFeature(String id) {
        SandboxedFeature feature;
        synchronized (features) {
            feature = features.get(id);
        }
        if (feature == null) {
            throw new IllegalArgumentException("No sandboxed feature '" + id + "' is registered.");
        }
        return feature;
    }

    public String getName(String id) {
        return getSandboxedFeature(id).getName();
    }

    public String getShortDescription(String id) {
        return getSandboxedFeature(id).getShortDescription();
    }

    public String getAdditionalInformation(String id) {
        return getSandboxedFeature(id).getAdditionalInformation();
    }

    public String getPreferredApplication(String id) {
        return getSandboxedFeature(id).getPreferredApplication();
    }

    public String getIcon(String id) {
        return getSandboxedFeature(id).getIcon();
    }

    public boolean isHidden(String id) {
        return getSandboxedFeature(id).isHidden();
    }

    public boolean isPermitted(String id) {
        return getSandboxedFeature(id).isPermitted();
    }
}
