/*
 * Holds one tool's display data for the sandbox pages as a plain bean. Every field starts at null
 * or false and changes only through its setter, with no checks on the values given. Identity rests
 * on the id alone, so equals and hashCode agree with each other. Objects can therefore be kept in
 * hash sets or found in lists even when their names, flags or contexts differ.
 */
package oracle.adfinternal.unifiedsandbox.ui.bean;

import java.io.Serializable;
import java.util.Map;

/**
 * Serializable set of a tool's (sandboxed feature's) attributes as the sandbox pages show it,
 * with the page's disabled and selected flags. Two SandboxedFeatureInfo objects are equal when
 * their ids are equal.
 */
public class SandboxedFeatureInfo implements Serializable {

    /**
     * Serialized instances with this value and a matching field set can be read back; changing the
     * fields without reconsidering this value can break reading older data.
     */
    private static final long serialVersionUID = 4402593112368771926L;

    private String _id;
    private String _name;
    private String _shortDescription;
    private String _additionalInfo;
    private String _url;
    private String _icon;
    /**
     * These flags are independent of _disabled and _selected; no setter here changes another
     * field.
     */
    private boolean _hidden;
    private boolean _permitted;
    private String _sandboxId;
    /**
     * The contexts (S, V, P, A) the tool is shown for. The setter stores the caller's map, not a
     * copy.
     */
    private Map<String, Boolean> _context;
    /**
     * _disabled and _selected are page state only; neither takes part in equals or hashCode.
     */
    private boolean _disabled;
    private boolean _selected;

    public SandboxedFeatureInfo() {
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

    public void setShortDescription(String shortDescription) {
        this._shortDescription = shortDescription;
    }

    public String getShortDescription() {
        return _shortDescription;
    }

    public void setAdditionalInfo(String additionalInfo) {
        this._additionalInfo = additionalInfo;
    }

    public String getAdditionalInfo() {
        return _additionalInfo;
    }

    public void setUrl(String url) {
        this._url = url;
    }

    public String getUrl() {
        return _url;
    }

    public void setIcon(String icon) {
        this._icon = icon;
    }

    public String getIcon() {
        return _icon;
    }

    public void setHidden(boolean hidden) {
        this._hidden = hidden;
    }

    public boolean isHidden() {
        return _hidden;
    }

    public void setPermitted(boolean permitted) {
        this._permitted = permitted;
    }

    public boolean isPermitted() {
        return _permitted;
    }

    public void setSandboxId(String sandboxId) {
        this._sandboxId = sandboxId;
    }

    public String getSandboxId() {
        return _sandboxId;
    }

    public void setContext(Map<String, Boolean> context) {
        this._context = context;
    }

    public Map<String, Boolean> getContext() {
        return _context;
    }

    public void setDisabled(boolean disabled) {
        this._disabled = disabled;
    }

    public boolean isDisabled() {
        return _disabled;
    }

    public void setSelected(boolean selected) {
        this._selected = selected;
    }

    public boolean isSelected() {
        return _selected;
    }

    /**
     * Equal when the ids are equal (two null ids are equal too).
     */
    @Override
    public boolean equals(Object obj) {
        // Because only ids are compared, two infos for the same tool with different selected flags
        // are equal. List.remove or contains therefore matches the first entry with that id.
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SandboxedFeatureInfo)) {
            return false;
        }
        String other = ((SandboxedFeatureInfo)obj).getId();
        return _id == null ? other == null : _id.equals(other);
    }

    @Override
    public int hashCode() {
        // A null id hashes to 0, which keeps hashCode consistent with equals treating two null ids
        // as equal.
        return _id == null ? 0 : _id.hashCode();
    }

    @Override
    public String toString() {
        // Shows the id only; use getName for the display name.
        return "SandboxedFeatureInfo[" + _id + "]";
    }
}
