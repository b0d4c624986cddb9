package com.caltebex.jsoap.mobile;

/**
 * One link of a JSOAPValues chain: an index, a value and the next link; the empty head link has
 * no value.
 */
public class JSOAPValueChained {

	/**
	 * index and value are set only at construction; only next can change afterwards.
	 */
	private int index;
	private JSOAPValue value;
	private JSOAPValueChained next;

	public JSOAPValueChained() {
		this.index = 0;
		this.value = null;
		this.next = null;
	}

	public JSOAPValueChained(int index, JSOAPValue value) {
		this.index = index;
		this.value = value;
		this.next = null;
	}

	public int getIndex() {
		return index;
	}

	public JSOAPValue getValue() {
		return value;
	}

	public JSOAPValueChained getNext() {
		return next;
	}

	public void setNext(JSOAPValueChained next) {
		this.next = next;
	}

	public boolean hasNext() {
		return next != null;
	}

	/**
	 * False for the empty head link of a chain, which is built with no value.
	 */
	public boolean hasValue() {
		return value != null;
	}
}
