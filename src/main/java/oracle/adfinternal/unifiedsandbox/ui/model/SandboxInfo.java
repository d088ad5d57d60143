/*
 * Carries the details of one sandbox between layers as a serializable bean with one getter and
 * setter pair per field. Fields cover identity, description, state and status text, flags, and who
 * did each create, update, refresh or publish action and when, plus the list of active tools.
 * Getters return exactly what was last set and hold no defaults beyond the Java field defaults.
 * The only derived value is getActiveToolCount, which reads the tool list.
 */
package oracle.adfinternal.unifiedsandbox.ui.model;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import oracle.adfinternal.unifiedsandbox.ui.bean.SandboxedFeatureInfo;

public class SandboxInfo implements Serializable {

  private static final long serialVersionUID = 8243620043124672147L;

  /**
   * Object fields stay null until set, so callers must expect null from any getter they have not
   * filled.
   */
  private String _id;
  private String _name;
  private String _description;
  private String _state;
  /**
   * The three boolean flags and the joinable flag default to false when never set.
   */
  private boolean _publishable;
  private boolean _private;
  private boolean _archive;
  /**
   * Dates are stored and returned as the same mutable Date objects, so changing a returned Date
   * changes this record too.
   */
  private Date _createDate;
  private String _createdBy;
  private Date _updateDate;
  private String _updatedBy;
  private Date _refreshDate;
  private String _refreshedBy;
  private Date _publishDate;
  private String _publishedBy;
  private String _context;
  private String _status;
  private String _statusText;
  /**
   * Backs isJoinable and setJoinable despite its spelling.
   */
  private boolean _joinaable;

  /**
   * May stay null when never set, which is why getActiveToolCount checks it before reading its
   * size.
   */
  private List<SandboxedFeatureInfo> _activeTools;


  public SandboxInfo() {
    super();
  }

  public void setId(String id) {
    this._id = id;
  }

  public String getId() {
    return _id;
  }

  public void setName(String name) {
    this._name = name;
  }

  public String getName() {
    return _name;
  }

  public void setDescription(String desc) {
    this._description = desc;
  }

  public String getDescription() {
    return _description;
  }

  public void setState(String state) {
    this._state = state;
  }

  public String getState() {
    return _state;
  }

  public void setPublishable(boolean publishable) {
    this._publishable = publishable;
  }

  public boolean isPublishable() {
    return _publishable;
  }

  public void setPrivate(boolean _private) {
    this._private = _private;
  }

  public boolean isPrivate() {
    return _private;
  }

  public void setArchive(boolean _archive) {
    this._archive = _archive;
  }

  public boolean isArchive() {
    return _archive;
  }

  public void setCreateDate(Date _createDate) {
    this._createDate = _createDate;
  }

  public Date getCreateDate() {
    return _createDate;
  }

  public void setCreatedBy(String createdBy) {
    this._createdBy = createdBy;
  }

  public String getCreatedBy() {
    return _createdBy;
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

  public void setRefreshDate(Date refreshDate) {
    this._refreshDate = refreshDate;
  }

  public Date getRefreshDate() {
    return _refreshDate;
  }

  public void setRefreshedBy(String refreshedBy) {
    this._refreshedBy = refreshedBy;
  }

  public String getRefreshedBy() {
    return _refreshedBy;
  }

  public void setPublishDate(Date publishDate) {
    this._publishDate = publishDate;
  }

  public Date getPublishDate() {
    return _publishDate;
  }

  public void setPublishedBy(String publishedBy) {
    this._publishedBy = publishedBy;
  }

  public String getPublishedBy() {
    return _publishedBy;
  }

  public boolean isJoinable() {
    return _joinaable;
  }

  public void setJoinable(boolean joinable) {
    this._joinaable = joinable;
  }

  public String getStatus() {
    return _status;
  }

  public void setStatus(String status) {
    this._status = status;
  }

  public String getStatusText() {
    return _statusText;
  }

  public void setStatusText(String statusText) {
    this._statusText = statusText;
  }

  public String getContext() {
    return _context;
  }

  public void setContext(String context) {
    this._context = context;
  }

  /**
   * Keeps the given list reference as is, so the caller's later edits change the count this object
   * reports.
   */
  public void setActiveTools(
    List<SandboxedFeatureInfo> _activeTools) {
    this._activeTools = _activeTools;
  }

  public List<SandboxedFeatureInfo> getActiveTools() {
    return _activeTools;
  }

  /**
   * Returns 0 for a null list rather than throwing, otherwise its size, so a list of three tools
   * gives 3 and an empty list gives 0.
   */
  public int getActiveToolCount() {
    return _activeTools != null ? _activeTools.size() : 0;
  }
}
