/*
 * Parses an XML string into a dom4j Document with a SecureSAXReader. Before parsing, parseText
 * calls getEncoding to find the encoding named in the string's own XML declaration, or null. That
 * value is set on the InputSource and copied onto the document when the parser reports no
 * encoding.
 */
package com.huawei.security.xml.dom4j;

import java.io.StringReader;
import java.util.StringTokenizer;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.io.SAXReader;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public final class SecureDocumentHelper {
  private SecureDocumentHelper() {
  }
  
  // Reads the encoding attribute from the XML declaration, if there is one.
  private static String getEncoding(final String xmlStr) {
    String encoding = null;
    final String cleanXmlStr = xmlStr.trim();
    if (cleanXmlStr.startsWith("<?xml")) {
      final int end = cleanXmlStr.indexOf("?>");
      final String sub = cleanXmlStr.substring(0, end);
      // Splits on spaces, equals signs and both quote kinds: <?xml version="1.0" encoding="UTF-8"
      // yields <?xml, version, 1.0, encoding, UTF-8.
      final StringTokenizer st = new StringTokenizer(sub, " =\"'");
      encoding = getEncodingFromTokens(st);
    } 
    return encoding;
  }
  
  /**
   * Returns the token right after the first "encoding" token, or null when there is no such token
   * or it comes last.
   */
  private static String getEncodingFromTokens(final StringTokenizer st) {
    String encoding = null;
    while (st.hasMoreTokens()) {
      final String token = st.nextToken();
      if (!"encoding".equals(token))
        continue; 
      if (st.hasMoreTokens())
        encoding = st.nextToken(); 
      break;
    } 
    return encoding;
  }
  
  public static Document parseText(final String xmlStr) throws DocumentException, SAXException {
    Document doc = null;
    final SAXReader saxr = new SecureSAXReader();
    final String encoding = getEncoding(xmlStr);
    try (final StringReader sr = new StringReader(xmlStr)) {
      final InputSource is = new InputSource(sr);
      is.setEncoding(encoding);
      doc = saxr.read(is);
      // Keeps the declared encoding on the document when the parser does not report one.
      if (doc.getXMLEncoding() == null)
        doc.setXMLEncoding(encoding); 
    } 
    return doc;
  }
}
