package oracle.adfinternal.unifiedsandbox.ui.model;

import java.io.Serializable;
import java.util.Date;

/**
 * Serializable record of one mainline activity: what happened (CREATE, PUBLISH, IMPORT or USER),
 * when, to which sandbox and by whom. Everything starts as null until a setter runs.
 */
public class ActivityInfo implements Serializable {

    private static final long serialVersionUID = 2871496307326158457L;

    private Long _activityId;
    private String _activityType;
    /**
     * The setter stores the caller's Date object, not a copy.
     */
    private Date _activityTime;
    private String _objId;
    private String _objName;
    private String _performedBy;

    public ActivityInfo() {
        super();
    }

    public void setActivityId(Long activityId) {
        this._activityId = activityId;
    }

    public Long getActivityId() {
        return _activityId;
    }

    public void setActivityType(String activityType) {
        this._activityType = activityType;
    }

    public String getActivityType() {
        return _activityType;
    }

    public void setActivityTime(Date activityTime) {
        this._activityTime = activityTime;
    }

    public Date getActivityTime() {
        return _activityTime;
    }

    public void setObjId(String objId) {
        this._objId = objId;
    }

    public String getObjId() {
        return _objId;
    }

    public void setObjName(String objName) {
        this._objName = objName;
    }

    public String getObjName() {
        return _objName;
    }

    public void setPerformedBy(String performedBy) {
        this._performedBy = performedBy;
    }

    public String getPerformedBy() {
        return _performedBy;
    }

    @Override
    public String toString() {
        return "ActivityInfo[" + _activityId + ", " + _activityType + ", " + _objName + ", " +
            _performedBy + ", " + _activityTime + "]";
    }
}
