/*
 * Holds one refresh log entry as a mutable, serializable bean of string fields describing an
 * affected object, plus a list of child entries of the same type. Records can therefore nest into
 * a tree, with each node owning the list it reads through getChild. Callers fill a record through
 * its setters, then attach sub-entries one at a time or in bulk with the two addChild overloads.
 */
package oracle.adfinternal.unifiedsandbox.ui.model;

import java.io.Serializable;
import java.util.ArrayList;

public class RefreshLogInfo implements Serializable {

  private static final long serialVersionUID = -3413490468243907274L;

  /**
   * Each new record starts with conflict type "C" until setConflictType replaces it, while every
   * other string field starts null.
   */
  private String conflictType = "C";
  private String summary = null;
  private String objectName = null;
  private String operation = null;
  private String objectType = null;
  private String objectId = null;
  private String filePath = null;
  private String sandboxValue = null;
  private String tipValue = null;

  private String replacement = null;

  /**
   * Starts as an empty list rather than null, so addChild works on a fresh record without any
   * setup.
   */
  private ArrayList<RefreshLogInfo> child = new ArrayList<RefreshLogInfo>();


  public RefreshLogInfo() {
    super();
  }

  public String getConflictType() {
    return conflictType;
  }

  public String getSummary() {
    return summary;
  }

  public String getObjectName() {
    return objectName;
  }

  public String getOperation() {
    return operation;
  }

  public String getObjectType() {
    return objectType;
  }

  public String getObjectId() {
    return objectId;
  }

  public String getFilePath() {
    return filePath;
  }

  public String getSandboxValue() {
    return sandboxValue;
  }

  public String getTipValue() {
    return tipValue;
  }

  public String getReplacement() {
    return replacement;
  }

  public void setConflictType(String type) {
    this.conflictType = type;
  }

  public void setSummary(String summary) {
    this.summary = summary;
  }

  public void setObjectName(String objectName) {
    this.objectName = objectName;
  }

  public void setOperation(String operation) {
    this.operation = operation;
  }

  public void setObjectType(String objectType) {
    this.objectType = objectType;
  }

  public void setObjectId(String objectId) {
    this.objectId = objectId;
  }

  public void setFilePath(String filePath) {
    this.filePath = filePath;
  }

  public void setSandboxValue(String sandboxValue) {
    this.sandboxValue = sandboxValue;
  }

  public void setTipValue(String tipValue) {
    this.tipValue = tipValue;
  }

  public void setReplacement(String replacement) {
    this.replacement = replacement;
  }

  /**
   * Stores the caller's list itself, so later changes made through either reference show in both,
   * and passing null makes both addChild overloads throw NullPointerException.
   */
  public void setChild(ArrayList<RefreshLogInfo> child) {
    this.child = child;
  }

  public ArrayList<RefreshLogInfo> getChild() {
    return child;
  }

  /**
   * Appends to the end with no checks, so duplicate or null entries are kept as given.
   */
  public void addChild(RefreshLogInfo record) {
    this.child.add(record);
  }

  /**
   * Appends all given records in their list order after the existing children, and a null argument
   * throws NullPointerException from ArrayList.addAll.
   */
  public void addChild(ArrayList<RefreshLogInfo> records) {
    this.child.addAll(records);
  }


}
