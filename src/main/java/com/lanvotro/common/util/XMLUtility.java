/*
 * Helpers for XML: parsing a stream into a DOM document, reading an element's text, and escaping
 * text for XML written by hand with getEndTag.
 */
package com.lanvotro.common.util;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class XMLUtility {
    private XMLUtility() {
    }

    public static Document parse(InputStream in) throws ParserConfigurationException, SAXException, IOException {
        // The stream is closed in finally, so it is closed whether parsing succeeds or throws.
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
        } finally {
            in.close();
        }
    }

    /** @return the value of the element's first text node, or null when it has none */
    public static String getValueOfTextNode(Element element) {
        for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE) {
                return child.getNodeValue();
            }
        }
        return null;
    }

    public static String getEndTag(String name) {
        return "</" + name + ">";
    }

    /**
     * Replaces each of the five characters that XML predefines as entities. Each character is
     * handled once, so an existing &amp; in the input is escaped again; for example, a<b&c gives
     * a&lt;b&amp;c.
     */
    public static String escape(String text) {
        StringBuffer sb = new StringBuffer(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
            case '&':
                sb.append("&amp;");
                break;
            case '<':
                sb.append("&lt;");
                break;
            case '>':
                sb.append("&gt;");
                break;
            case '"':
                sb.append("&quot;");
                break;
            case '\'':
                sb.append("&apos;");
                break;
            default:
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
