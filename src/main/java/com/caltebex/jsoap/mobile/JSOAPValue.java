/*
 * Represents a SOAP value as an element with custom tags, a name, an xsd type and a list of child
 * values. setFromString parses one tagged value and splits its content into children, parsing and
 * removing one child at a time.
 */
package com.caltebex.jsoap.mobile;

public class JSOAPValue extends JSOAPElement {

	JSOAPValues values;
	String type;
	String name;

	public JSOAPValue(String var) {
		super("", new StringBuffer("<").append(var).append(" xsi:type=\"xsd:string\">").toString(),
				new StringBuffer("</").append(var).append(">").toString());
		this.type="";
		this.values = new JSOAPValues();
		this.name=var;
	}

	public JSOAPValue() {
		super("", "<value>", "</value>");
		this.type = "";
		this.values = new JSOAPValues();
		this.name = "value";
	}

	/**
	 * For var "id", value "7" and type "int", the tags are <id xsi:type="xsd:int"> and </id>.
	 */
	public JSOAPValue(String var, String value, String type) {
		super(value, new StringBuffer("<").append(var).append(" xsi:type=\"xsd:").append(type).append("\">").toString(),
				new StringBuffer("</").append(var).append(">").toString());
		this.type = type;
		// With no type the start tag is rebuilt without the xsi:type attribute.
		if (this.type.equals("")) {
			this.setStart(new StringBuffer("<").append(var).append(">").toString());
		}
		this.values = new JSOAPValues();
		this.name = var;
	}

	public JSOAPValue(String var, String value) {

		super(value, new StringBuffer("<").append(var).append(" xsi:type=\"xsd:string\">").toString(),
				new StringBuffer("</").append(var).append(">").toString());
		this.type = "string";
		this.values = new JSOAPValues();
		this.name = var;
	}

	public JSOAPValues getValues() {
		return values;
	}

	public void setValues(JSOAPValues values) {
		this.values = values;
		setContent(values.toString());
	}

	public String getType() {
		return type;
	}

	/**
	 * Only the field changes; the start tag keeps the type it was built with.
	 */
	public void setType(String type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setFromString(String xml) {
		int pos1 = (xml.indexOf('<') + 1);
		if (pos1 != 0) {
			// the tag name ends at the first space after its '<' or at the closing '>'
			int pos2 = xml.indexOf(' ', pos1);
			// Takes '>' when there is no space or the first '>' comes before it, so "<a>1</a>"
			// gives name "a".
			if (pos2 == -1 || xml.indexOf('>') < pos2) {
				pos2 = xml.indexOf('>');
			}
			this.name = xml.substring(pos1, pos2);
			super.setFromString(xml, this.name);
			if (this.getContent() != "") {
				JSOAPValue value;
				StringBuffer tmp = new StringBuffer(this.getContent());
				pos2=0;
				// Stops once the children's joined text is as long as the content, or when a
				// parsed child's text is not found.
				while (this.values.toString().length() != this.getContent().length() && pos2!=-1) {
					value = new JSOAPValue();
					value.setFromString(tmp.toString());
					pos2= tmp.toString().indexOf(value.toString());
					if(pos2 != -1) {
						// Removing the match lets the next pass reach the following sibling:
						// content "<a>1</a><b>2</b>" yields a, then b, and stops at 16 characters.
						// A leaf like "1" ends at once, since its default child prints
						// "<value></value>", which is not found.
						tmp.delete(pos2, pos2+value.toString().length());
						this.values.add(value);
						}
					}
				}
			}
	}
}
