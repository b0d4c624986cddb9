/*
 * Walks a chain of JSOAPValueChained links, moving its own reference forward as values are taken.
 */
package com.caltebex.jsoap.mobile;

public class JSOAPValueIterator {

	private JSOAPValueChained values;
	/**
	 * Set from the chain at start and cleared when next reaches the last link or finds no value.
	 */
	private boolean hasNext;

	public JSOAPValueIterator() {
		values = new JSOAPValueChained();
		hasNext = false;
	}
	
	public JSOAPValueIterator(JSOAPValueChained values) {
		this.values = values;
		hasNext=values.hasValue();
	}

	public boolean hasNext() {
            return hasNext;
        }
        
        public boolean hasValue() {
            return values.hasValue();
        }
        
        public boolean isSet() {
            if (values!=null)
                return true;
            else
                return false;
        }

	/**
	 * Returns the current value and advances while a next link exists; on the last link it returns
	 * that value without moving, so later calls return it again. With no value it returns null.
	 */
	public JSOAPValue next() {
		JSOAPValue previous;
		if (values.hasValue()) {
			if (values.hasNext()) {
				previous = values.getValue();
				values = values.getNext();
			} else {
                            hasNext = false;
				return values.getValue();
			}
		} else {
                    hasNext=false;
			return null;
		}

		return previous;
	}

	/**
	 * Starts from the current link, so values already passed by next are left out.
	 */
	public String toString() {
		StringBuffer tmp = new StringBuffer();
		JSOAPValueChained it = values;
		if (it.hasValue()) {
			tmp.append(it.getValue().toString());
		}
		while (it.hasNext()) {
			it = it.getNext();
			tmp.append(it.getValue().toString());
		}
		return tmp.toString();
                
	}
}
