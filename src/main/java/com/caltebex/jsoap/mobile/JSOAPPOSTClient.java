/*
 * Sends a SOAP request as the body of an HTTP POST through the MIDP connection framework and
 * parses the reply. Each call builds a fresh request envelope from the stored header string and
 * the operation, send posts its UTF-8 bytes and reads back the whole reply, and a fresh response
 * envelope is filled from that text. The result and fault accessors read only the response kept
 * from the latest call.
 */
package com.caltebex.jsoap.mobile;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Sends the request as the body of an HTTP POST, and reads the answer into the response.
 */
public class JSOAPPOSTClient implements JSOAPClient {

	/**
	 * URL handed to Connector.open on every send; changing it affects later calls only.
	 */
	protected String target;
	/**
	 * Raw XML put inside the envelope's Header by each call; null or empty leaves the Header
	 * element out.
	 */
	private String headers;
	private JSOAPMessage request;
	private JSOAPMessage response;

	public JSOAPPOSTClient(String target) {
		this.target = target;
		this.headers = null;
		this.request = new JSOAPMessage();
		this.response = new JSOAPMessage();
	}

	public String getHeaders() {
		return headers;
	}

	public void setHeaders(String headers) {
		this.headers = headers;
	}

	public JSOAPMessage getRequest() {
		return request;
	}

	public void setRequest(JSOAPMessage request) {
		this.request = request;
	}

	public JSOAPMessage getResponse() {
		return response;
	}

	public void setResponse(JSOAPMessage response) {
		this.response = response;
	}

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	/**
	 * Makes one string value per entry, then takes the same call as the JSOAPValues form.
	 */
	public JSOAPMessage call(String function, Hashtable values) throws Exception {
		// Hashtable enumeration order is unspecified, so the parameters' order in the request
		// follows the table, not the order they were put in.
		JSOAPValues tmp = new JSOAPValues();
		Enumeration keys = values.keys();
		while (keys.hasMoreElements()) {
			String key = (String) keys.nextElement();
			tmp.add(new JSOAPValue(key, values.get(key).toString()));
		}
		return call(function, tmp);
	}

	/**
	 * Builds the request with the headers set, sends it and reads the answer into the response.
	 */
	public JSOAPMessage call(String function, JSOAPValues values) throws Exception {
		JSOAPOperation operation = new JSOAPOperation(function);
		operation.setValues(values);
		// A new request on every call picks up headers set since the last call and drops the
		// earlier operation.
		this.request = new JSOAPMessage(this.headers);
		this.request.getBody().setOperation(operation);
		// The response is replaced before sending, so if send throws, the fault and result
		// accessors see an empty message rather than the previous answer.
		this.response = new JSOAPMessage();
		this.response.setFromString(send(this.request.toString()));
		return this.response;
	}

	public String send(String xml) throws Exception {
		// Encoded first so Content-Length counts bytes: "é" is one char but two UTF-8 bytes.
		byte[] data = xml.getBytes("UTF-8");
		HttpConnection httpConn = (HttpConnection) Connector.open(target, Connector.READ_WRITE);
		InputStream is = null;
		try {
			httpConn.setRequestMethod(HttpConnection.POST);
			httpConn.setRequestProperty("User-Agent", "jSOAP/1.0.0");
			httpConn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			httpConn.setRequestProperty("Content-Length", String.valueOf(data.length));
			// The body is written and the stream closed before the input is opened, which is what
			// starts reading the reply.
			OutputStream os = httpConn.openOutputStream();
			os.write(data);
			os.close();
			is = httpConn.openInputStream();
			// The whole reply is buffered before decoding so a multi-byte character is never
			// split.
			ByteArrayOutputStream result = new ByteArrayOutputStream();
			int b;
			while ((b = is.read()) != -1) {
				result.write(b);
			}
			return new String(result.toByteArray(), "UTF-8");
		} finally {
			if (is != null) {
				is.close();
			}
			httpConn.close();
		}
	}

	public JSOAPValues getResult() {
		return response.getBody().getOperation().getValues();
	}

	public JSOAPFault getFault() {
		return response.getFault();
	}

	/**
	 * Null until a fault has been read, since the fault string is set only then.
	 */
	public String getError() {
		return getFault().getFaultString();
	}

	public boolean isFault() {
		return getFault().isSet();
	}

	public boolean isError() {
		return getError() != null;
	}
}
