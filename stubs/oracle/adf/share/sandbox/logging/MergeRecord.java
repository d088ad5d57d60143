/*
 * Stand-in for the sandbox engine's merge log record, written for this project's callers.
 */
package oracle.adf.share.sandbox.logging;

import java.util.ArrayList;
import java.util.List;

import oracle.adf.share.sandbox.ArtifactDiff;
import oracle.adf.share.sandbox.ArtifactMergeInfo;

/**
 * How one artifact changed by mainline was merged into a sandbox. Its values are readable by key
 * constant and by key name; "objectId" holds the artifact's id.
 */
public class MergeRecord extends SandboxLogRecord {

    /** The keys of a merge record's values. */
    public enum Key {
        CONFLICT_TYPE,
        IS_CONFLICT,
        CHANGE_TYPE,
        ARTIFACT_PATH,
        SANDBOX_VALUE,
        MAINLINE_VALUE,
        REPLACEMENT
    }

    public static final Key CONFLICT_TYPE = Key.CONFLICT_TYPE;
    public static final Key IS_CONFLICT = Key.IS_CONFLICT;
    public static final Key CHANGE_TYPE = Key.CHANGE_TYPE;
    public static final Key ARTIFACT_PATH = Key.ARTIFACT_PATH;
    public static final Key SANDBOX_VALUE = Key.SANDBOX_VALUE;
    public static final Key MAINLINE_VALUE = Key.MAINLINE_VALUE;
    public static final Key REPLACEMENT = Key.REPLACEMENT;

    private final String objectName;
    private final String objectType;
    private final List<MergeRecord> children = new ArrayList<MergeRecord>();

    public MergeRecord(String path, String objectType, ArtifactMergeInfo.ConflictType conflictType,
                       ArtifactDiff.ChangeType changeType, String sandboxValue, String mainlineValue,
                       String replacement) {
        super(conflictType + ": " + changeType + " " + objectType + " " + path);
        this.objectName = path.substring(path.lastIndexOf('/') + 1);
        this.objectType = objectType;
        put(CONFLICT_TYPE.name(), conflictType);
        put(IS_CONFLICT.name(), Boolean.valueOf(conflictType != ArtifactMergeInfo.ConflictType.AUTO_MERGEABLE));
        put(CHANGE_TYPE.name(), changeType);
        put(ARTIFACT_PATH.name(), path);
        put(SANDBOX_VALUE.name(), sandboxValue);
        put(MAINLINE_VALUE.name(), mainlineValue);
        put(REPLACEMENT.name(), replacement);
        put("objectId", path);
    }

    public Object get(Key key) {
        return get(key.name());
    }

    public String getObjectName() {
        return objectName;
    }

    public String getObjectType() {
        return objectType;
    }

    public boolean hasChildren() {
        return !children.isEmpty();
    }

    public List<MergeRecord> getChildren() {
        return children;
    }
}
