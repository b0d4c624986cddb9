/*
 * Keeps values in a chain of indexed links starting at index 0, with a size counter updated by
 * add; get finds a value by walking the chain to its index.
 */
package com.caltebex.jsoap.mobile;

public class JSOAPValues {

	private JSOAPValueChained values;
	private int size;

	public JSOAPValues() {
		values = new JSOAPValueChained();
		size = 0;
	}

	public JSOAPValue get(int index) {
		JSOAPValueChained pos;
		// An index equal to size passes this check but matches no link, so get(3) on three values
		// returns null.
		if (index <= size) {
			pos = values;
			while (pos.getIndex() != index && pos.getNext() != null)
				pos = pos.getNext();
			if (pos.getIndex() == index)
				return pos.getValue();
		}
		return null;
	}

	public int size() {
		return size;
	}

	public int computeSize() {
		JSOAPValueChained pos = values;
		int size = 0;
		// Counts the links that hold a value, so with three values it gives 3.
		while (pos != null && pos.hasValue()) {
			size++;
			pos = pos.getNext();
		}
		return size;
	}

	public void add(JSOAPValue value) {
		JSOAPValueChained chain;
		// The first add replaces the empty head link with index 0; later adds walk to the tail and
		// append index tail+1, so a third value gets index 2.
		if (this.size > 0) {
			chain = values;
			while (chain.hasNext()) {
				chain = chain.getNext();
			}
			this.size++;
			chain.setNext(new JSOAPValueChained(chain.getIndex() + 1, value));
		} else {
			this.values = new JSOAPValueChained(0, value);
			this.size++;
		}
	}
        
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
        
        public JSOAPValueIterator getIterator() {
            return new JSOAPValueIterator(values);
        }
        
        public JSOAPValueIterator iterator() {
            return getIterator();
        }
        
        /**
         * Returns the head link itself, not a copy.
         */
        public JSOAPValueChained getChain() {
            return values;
        }
}
