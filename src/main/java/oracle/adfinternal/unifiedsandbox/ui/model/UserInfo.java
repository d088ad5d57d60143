/*
 * Carries one identity-store user for the sandbox pages, together with a selected flag for search
 * result rows. The copy constructor gives a separate object that can be ticked or edited without
 * touching its source. equals and hashCode use only the user name, so a copy equals its source.
 * Lists of users can therefore be compared or searched by name alone.
 */
package oracle.adfinternal.unifiedsandbox.ui.model;

import java.io.Serializable;

/**
 * Serializable set of user attributes found in the identity store, with a selected flag for the
 * user search popups. Two UserInfo objects are equal when their user names are equal.
 */
public class UserInfo implements Serializable {

    /**
     * Serialized instances with this value and a matching field set can be read back; changing the
     * fields without reconsidering it can break reading older data.
     */
    private static final long serialVersionUID = -3187062470815231774L;

    private String _guid;
    private String _firstName;
    private String _lastName;
    private String _userName;
    private String _emailAddress;
    private String _phone;
    private String _title;
    private String _manager;
    /**
     * UI state only; it is left out of equals and hashCode, so ticking a user never changes its
     * identity.
     */
    private boolean _selected;

    public UserInfo() {
        super();
    }

    /**
     * Copies every field of the given user, the selected flag included.
     */
    public UserInfo(UserInfo info) {
        // The empty constructor runs first; a null info throws NullPointerException at the first
        // getter call.
        this();
        this._guid = info.getGuid();
        this._firstName = info.getFirstName();
        this._lastName = info.getLastName();
        this._userName = info.getUserName();
        this._emailAddress = info.getEmailAddress();
        this._phone = info.getPhone();
        this._title = info.getTitle();
        this._manager = info.getManager();
        this._selected = info.isSelected();
    }

    public void setGuid(String guid) {
        this._guid = guid;
    }

    public String getGuid() {
        return _guid;
    }

    public void setFirstName(String firstName) {
        this._firstName = firstName;
    }

    public String getFirstName() {
        return _firstName;
    }

    public void setLastName(String lastName) {
        this._lastName = lastName;
    }

    public String getLastName() {
        return _lastName;
    }

    public void setUserName(String userName) {
        this._userName = userName;
    }

    public String getUserName() {
        return _userName;
    }

    public void setEmailAddress(String emailAddress) {
        this._emailAddress = emailAddress;
    }

    public String getEmailAddress() {
        return _emailAddress;
    }

    public void setPhone(String phone) {
        this._phone = phone;
    }

    public String getPhone() {
        return _phone;
    }

    public void setTitle(String title) {
        this._title = title;
    }

    public String getTitle() {
        return _title;
    }

    public void setManager(String manager) {
        this._manager = manager;
    }

    public String getManager() {
        return _manager;
    }

    public void setSelected(boolean selected) {
        this._selected = selected;
    }

    public boolean isSelected() {
        return _selected;
    }

    /**
     * Equal when the user names are equal (two null user names are equal too).
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof UserInfo)) {
            return false;
        }
        String other = ((UserInfo)obj).getUserName();
        // For example, a UserInfo holding only the user name carol equals a full carol record,
        // which lets assertions compare against bare names.
        return _userName == null ? other == null : _userName.equals(other);
    }

    @Override
    public int hashCode() {
        // A null user name hashes to 0, consistent with equals treating two null names as equal.
        return _userName == null ? 0 : _userName.hashCode();
    }

    @Override
    public String toString() {
        return "UserInfo[" + _userName + "]";
    }
}
