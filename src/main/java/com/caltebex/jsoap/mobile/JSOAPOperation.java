package com.caltebex.jsoap.mobile;

/**
 * The element inside the Body: the function's name with the parameter values as its children.
 */
public class JSOAPOperation extends JSOAPValue {

	public JSOAPOperation() {
		super();
	}

	/**
	 * An operation with no values, written "<function></function>".
	 */
	public JSOAPOperation(String function) {
		// The third argument is the type; an empty type writes no xsi:type attribute.
		super(function, "", "");
	}
}
