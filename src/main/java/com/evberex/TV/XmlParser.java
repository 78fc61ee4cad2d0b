/*
 * Fetches a URL's body as text, parses that text into a DOM Document and reads element text from
 * it. Callers chain the steps: getXmlFromUrl, then getDomElement, then getValue on each element
 * they pick out of the Document.
 */
package com.evberex.TV;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Reads the server's XML answers: the body of a URL, that text as a DOM Document, and the text of
 * an item's child element.
 */
public class XmlParser {

    public String getXmlFromUrl(String url) throws IOException {
        // An unreachable URL makes openStream throw IOException, which is passed on; the finally
        // closes the stream even when a read fails part way.
        InputStream in = new URL(url).openStream();
        try {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                body.write(buffer, 0, n);
            }
            // The bytes are always decoded as UTF-8, whatever charset the server declares.
            return body.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    public Document getDomElement(String xml) throws Exception {
        // A fresh factory with default settings on each call; malformed text makes parse throw,
        // and that is passed on to the caller.
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
    }

    /**
     * The text of the first element of that name under item, or "" when there is none.
     */
    public String getValue(Element item, String name) {
        // getElementsByTagName searches all descendants in document order, not only direct
        // children.
        NodeList nodes = item.getElementsByTagName(name);
        if (nodes.getLength() == 0) {
            return "";
        }
        // getTextContent joins the text of every node below that element.
        return nodes.item(0).getTextContent();
    }
}
