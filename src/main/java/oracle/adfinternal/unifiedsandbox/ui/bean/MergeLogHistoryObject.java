/*
 * Serializable holder for one merge log history entry: a timestamp, the name in acceptedBy and a
 * Long log id. The constructor sets all three, and each can be replaced through its setter. No
 * value is checked, so any of them may be null.
 */
package oracle.adfinternal.unifiedsandbox.ui.bean;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * No serialVersionUID is declared, so serialization uses one computed from the class's shape.
 */
public class MergeLogHistoryObject implements Serializable {
	private Timestamp acceptedDate;

	private String acceptedBy;

	private Long logId;

	public MergeLogHistoryObject(Timestamp acceptedDate, String acceptedBy,
			Long logId) {
		this.acceptedBy = acceptedBy;
		this.acceptedDate = acceptedDate;
		this.logId = logId;
	}

	public void setAcceptedDate(java.sql.Timestamp acceptedDate) {
		this.acceptedDate = acceptedDate;
	}

	public Timestamp getAcceptedDate() {
		return acceptedDate;
	}

	public void setAcceptedBy(String acceptedBy) {
		this.acceptedBy = acceptedBy;
	}

	public String getAcceptedBy() {
		return acceptedBy;
	}

	public void setLogId(Long logId) {
		this.logId = logId;
	}

	public Long getLogId() {
		return logId;
	}
}
