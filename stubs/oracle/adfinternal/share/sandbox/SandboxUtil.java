/*
 * Stand-in for the sandbox engine's unified sandbox listing, written for this project's callers.
 * It fills the project's own SandboxInfo, with each sandbox's tools through SandboxUIUtil.
 */
package oracle.adfinternal.share.sandbox;

import java.util.ArrayList;
import java.util.List;

import oracle.adf.share.sandbox.Sandbox;
import oracle.adf.share.sandbox.SandboxState;
import oracle.adf.share.sandbox.SandboxSupport;
import oracle.adf.share.sandbox.SandboxedFeatures;
import oracle.adfinternal.unifiedsandbox.ui.model.SandboxInfo;
import oracle.adfinternal.unifiedsandbox.ui.util.SandboxUIUtil;

public class SandboxUtil {

    /** Ids of the sandboxes still open (neither published nor ended). */
    public static List<String> listUnifiedSandboxIds() {
        List<String> ids = new ArrayList<String>();
        for (Sandbox sandbox : SandboxSupport.getInstance().allSandboxes()) {
            if (SandboxState.Condition.OPEN.eval(sandbox.getState())) {
                ids.add(sandbox.getId());
            }
        }
        return ids;
    }

    /**
     * Lists sandboxes of one kind: AVAILABLE (open, and private ones only for their
     * administrators), PREVIEWABLE (open) or PUBLISHABLE (published). The attribute A matches the
     * value ('%' wildcards, any case) against name, creator or publisher, N against the name, C the
     * creator, P the publisher. Given tools must all be enabled in the sandbox. With features, each
     * entry carries its active tools.
     */
    public static List<SandboxInfo> listUnifiedSandboxes(String searchAttr, String searchValue, List<String> tools,
                                                         String kind, SandboxedFeatures features,
                                                         String developmentMode, String userName) {
        SandboxSupport support = SandboxSupport.getInstance();
        List<SandboxInfo> result = new ArrayList<SandboxInfo>();
        for (Sandbox sandbox : support.allSandboxes()) {
            SandboxState state = sandbox.getState();
            boolean open = SandboxState.Condition.OPEN.eval(state);
            boolean ofKind;
            if ("PUBLISHABLE".equals(kind)) {
                ofKind = SandboxState.Condition.PUBLISHED.eval(state);
            } else if ("PREVIEWABLE".equals(kind)) {
                ofKind = open;
            } else {
                ofKind = open && (!sandbox.isPrivate() || sandbox.isAdministrator(userName));
            }
            if (!ofKind || !matches(searchAttr, searchValue, sandbox) ||
                (tools != null && !support.getEnabledFeatureIdList(sandbox).containsAll(tools))) {
                continue;
            }
            SandboxInfo info = new SandboxInfo();
            info.setId(sandbox.getId());
            info.setName(sandbox.getName());
            info.setDescription(sandbox.getDescription());
            info.setState(state.name());
            info.setPublishable(sandbox.isPublishable());
            info.setPrivate(sandbox.isPrivate());
            info.setArchive(sandbox.isArchive());
            info.setCreateDate(sandbox.getCreationDate());
            info.setCreatedBy(sandbox.getCreatedBy());
            info.setUpdateDate(sandbox.getUpdateDate());
            info.setUpdatedBy(sandbox.getUpdatedBy());
            info.setRefreshDate(sandbox.getRefreshDate());
            info.setRefreshedBy(sandbox.getRefreshedBy());
            info.setPublishDate(sandbox.getPublishDate());
            info.setPublishedBy(sandbox.getPublishedBy());
            info.setContext(sandbox.getConstraintsSummary());
            info.setJoinable(open && SandboxUIUtil.isSandboxJoinAllowed(sandbox));
            if (features != null) {
                info.setActiveTools(SandboxUIUtil.getActiveTools(sandbox, features));
            }
            result.add(info);
        }
        return result;
    }

    private static boolean matches(String searchAttr, String searchValue, Sandbox sandbox) {
        if ("N".equals(searchAttr)) {
            return SandboxSupport.matches(searchValue, sandbox.getName(), true);
        } else if ("C".equals(searchAttr)) {
            return SandboxSupport.matches(searchValue, sandbox.getCreatedBy(), true);
        } else if ("P".equals(searchAttr)) {
            return SandboxSupport.matches(searchValue, sandbox.getPublishedBy(), true);
        }
        return SandboxSupport.matches(searchValue, sandbox.getName(), true) ||
               SandboxSupport.matches(searchValue, sandbox.getCreatedBy(), true) ||
               SandboxSupport.matches(searchValue, sandbox.getPublishedBy(), true);
    }
}
