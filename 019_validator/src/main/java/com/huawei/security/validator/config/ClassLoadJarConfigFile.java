/*
 * Loads the validation configuration from inside a jar on the classpath and caches it in the rule
 * maps inherited from AbstractRuleFileLoad. loadConfigFile first resolves the configured resource
 * path, which falls back to "validate", and trims that URL to the jar root. It then resets both
 * maps and makes three passes over the jar's entries in a fixed order: common config, then
 * templates, then rules. Each pass opens the jar again through readJarFromUrl, picks entries by
 * name, parses them with a WSFSaxRead reader and hands the document to an inherited parse method.
 * I/O and parse failures reach the caller as ValidateException.
 */
package com.huawei.security.validator.config;

import com.huawei.security.validator.exception.ValidateException;
import com.huawei.security.validator.log.WSFValidatorLog;
import com.huawei.security.validator.util.EmptyUtils;
import com.huawei.security.validator.util.Resources;
import com.huawei.security.validator.util.WSFSaxRead;

import java.io.IOException;
import java.net.JarURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.io.SAXReader;
import org.slf4j.Logger;

/**
 * 从 .jar文件中读取validate-config配置文件，
 * 并将配置文件中的数据缓存到内存中。
 *
 */
public class ClassLoadJarConfigFile extends AbstractRuleFileLoad {
    /**
     * Log
     */
    private static final Logger LOG = WSFValidatorLog.getLogger();

    /**
     * 参数校验Map的Size
     */
    private static final int VALIDATE_PARAM_MAP_SIZE = 128;

    /**
     * The length of the "!/" separator, so the cut jar path keeps it:
     * "jar:file:/app/x.jar!/validate" becomes "jar:file:/app/x.jar!/".
     */
    private static final int SUB_STRING_INDEX = 2;

    private static final String DEFAULT_PATH = "validate";

    @Override
    public void loadConfigFile() throws ValidateException {
        // path is the inherited configured location; an empty value is replaced in the field
        // itself, so later reads also see the default.
        if(EmptyUtils.isEmpty(path)){
            path = DEFAULT_PATH;
            LOG.info("[WSF-ParamValidate] Config the path is null, default path is {}.", DEFAULT_PATH);
        }
        // Starts as the raw path so the catch blocks can log something even if resolving the URL
        // fails.
        String jarPath = path;
        try {
            // 获取classpath路径
            String classPath = Resources.getResourceURL(path).toString();
            LOG.info("[WSF-ParamValidate] Load jar path is {}.", classPath);
            // Assumes the resource URL is a jar URL containing "!/"; everything after the
            // separator is dropped, leaving only the jar root that JarURLConnection needs.
            jarPath = classPath.substring(0,classPath.indexOf("!/")+ SUB_STRING_INDEX);
            URL jarURL = new URL(jarPath);
            // Fresh maps on every call, so a reload does not merge with rules from an earlier
            // load.
            this.validateParamMap = new HashMap<>(VALIDATE_PARAM_MAP_SIZE);
            this.validateRuleSizeMap = new HashMap<>(VALIDATE_PARAM_MAP_SIZE);
            // 解析校验规则
            this.parseCommonConfig(jarURL);
            this.parseValidateTemplate(jarURL);
            this.parseValidateRule(jarURL);
        } catch (MalformedURLException e) {
            // MalformedURLException is a subtype of IOException, so this catch has to come before
            // the IOException one; it covers a trimmed jar path that does not form a valid URL.
            LOG.info("[WSF-ParamValidate] Error jar path, jarPath is {}.", jarPath);
            // 自定义异常
            throw new ValidateException("Error jar path");
        } catch (IOException e) {
            LOG.info("[WSF-ParamValidate] Could not find the config JarFile, path is {}.", jarPath);
            throw new ValidateException("Could not find the config JarFile");
        }
    }

    /**
     * 解析validate-common-config.xml文件。
     *
     * @param jarURL jar文件URL
     * @throws ValidateException 解析异常
     */
    private void parseCommonConfig(URL jarURL) throws ValidateException {
        // try-with-resources closes the JarFile once this pass ends; the next pass opens it again.
        try (JarFile jarFile = this.readJarFromUrl(jarURL)) {
            Enumeration<JarEntry> jarEntries = jarFile.entries();
            Document document;
            SAXReader wsfReader = new WSFSaxRead();
            while (jarEntries.hasMoreElements()) {
                JarEntry jarEntry = jarEntries.nextElement();
                // Directory entries have no content to parse.
                if (jarEntry.isDirectory()) {
                    continue;
                }
                String jarEntryName = jarEntry.getName();
                // Matches the file name in any folder of the jar; if several entries match, each
                // is parsed in entry order.
                if (jarEntryName.endsWith("validate-common-config.xml")) {
                    // 读取Jar文件中读取common-config配置文件
                    LOG.debug("[WSF-ParamValidate] Begin parse validate-common-config.xml.");
                    // The content is fetched through a classpath lookup of the entry name, not
                    // read from jarFile directly.
                    URL url = Resources.getResourceURL(jarEntryName);
                    document = wsfReader.read(url);
                    // The "classpath:" prefix gives the parser a source label for this entry.
                    this.parseCommonConfigXml(document, "classpath:" + jarEntryName);
                    LOG.debug("[WSF-ParamValidate] End parse validate-common-config.xml.");
                }
            }
        } catch (DocumentException | IOException ex) {
            // Both parse and read failures become one ValidateException, and the cause is kept.
            throw new ValidateException("Can't find or parse validate-common-config.xml in jar.", ex);
        }
    }

