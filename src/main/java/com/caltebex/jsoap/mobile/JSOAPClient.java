/*
 * Declares a SOAP client: target, headers, request and response messages, calls by function name
 * with values in a Hashtable or JSOAPValues, a raw send of xml text that returns reply text, and
 * getters for the result, fault or error.
 */
package com.caltebex.jsoap.mobile;

import java.util.Hashtable;

public interface JSOAPClient {

	public String getHeaders();
	
	public void setHeaders(String header);

	public JSOAPMessage getRequest();

	public void setRequest(JSOAPMessage request);
	
	public JSOAPMessage getResponse();

	public void setResponse(JSOAPMessage response);	
	
	public String getTarget();

	public void setTarget(String target);

	public JSOAPMessage call(String function, Hashtable values) throws Exception;

	public JSOAPMessage call(String function, JSOAPValues values) throws Exception;
	
	public String send(String xmlString) throws Exception;

	public JSOAPValues getResult();

	public JSOAPFault getFault();
	
	public String getError();

	public boolean isFault();
	
	public boolean isError();
	
}
