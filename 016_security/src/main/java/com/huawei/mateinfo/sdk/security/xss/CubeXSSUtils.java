/*
 * Gives XSS defences through a single enum instance: context-specific output encoding for HTML,
 * HTML attributes and JavaScript via HWEncoder, and rich-HTML sanitizing via AntiSamy.
 * encodeXssForRichHTML first calls initAntiSamyPolicy so that the static policy read from the
 * classpath resource is loaded before the scan. xssValidator caps the input length before handing
 * the string to XSSValidator.
 */
package com.huawei.mateinfo.sdk.security.xss;

import com.huawei.mateinfo.sdk.common.exception.MateInfoRuntimeException;
import com.huawei.mateinfo.sdk.security.file.fileheader.FileHeaderValidator;
import com.huawei.mateinfo.sdk.security.file.util.CloseFileUtils;
import com.huawei.security.validator.bean.ValidatorResult;
import com.huawei.security.validator.validators.XSSValidator;
import com.huawei.wsf.core.HWEncoder;

import java.io.InputStream;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.owasp.validator.html.AntiSamy;
import org.owasp.validator.html.CleanResults;
import org.owasp.validator.html.Policy;
import org.owasp.validator.html.PolicyException;
import org.owasp.validator.html.ScanException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 描述： XSS防护工具类
 */
public enum CubeXSSUtils {
    /**
     * enum的单一实例
     */
    INSTANCE;

    /**
     * 指定xss防护时检测字符串的最大长度
     */
    private final int XSS_STRING_MAX_LENGTH = 1024 * 1024;

    private static final Logger LOGGER = LoggerFactory.getLogger(CubeXSSUtils.class);

    /**
     * Shared by every call: it is loaded on the first rich-HTML scan and reused afterwards.
     */
    private static Policy antiSamyPolicy = null;

    /**
     * encodeXssForHTML:<br>
     *
     * @param inputStr String
     * @return String
     */
    public String encodeXssForHTML(String inputStr) {
        return HWEncoder.encodeForHTML(inputStr);
    }

    /**
     * encodeForHTMLAttribute:<br>
     *
     * @param inputStr String
     * @return String
     */
    public String encodeForHTMLAttribute(String inputStr) {
        return HWEncoder.encodeForHTMLAttribute(inputStr);
    }

    /**
     * encodeForJavaScript:<br>
     *
     * @param inputStr String
     * @return String
     */
    public String encodeForJavaScript(String inputStr) {
        return HWEncoder.encodeForJavaScript(inputStr);
    }

    /**
     * encodeXssForRichHTML: use owasp library<br>
     *
     * @param inputStr String
     * @return String
     */
    public String encodeXssForRichHTML(String inputStr) {
        try {
            // Must run before scan so that antiSamyPolicy is non-null; a policy parse failure
            // surfaces here as MateInfoRuntimeException, which the catch blocks below do not
            // handle.
            initAntiSamyPolicy();
            AntiSamy scanner = new AntiSamy();

            CleanResults test = scanner.scan(inputStr, antiSamyPolicy);
            List<String> errors = test.getErrorMessages();
            // Rejected markup is only logged, not reported as an error; the caller still gets the
            // cleaned HTML.
            if (!errors.isEmpty()) {
                LOGGER.error("There are some invalid input and will be clean");
            }
            return test.getCleanHTML().trim();

        } catch (ScanException scanException) {
            LOGGER.error("Scan has some error ");
        } catch (PolicyException policyException) {
            LOGGER.error("Invalid RichHTML input does not follow rules in antisamy.xml");
        }

        // Reached only after a ScanException or PolicyException, so callers get empty output
        // rather than the raw input.
        return "";
    }

    private void initAntiSamyPolicy() {
        if (antiSamyPolicy != null) {
            return;
        }
        InputStream is = null;
        try {
            final ClassLoader cl = FileHeaderValidator.class.getClassLoader();
            if (null != cl) {
                is = cl.getResourceAsStream("antisamy-esapi.xml");
            }
            // JVM-wide system property read by AntiSamy; it is set before Policy.getInstance so
            // the policy file is parsed without schema validation.
            System.setProperty("owasp.validator.validateschema", "false");
            antiSamyPolicy = Policy.getInstance(is);
        } catch (PolicyException e) {
            throw new MateInfoRuntimeException("Couldn't parse antisamy policy", e);
        } finally {
            // Runs whether parsing succeeded or threw, so the classpath stream is released either
            // way.
            CloseFileUtils.closeInputStream(is);
        }
    }

    /**
     * xssValidator:校验输入是否通过XSS检查 <br>
     *
     * @param inputStr String
     * @return Boolean
     */
    public Boolean xssValidator(String inputStr) {
        // 字符串长度最大为xss检测的最大长度
        if (StringUtils.isNotEmpty(inputStr) && XSS_STRING_MAX_LENGTH < inputStr.length()) {
            // Inputs longer than 1,048,576 characters fail without scanning; null and empty
            // strings skip this check and go on to the validator.
            return false;
        }
        XSSValidator xSSValidator = new XSSValidator();
        ValidatorResult validatorResult = xSSValidator.inputValidate(inputStr, null, "16", "XSSValidator fail");
        if (null != validatorResult) {
            return validatorResult.isValidateResule();
        }
        // A missing validator result counts as a failure.
        return false;
    }

}
