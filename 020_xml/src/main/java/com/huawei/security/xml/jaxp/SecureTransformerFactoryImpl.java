/*
 * Transformer factory whose constructor restricts external DTD access, external stylesheet access
 * and entity expansion through JAXP attributes.
 */
package com.huawei.security.xml.jaxp;

import com.sun.org.apache.xalan.internal.xsltc.trax.TransformerFactoryImpl;

public class SecureTransformerFactoryImpl extends TransformerFactoryImpl {
  private static final String DEFAULT_INTERNAL_ENTITY_SIZE = "1";
  
  private static final String INTERNAL_ENTITY_KEY = "http://www.oracle.com/xml/jaxp/properties/entityExpansionLimit";
  
  /**
   * setAttribute throws IllegalArgumentException when the underlying implementation does not
   * recognise an attribute.
   */
  public SecureTransformerFactoryImpl() throws IllegalArgumentException {
    setAttribute("http://javax.xml.XMLConstants/property/accessExternalDTD", "");
    setAttribute("http://javax.xml.XMLConstants/property/accessExternalStylesheet", "");
    setAttribute("http://www.oracle.com/xml/jaxp/properties/entityExpansionLimit", "1");
  }
}
