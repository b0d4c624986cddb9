/*
 * Percent-encodes a fixed set of characters for a URL query, built on a single-character replace.
 */
package com.caltebex.jsoap.mobile;

public class JSOAPStringUtils {

    /**
     * Encoding '%' first keeps later escapes intact: done last, the "%20" for a space would turn
     * into "%2520". Characters outside this list pass through unchanged.
     */
    public static String htmlSpecialChars(String html) {
        html = replace(html, '%', "%25"); //must go first *hack*
        html = replace(html, ' ', "%20");
        html = replace(html, '"', "%22");
        html = replace(html, '&', "%26");
        html = replace(html, '<', "%3C");
        html = replace(html, '>', "%3E");
        html = replace(html, '?', "%3F");
        html = replace(html, '+', "%2B");
        html = replace(html, '/', "%2F");
        html = replace(html, ':', "%3A");
        html = replace(html, '.', "%2E");
        html = replace(html, '=', "%3D");
        return html;
    }

    /**
     * Copies text one char at a time, substituting the whole replace string for each match; empty
     * text gives "" and null text throws.
     */
    public static String replace(String text, char search, String replace) {
        StringBuffer result = new StringBuffer();
        int length = text.length();
        char c;
        for (int i = 0; i < length; i++) {
            c = text.charAt(i);
            if (c == search) {
                result.append(replace);
            } else {
                result.append(c);
            }
        }
        return result.toString();
    }
}
