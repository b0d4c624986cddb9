/*
 * Models one XML element as three strings (start tag, content and end tag) that toString joins
 * with nothing added. setFromString fills them by finding a named tag pair in raw xml with plain
 * index searches, not a parser.
 */
package com.caltebex.jsoap.mobile;

public class JSOAPElement {

	private String start;
	private String end;
	private String content;

	/**
	 * Both named constructors add the SOAP-ENV prefix, so "Body" gives "<SOAP-ENV:Body>" and
	 * "</SOAP-ENV:Body>".
	 */
	public JSOAPElement(String element, String content) {
		this.start = new StringBuffer("<SOAP-ENV:").append(element).append('>').toString();
		this.end = new StringBuffer("</SOAP-ENV:").append(element).append('>').toString();
		this.content = content;
	}

	public JSOAPElement(String element) {
		this.start = new StringBuffer("<SOAP-ENV:").append(element).append('>').toString();
		this.end = new StringBuffer("</SOAP-ENV:").append(element).append('>').toString();
		this.content = "";
	}

	public JSOAPElement() {
		this.start = "";
		this.content = "";
		this.end = "";
	}

	public JSOAPElement(String content, String start, String end) {
		this.start = start;
		this.end = end;
		this.content = content;
	}

	public String getStart() {
		return start;
	}

	public void setStart(String start) {
		this.start = start;
	}

	public String getEnd() {
		return end;
	}

	public void setEnd(String end) {
		this.end = end;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String toString() {
		StringBuffer tmp=new StringBuffer();
		tmp.append(this.start);
		tmp.append(this.content);
		tmp.append(this.end);
		return tmp.toString();
	}

        public void setFromString(String xml, String start, String end)
        {
            int pos1, pos2;
            // When the start name is absent, nothing changes; when only the end tag is missing,
            // just the start is replaced.
            if ((pos1=xml.indexOf(start))!=-1)
            {
                // pos1 points past the '<', so it is put back; the start tag runs to the first '>'
                // after the name and keeps any attributes.
                this.start='<'+xml.substring(pos1,xml.indexOf(">",pos1+start.length())+1);
                // The closing tag, with its "</", is searched for only after the opening one, so
                // "SOAP-ENV:Body" inside the start, or the name inside the content, is not matched.
                if ((pos2=xml.indexOf("</"+end,pos1+this.start.length()-1))!=-1)
                {
                    // Skips the "</". For "<SOAP-ENV:Body>x</SOAP-ENV:Body>", pos1 is 1, the start
                    // is 15 characters, the search begins at 15, pos2 becomes 18 and the content
                    // is "x".
                    pos2+=2;
                    this.end="</"+xml.substring(pos2,xml.indexOf(">",pos2+end.length())+1);
                    // Content stops just before the "</" of the end match.
                    this.content=xml.substring(pos1+this.start.length()-1,pos2-2);
                }
            }
        }

        public void setFromString(String xml, String element)
        {
            setFromString(xml, element, element);
        }
}
