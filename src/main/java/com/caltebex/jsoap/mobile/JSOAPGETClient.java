/*
 * Sends SOAP xml over HTTP GET by percent-encoding it into the query string of the inherited
 * target URL, optionally as the value of a named parameter, and returns the whole response body as
 * text.
 */
package com.caltebex.jsoap.mobile;

import java.io.InputStreamReader;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public class JSOAPGETClient extends JSOAPPOSTClient implements JSOAPClient {
    private String urlvar;

    public JSOAPGETClient(String target) {
        super(target);
        this.urlvar = null;
    }

    public JSOAPGETClient(String target, String urlvar) {
        super(target);
        this.urlvar = urlvar;
    }

    public String send(String xml) throws Exception {
        StringBuffer url = new StringBuffer(target);
        url.append("?");
        // Without a parameter name, the query is the encoded xml alone, as in target?%3Cx%3E for
        // "<x>".
        if (this.urlvar != null) {
            url.append(this.urlvar).append('=');
        }
        url.append(JSOAPStringUtils.htmlSpecialChars(xml));
        HttpConnection httpConn = (HttpConnection) Connector.open(url.toString(), Connector.READ_WRITE);
        InputStreamReader isr = null;
        try {
            httpConn.setRequestMethod(HttpConnection.GET);
            httpConn.setRequestProperty("User-Agent", "jSOAP/1.0.0");
            isr = new InputStreamReader(httpConn.openDataInputStream());
            StringBuffer result = new StringBuffer();
            char[] buffer = new char[1024];
            int length = 0;
            // Reads 1024-character chunks until end of stream, appending only the characters each
            // read returned.
            while ((length = isr.read(buffer)) != -1) {
                result.append(buffer, 0, length);
            }
            return result.toString();
        } finally {
            if (isr != null) {
                isr.close();
            }
            httpConn.close();
        }
    }
}
