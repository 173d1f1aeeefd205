/*
 * Loads one include XML file at construction and turns its root element, through FileUtil, into
 * two beans: the excluded URL patterns and the excluded-parameter settings. The constructor loads
 * first and parses second, because both parse steps read the stored document. A path starting with
 * "classpath:" is not read here, so the document stays null, both parse steps only log an error,
 * and both getters return null.
 */
package com.huawei.security.validator.config;

import com.huawei.security.validator.bean.CommonConfigsBean;
import com.huawei.security.validator.bean.RootParamValidatorsBean;
import com.huawei.security.validator.exception.ValidateException;
import com.huawei.security.validator.log.WSFValidatorLog;
import com.huawei.security.validator.util.WSFSaxRead;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.slf4j.Logger;

/**
 * 配置文件加载类，解析公共包含文件中的exclude-url与exclude-parameter配置<br>
 */
public class LoadCommonIncludeFile {
    private static final Logger LOG = WSFValidatorLog.getLogger();

    private Document includeDocument;

    private CommonConfigsBean commonConfigBean;

    private RootParamValidatorsBean rootParamValidatorBean;

    /**
     * @param includeFilePath 配置文件路径
     */
    public LoadCommonIncludeFile(String includeFilePath) throws ValidateException {
        // A parse failure or a duplicate whitelist name throws ValidateException out of the
        // constructor, so no object is returned.
        loadFile(includeFilePath);
        parseExcludeUrl();
        parseExcludeParameter();
    }

    /**
     * @return bean类实体
     */
    public CommonConfigsBean getCommonConfigBean() {
        return commonConfigBean;
    }

    /**
     * @return 检查项bean类
     */
    public RootParamValidatorsBean getRootParamValidatorBean() {
        return rootParamValidatorBean;
    }

    private void loadFile(String filePath) throws ValidateException {
        try {
            // classpath路径的文件不在此处加载
            if (!filePath.startsWith("classpath:")) {
                File file = FileUtils.getFile(filePath);
                WSFSaxRead reader = new WSFSaxRead();
                includeDocument = reader.read(file);
            }
        } catch (DocumentException e) {
            LOG.error("[WSF-ParamValidate] Load {} fail.", filePath);
            // The dom4j error is wrapped so that callers deal with only one exception type.
            throw new ValidateException(e.getMessage(), e);
        }
    }

    private void parseExcludeUrl() {
        if (includeDocument != null) {
            rootParamValidatorBean = new RootParamValidatorsBean();
            FileUtil.addUrlCheckNote(includeDocument.getRootElement(), rootParamValidatorBean);
        } else {
            LOG.error("[WSF-ParamValidate] Include file load exclude_url fail.");
        }
    }

    private void parseExcludeParameter() throws ValidateException {
        if (includeDocument != null) {
            commonConfigBean = new CommonConfigsBean();
            FileUtil.addExcludedParameterCheckNote(includeDocument.getRootElement(), commonConfigBean);
        } else {
            LOG.error("[WSF-ParamValidate] Include file load exclude_parameter fail.");
        }
    }
}
