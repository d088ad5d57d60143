package oracle.adfinternal.unifiedsandbox.ui.model;

import java.io.Serializable;
import java.util.Date;

/**
 * Serializable record of one changed object in a sandbox: the repository (module) it belongs to,
 * the object, and who changed it when. Everything starts as null until a setter runs.
 */
public class SandboxChangeInfo implements Serializable {

    private static final long serialVersionUID = -6412377935016280533L;

    private String _module;
    private String _objectName;
    private String _objectType;
    private String _objectId;
    private String _summary;
    private String _url;
    /**
     * The setter stores the caller's Date object, not a copy.
     */
    private Date _updateDate;
    private String _updatedBy;

    public SandboxChangeInfo() {
        super();
    }

    public void setModule(String module) {
        this._module = module;
    }

    public String getModule() {
        return _module;
    }

    public void setObjectName(String objectName) {
        this._objectName = objectName;
    }

    public String getObjectName() {
        return _objectName;
    }

    public void setObjectType(String objectType) {
        this._objectType = objectType;
    }

    public String getObjectType() {
        return _objectType;
    }

    public void setObjectId(String objectId) {
        this._objectId = objectId;
    }

    public String getObjectId() {
        return _objectId;
    }

    public void setSummary(String summary) {
        this._summary = summary;
    }

    public String getSummary() {
        return _summary;
    }

    public void setUrl(String url) {
        this._url = url;
    }

    public String getUrl() {
        return _url;
    }

    public void setUpdateDate(Date updateDate) {
        this._updateDate = updateDate;
    }

    public Date getUpdateDate() {
        return _updateDate;
    }

    public void setUpdatedBy(String updatedBy) {
        this._updatedBy = updatedBy;
    }

    public String getUpdatedBy() {
        return _updatedBy;
    }

    @Override
    public String toString() {
        return "SandboxChangeInfo[" + _module + ", " + _objectName + ", " + _updatedBy + ", " +
            _updateDate + "]";
    }
}
