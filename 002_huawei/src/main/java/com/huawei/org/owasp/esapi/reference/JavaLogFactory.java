package com.huawei.org.owasp.esapi.reference;

/**
 * Subclass of the ESAPI reference JavaLogFactory.
 *
 * @see org.owasp.esapi.reference.JavaLogFactory
 */
public class JavaLogFactory extends org.owasp.esapi.reference.JavaLogFactory {
}
