/*
 * Finds the validator config directory and parses its XML files into rule data held by the parent
 * loader: validate-common-config.xml, every validate-template*.xml and every validate-rule*.xml.
 * loadConfigFile is the entry point. It may replace the inherited path with a directory taken from
 * a system property, and every later read builds its file name by appending to that path. Failures
 * are handled differently by kind: a bad common config is only logged, while a bad template or
 * rule file throws ValidateException. Template files are optional, but at least one rule file is
 * required.
 */
package com.huawei.security.validator.config;

import com.huawei.security.validator.exception.ValidateException;
import com.huawei.security.validator.log.WSFValidatorLog;
import com.huawei.security.validator.util.EmptyUtils;
import com.huawei.security.validator.util.WSFSaxRead;

import java.io.File;
import java.util.HashMap;

import org.apache.commons.io.FileUtils;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.slf4j.Logger;

/**
 * 配置文件加载类<br>
 */
public final class LoadConfigFile extends AbstractRuleFileLoad {
    private static final int VALIDATE_PARAM_MAP_SIZE = 128;

    private static final Logger LOG = WSFValidatorLog.getLogger();

    /**
     * Read once when the class is loaded; changing the system property afterwards has no effect
     * here.
     */
    private static String customDirectory = System.getProperty("com.huawei.security.validator");

    /**
     * 加载配置目录下的通用配置、模板文件和校验规则文件
     */
    @Override
    public void loadConfigFile() throws ValidateException {
        // 依次解析validate-common-config.xml、validate-template*.xml、validate-rule*.xml
        File file = FileUtils.getFile(path);
        // Fallback: if the configured path can't be read and the property is set, path becomes the
        // property directory plus validate and a trailing separator. That value stays in the
        // inherited field and is used for every name appended below. If the property is unset, the
        // original path is checked again.
        if (!file.canRead() && customDirectory != null) {
            path = customDirectory + File.separator + "validate" + File.separator;
            file = FileUtils.getFile(path);
        }
        if (!file.canRead()) {
            LOG.error("[WSF-ParamValidate] The specified configuration file path may not exist, path: {}.", path);
            throw new ValidateException("The specified validator configuration file path may not exist.");
        }

        // Fresh maps are assigned on every call, before any file is parsed.
        validateParamMap = new HashMap<>(VALIDATE_PARAM_MAP_SIZE);
        validateRuleSizeMap = new HashMap<>(VALIDATE_PARAM_MAP_SIZE);

        parseCommonConfig();
        parseTemplate(file);
        parseValidateRule(file);
    }

    /**
     * 解析配置文件validate-common-config.xml
     */
    private void parseCommonConfig() {
        try {
            LOG.debug("[WSF-ParamValidate] Begin parse validate-common-config.xml.");
            // Plain concatenation, so path must end with a file separator to name a file inside
            // the directory.
            File file = FileUtils.getFile(path + "validate-common-config.xml");
            WSFSaxRead reader = new WSFSaxRead();
            Document document = reader.read(file);
            parseCommonConfigXml(document, path);
            LOG.debug("[WSF-ParamValidate] End parse validate-common-config.xml.");
        } catch (DocumentException ex) {
            LOG.error("[WSF-ParamValidate] Parse validate-common-config.xml occur exception, {}", ex.getMessage());
        }
    }

    /**
     * 解析以validate-template开头的模板文件
     *
     * @param file 所在文件夹
     */
    private void parseTemplate(File file) throws ValidateException {
        // File.list gives no fixed order, so templates are parsed in whatever order the file
        // system returns them.
        String[] fileNames = file.list((dir, name) -> name.startsWith("validate-template") && name.endsWith(".xml"));
        if (EmptyUtils.isEmpty(fileNames)) {
            LOG.info("[WSF-ParamValidate] Have not found validate-template file.");
            return;
        }

        LOG.info("[WSF-ParamValidate] The validate-template files length is {}.", fileNames.length);

        try {
            // One reader serves every file, and the first file that fails to parse ends the loop,
            // so later templates are not read.
            WSFSaxRead reader = new WSFSaxRead();
            for (String fileName : fileNames) {
                LOG.debug("[WSF-ParamValidate] Begin parse validate-template: {}.", fileName);
                Document document = reader.read(FileUtils.getFile(path + fileName));
                parseParamTemplate(document.getRootElement());
                LOG.debug("[WSF-ParamValidate] End parse validate-template: {}.", fileName);
            }
        } catch (DocumentException ex) {
            LOG.error("[WSF-ParamValidate] Parse validate-template file occur exception, {}", ex.getMessage());
            throw new ValidateException("Parse validate-template file occur exception.", ex);
        }
    }

    /**
     * 解析以validate-rule开头的规则文件
     *
     * @param file 所在文件夹
     */
    private void parseValidateRule(File file) throws ValidateException {
        String[] fileNames =
                file.list((dir, name) -> name.startsWith("validate-rule") && name.endsWith(".xml"));
        // Unlike templates, having no rule file at all is an error.
        if (EmptyUtils.isEmpty(fileNames)) {
            LOG.error("[WSF-ParamValidate] Can't find xml file with prefix validate-rule.");
            throw new ValidateException("Can't find xml file with prefix validate-rule.");
        }

        LOG.info("[WSF-ParamValidate] The validate-rule files length is {}.", fileNames.length);

        try {
            WSFSaxRead reader = new WSFSaxRead();

            for (String fileName : fileNames) {
                LOG.debug("[WSF-ParamValidate] Begin parse validate-rule: {}.", fileName);
                Document document = reader.read(FileUtils.getFile(path + fileName));
                addParamValidators(document.getRootElement());
                LOG.debug("[WSF-ParamValidate] End parse validate-rule: {}.", fileName);
            }
        } catch (DocumentException ex) {
            LOG.error("[WSF-ParamValidate] Parse validate-rule file occur exception, {}", ex.getMessage());
            throw new ValidateException("Parse validate-rule file occur exception.", ex);
        }
    }
}
