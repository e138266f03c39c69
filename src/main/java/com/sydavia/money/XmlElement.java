/*
 * Parses the held XML string anew on each getText call and returns the text content of the root
 * element. For example, "<result>true</result>" gives "true". Any parse error, or a null string,
 * gives null.
 */
package com.sydavia.money;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

public class XmlElement {

    private final String mXml;

    public XmlElement(String xml) {
        mXml = xml;
    }

    public String getText() {
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(mXml.getBytes())).getDocumentElement().getTextContent();
        } catch (Exception e) {
            return null;
        }
    }
}
