package com.quaridor.oursurat.objects;

/**
 * Plain holder. Every field starts null, so callers must check before use.
 */
public class NetaCriminalCasesObject {

	private String netaId;
	private String ipcSections;
	private String otherDetails;
	private String caseType;
	private String IPCDetails;

	/**
	 * @return the netaId
	 */
	public String getNetaId() {
		return netaId;
	}

	/**
	 * @param netaId
	 *            the netaId to set
	 */
	public void setNetaId(String netaId) {
		this.netaId = netaId;
	}

	/**
	 * @return the ipcSections
	 */
	public String getIpcSections() {
		return ipcSections;
	}

	/**
	 * @param ipcSections
	 *            the ipcSections to set
	 */
	public void setIpcSections(String ipcSections) {
		this.ipcSections = ipcSections;
	}

	/**
	 * @return the otherDetails
	 */
	public String getOtherDetails() {
		return otherDetails;
	}

	/**
	 * @param otherDetails
	 *            the otherDetails to set
	 */
	public void setOtherDetails(String otherDetails) {
		this.otherDetails = otherDetails;
	}

	/**
	 * @return the caseType
	 */
	public String getCaseType() {
		return caseType;
	}

	/**
	 * @param caseType
	 *            the caseType to set
	 */
	public void setCaseType(String caseType) {
		this.caseType = caseType;
	}

	/**
	 * @return the iPCDetails
	 */
	public String getIPCDetails() {
		return IPCDetails;
	}

	/**
	 * @param iPCDetails
	 *            the iPCDetails to set
	 */
	public void setIPCDetails(String iPCDetails) {
		// Works only because the parameter iPCDetails differs in case from the field IPCDetails.
		// Renaming it to match would turn this into a self-assignment.
		IPCDetails = iPCDetails;
	}

}
