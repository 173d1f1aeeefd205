/*
 * StAX input factory whose constructor turns off DTD support and external entity resolution for
 * the readers it creates.
 */
package com.huawei.security.xml.jaxp;

import com.sun.xml.internal.stream.XMLInputFactoryImpl;

import javax.xml.parsers.ParserConfigurationException;

public class SecureXMLInputFactoryImpl extends XMLInputFactoryImpl {
  public SecureXMLInputFactoryImpl() throws ParserConfigurationException {
    setProperty("javax.xml.stream.supportDTD", Boolean.FALSE);
    setProperty("javax.xml.stream.isSupportingExternalEntities", Boolean.FALSE);
  }
}
