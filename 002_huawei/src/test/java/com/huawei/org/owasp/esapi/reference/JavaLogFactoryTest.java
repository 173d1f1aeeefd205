package com.huawei.org.owasp.esapi.reference;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.owasp.esapi.LogFactory;
import org.owasp.esapi.util.ObjFactory;

class JavaLogFactoryTest {
    @Test
    void esapiBuildsItsLoggerFromTheClassName() {
        // ESAPI builds the factory named by ESAPI.Logger this way.
        LogFactory factory = ObjFactory.make(JavaLogFactory.class.getName(), "LogFactory");
        // Fails if the factory cannot be built or warnings are off for this test class.
        assertTrue(factory.getLogger(getClass()).isWarningEnabled());
    }
}