    /**
     * 解析参数模板配置文件
     *
     * @param jarURL jarURL
     * @throws ValidateException 解析逻辑出现异常
     */
    private void parseValidateTemplate(URL jarURL) throws ValidateException {
        try (JarFile jarFile = this.readJarFromUrl(jarURL)) {
            Enumeration<JarEntry> jarEntries = jarFile.entries();
            Document document;
            SAXReader wsfReader = new WSFSaxRead();
            while (jarEntries.hasMoreElements()) {
                JarEntry jarEntry = jarEntries.nextElement();
                if (jarEntry.isDirectory()) {
                    continue;
                }
                String jarEntryName = jarEntry.getName();
                // The inherited name check picks template files; other entries are skipped.
                if (this.checkTemplatePrefixAndSuffix(jarEntryName)) {
                    // 读取Jar文件中读取template配置文件
                    LOG.debug("[WSF-ParamValidate] Begin parse validate-template: {}.", jarEntryName);
                    URL url = Resources.getResourceURL(jarEntryName);
                    document = wsfReader.read(url);
                    // Only the root element is passed on; the inherited parser reads the template
                    // definitions from there.
                    this.parseParamTemplate(document.getRootElement());
                    LOG.debug("[WSF-ParamValidate] End parse validate-template: {}.", jarEntryName);
                }
            }
        } catch (DocumentException | IOException ex) {
            throw new ValidateException("Can't find or parse the validate-template file in jar.", ex);
        }
    }

    /**
     * 解析校验规则文件
     *
     * @param jarURL jarURL
     * @throws ValidateException 解析逻辑出现异常
     */
    private void parseValidateRule(URL jarURL) throws ValidateException {
        try (JarFile jarFile = this.readJarFromUrl(jarURL)) {
            Enumeration<JarEntry> jarEntries = jarFile.entries();
            Document document;
            SAXReader wsfReader = new WSFSaxRead();
            while (jarEntries.hasMoreElements()) {
                JarEntry jarEntry = jarEntries.nextElement();
                if (jarEntry.isDirectory()) {
                    continue;
                }
                String jarEntryName = jarEntry.getName();
                // The inherited name check picks rule files; common-config and template entries
                // are expected to fail it.
                if (this.checkFilePrefixAndSuffix(jarEntryName)) {
                    // 读取Jar文件中读取规则文件
                    LOG.debug("[WSF-ParamValidate] Begin parse validate-rule: {}.", jarEntryName);
                    URL url = Resources.getResourceURL(jarEntryName);
                    document = wsfReader.read(url);
                    // Adds this file's validators to the inherited maps that loadConfigFile reset.
                    this.addParamValidators(document.getRootElement());
                    LOG.debug("[WSF-ParamValidate] End parse validate-rule: {}.", jarEntryName);
                }
            }
        } catch (DocumentException | IOException ex) {
            throw new ValidateException("Can't find or parse the validate-rule file in jar.", ex);
        }
    }

    /**
     * 读取指定的Jar文件URL。
     *
     * @param jarURL jar文件URL
     * @return 已经读取的JarFile文件
     * @throws ValidateException URL连接异常或文件读取异常
     */
    private JarFile readJarFromUrl(URL jarURL) throws ValidateException {
        try {
            // openConnection only builds the connection; the jar itself is opened by getJarFile
            // below.
            URLConnection connect = jarURL.openConnection();
            // A URL that is not a jar URL, for example a plain "file:" URL, yields another
            // connection type and is rejected here.
            if (!(connect instanceof JarURLConnection)) {
                throw new ValidateException("The Jar URL isn't correct.");
            }
            return ((JarURLConnection) connect).getJarFile();
        } catch (IOException e) {
            // Wraps I/O errors from opening the connection or the jar so callers only handle
            // ValidateException.
            throw new ValidateException(e);
        }
    }
}
