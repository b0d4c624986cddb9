package com.caltebex.jsoap.mobile;

/**
 * A SOAP Fault read from an answer's Body; isSet tells whether the answer held one.
 */
public class JSOAPFault extends JSOAPElement {

	private boolean set;
	private String faultString;

	public JSOAPFault() {
		super("Fault");
		this.set = false;
		this.faultString = null;
	}

	public boolean isSet() {
		return set;
	}

	public String getFaultString() {
		return faultString;
	}

	/**
	 * Looks for "SOAP-ENV:Fault" and, when there is one, reads its faultstring child.
	 */
	public void setFromString(String xml) {
		// A plain text search: set is true only when the text holds "SOAP-ENV:Fault"; otherwise
		// faultString keeps its earlier value.
		this.set = xml.indexOf("SOAP-ENV:Fault") != -1;
		if (this.set) {
			super.setFromString(xml, "SOAP-ENV:Fault");
			JSOAPElement string = new JSOAPElement();
			string.setFromString(this.getContent(), "faultstring");
			this.faultString = string.getContent();
		}
	}
}
