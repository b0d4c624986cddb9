package com.caltebex.jsoap.mobile;

/**
 * A SOAP 1.1 envelope: an optional Header holding the client's header string, then the Body.
 * It is written on one line, with no white space between tags.
 */
public class JSOAPMessage extends JSOAPElement {

	private JSOAPElement header;
	private JSOAPBody body;
	private JSOAPFault fault;

	public JSOAPMessage() {
		this(null);
	}

	public JSOAPMessage(String headers) {
		super("", "<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\""
				+ " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
				+ " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">", "</SOAP-ENV:Envelope>");
		// A null headers string becomes empty, which toString takes as "write no Header element".
		this.header = new JSOAPElement("Header", headers == null ? "" : headers);
		this.body = new JSOAPBody();
		this.fault = new JSOAPFault();
	}

	public JSOAPBody getBody() {
		return body;
	}

	public JSOAPFault getFault() {
		return fault;
	}

	public String toString() {
		StringBuffer tmp = new StringBuffer(getStart());
		// The Header is written only when it has content, so a message built with no headers holds
		// just the Body.
		if (header.getContent().length() > 0) {
			tmp.append(header.toString());
		}
		return tmp.append(body.toString()).append(getEnd()).toString();
	}

	/**
	 * Reads an answer: its header, its body with the operation, and its fault if it holds one.
	 */
	public void setFromString(String xml) {
		header.setFromString(xml, "SOAP-ENV:Header");
		body.setFromString(xml);
		// The fault is searched for in the Body's content, so this must come after
		// body.setFromString.
		fault.setFromString(body.getContent());
	}
}
