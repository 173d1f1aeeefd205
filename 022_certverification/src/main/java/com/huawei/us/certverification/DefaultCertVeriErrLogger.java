/*
 * Reports certificate verification failures by writing each error's message to the log at error
 * level.
 */
package com.huawei.us.certverification;

import com.huawei.us.certverification.validation.ICertVerificationErrLogger;
import com.huawei.us.certverification.validation.UsCertVeriErrorInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultCertVeriErrLogger implements ICertVerificationErrLogger {
    private static final Logger logger = LoggerFactory.getLogger(DefaultCertVeriErrLogger.class);

    @Override
    public void writeError(UsCertVeriErrorInfo usCertVeriErrorInfo) {
        // Only getErrMsg is read from the error info.
        logger.error(usCertVeriErrorInfo.getErrMsg());
    }
}
