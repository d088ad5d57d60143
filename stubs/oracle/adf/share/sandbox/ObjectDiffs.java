/*
 * Stand-in for the sandbox engine's per-object change, written for this project's callers.
 */
package oracle.adf.share.sandbox;

import java.util.Date;

/**
 * One changed artifact of a repository: what it is, how it changed, and who changed it when.
 */
public class ObjectDiffs {
    private final String objectName;
    private final String objectType;
    private final ArtifactDiff.ChangeType changeType;
    private final String value;
    private final String updatedBy;
    private final Date updateDate;

    public ObjectDiffs(String objectName, String objectType, ArtifactDiff.ChangeType changeType, String value,
                       String updatedBy, Date updateDate) {
        this.objectName = objectName;
        this.objectType = objectType;
        this.changeType = changeType;
        this.value = value;
        this.updatedBy = updatedBy;
        this.updateDate = updateDate;
    }

    public String getObjectName() {
        return objectName;
    }

    public String getObjectType() {
        return objectType;
    }

    /** The artifact's path is its id. */
    public String getObjectId() {
        return objectName;
    }

    /** The value after the change; null when removed. */
    public String getValue() {
        return value;
    }

    public String getSummary() {
        return changeType + " " + objectType + " " + objectName;
    }

    public String getUrl() {
        return "/" + objectName;
    }

    public String getUpdatedBy() {
        return updatedBy;
    }

    public Date getUpdateDate() {
        return updateDate;
    }
}
