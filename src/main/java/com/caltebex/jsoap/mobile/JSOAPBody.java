/*
 * Holds a SOAP Body element with a JSOAPOperation read from its content; setting the operation
 * rewrites the content, and each parse of xml refreshes the operation from the new content.
 */
package com.caltebex.jsoap.mobile;

public class JSOAPBody extends JSOAPElement {

	private JSOAPOperation operation=new JSOAPOperation();

	public JSOAPBody(String content) {

		super("Body",content);
                operation.setFromString(content);
	}

	public JSOAPBody() {

		super("Body");
	}

	public JSOAPOperation getOperation() {
		return operation;
	}

	public void setOperation(JSOAPOperation operation) {
		this.operation = operation;
		setContent(operation.toString());
	}
        
        public void setFromString(String xml)
        {            
            super.setFromString(xml, "SOAP-ENV:Body");
            this.operation.setFromString(this.getContent());
        }
}
