/*
 * Reads and writes the tip layer and dynamic layers that make up a sandbox's customization
 * context. The getters look for properties on the sandbox's MDS branch, found through the branch
 * id the sandbox holds for the repository registered under MDS_REPOSITORY. When no property is
 * stored, they use the sandbox's SandboxConstraints instead. The setters write into that same
 * branch property map, looked up by MDS sandbox name. Dynamic layers come from the constraints'
 * dependent levels alone, with labels from SandboxUIUtil.
 */
package oracle.adf.unifiedsandbox.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.adf.share.sandbox.Sandbox;
import oracle.adf.share.sandbox.SandboxConstraints;
import oracle.adf.share.sandbox.SandboxedRepository;
import oracle.adfinternal.unifiedsandbox.ui.util.SandboxUIUtil;

/**
 * Reads a sandbox's context (tip layer and dynamic layers) and keeps it on the sandbox's MDS
 * sandbox. Values stored on the MDS sandbox win over those derived from the sandbox constraints.
 */
public class SandboxUtil {

    /**
     * Used both as the key for SandboxedRepository.get and as the repository id when reading a
     * sandbox's branch id.
     */
    public static final String MDS_REPOSITORY = "oracle.adf.unifiedsandbox.repository.MdsCommonRepository";

    private static final String TIP_LAYER_CLASS_NAME = "sandboxTipLayerClassName";
    private static final String TIP_LAYER_VALUE = "sandboxTipLayerValue";
    /**
     * The attribute on a content level that names its customization class; it is read for the tip
     * layer fallback and for each dynamic layer.
     */
    private static final String CLASS_NAME_ATTRIBUTE = "oracle.mds.cust.CustomizationClass#Name";

    public static String getSandboxTipLayerClassName(Sandbox sandbox) {
        String className = getMDSSandboxProperty(sandbox, TIP_LAYER_CLASS_NAME);
        SandboxConstraints.ContentLevel tip = getWorkspaceLevel(sandbox);
        // A stored property is returned even if the workspace level disagrees; for example, no
        // stored property and no constraints gives null.
        return className != null || tip == null ? className : tip.getAttribute(CLASS_NAME_ATTRIBUTE);
    }

    public static String getSandboxTipLayerValue(Sandbox sandbox) {
        String value = getMDSSandboxProperty(sandbox, TIP_LAYER_VALUE);
        SandboxConstraints.ContentLevel tip = getWorkspaceLevel(sandbox);
        // Same rule as the class name: any non-null stored value wins, and the workspace level's
        // value is read only when nothing is stored.
        return value != null || tip == null ? value : tip.getValue();
    }

    /**
     * One map per dependent (dynamic) layer below the tip, with the keys dynamicLayerClassName,
     * dynamicLayerValue, dynamicLayerName and dynamicLayerValueLabel.
     */
    public static List<Map<String, String>> getSandboxDynamicLayerDetails(Sandbox sandbox) {
        List<Map<String, String>> details = new ArrayList<Map<String, String>>();
        // A null sandbox, null constraints or null dependent levels all produce an empty list,
        // never null.
        SandboxConstraints constraints = sandbox == null ? null : sandbox.getConstraints();
        if (constraints != null && constraints.getDependentLevels() != null) {
            for (SandboxConstraints.ContentLevel level : constraints.getDependentLevels()) {
                String className = level.getAttribute(CLASS_NAME_ATTRIBUTE);
                String name = SandboxUIUtil.getLayerDisplayName(className);
                String valueLabel = SandboxUIUtil.getLayerValueLabel(className, level.getValue());
                // Each level gets a new HashMap, and the list follows the order getDependentLevels
                // returns.
                Map<String, String> detail = new HashMap<String, String>();
                detail.put("dynamicLayerClassName", className);
                detail.put("dynamicLayerValue", level.getValue());
                // Names from SandboxUIUtil win. When it returns null, the level's own
                // sandboxTipLayerLabel or sandboxTipLayerValueLabel attribute is used, and that
                // may be null too.
                detail.put("dynamicLayerName", name != null ? name : level.getAttribute("sandboxTipLayerLabel"));
                detail.put("dynamicLayerValueLabel",
                           valueLabel != null ? valueLabel : level.getAttribute("sandboxTipLayerValueLabel"));
                details.add(detail);
            }
        }
        return details;
    }

    public static void setMDSSandboxMetadataProperties(String mdsSandboxName, Map<String, String> properties) {
        // putAll adds or replaces keys in the map getBranchProperties returns and leaves other
        // keys on the branch as they are.
        getMDSSandboxProperties(mdsSandboxName).putAll(properties);
    }

    public static void setMDSSandboxTipLayerClassName(String mdsSandboxName, String className) {
        getMDSSandboxProperties(mdsSandboxName).put(TIP_LAYER_CLASS_NAME, className);
    }

    public static void setMDSSandboxTipLayerValue(String mdsSandboxName, String value) {
        getMDSSandboxProperties(mdsSandboxName).put(TIP_LAYER_VALUE, value);
    }

    private static SandboxConstraints.ContentLevel getWorkspaceLevel(Sandbox sandbox) {
        SandboxConstraints constraints = sandbox == null ? null : sandbox.getConstraints();
        return constraints == null ? null : constraints.getWorkspaceLevel();
    }

    /**
     * Returns null rather than throwing when the repository is not registered, the sandbox is
     * null, the sandbox has no MDS branch id, or the branch has no properties; the getters then
     * fall back to the constraints.
     */
    private static String getMDSSandboxProperty(Sandbox sandbox, String name) {
        SandboxedRepository mds = SandboxedRepository.get(MDS_REPOSITORY);
        String mdsSandboxName = sandbox == null ? null : sandbox.getRepositoryBranchId(MDS_REPOSITORY);
        Map<String, String> properties = mds == null || mdsSandboxName == null ? null :
                                         mds.getBranchProperties(mdsSandboxName);
        return properties == null ? null : properties.get(name);
    }

    /**
     * Unlike the read path, a missing repository or unknown branch name throws
     * IllegalArgumentException, so the setters fail loudly instead of dropping the write.
     */
    private static Map<String, String> getMDSSandboxProperties(String mdsSandboxName) {
        SandboxedRepository mds = SandboxedRepository.get(MDS_REPOSITORY);
        Map<String, String> properties = mds == null ? null : mds.getBranchProperties(mdsSandboxName);
        if (properties == null) {
            throw new IllegalArgumentException("No MDS sandbox named '" + mdsSandboxName + "'.");
        }
        return properties;
    }
}
