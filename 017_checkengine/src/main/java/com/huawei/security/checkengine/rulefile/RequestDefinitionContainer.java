/*
 * Turns loaded rule files into request definitions. parseDefinitions asks the loader for every
 * RuleFile and parses each in turn. checkRuleFile reads enabled and description, builds a
 * BadRequestDefinition and registers it in definitionMap under the file's base name. Every
 * property is then matched against the known keys and stored on that definition as a compiled
 * regex, a prefilter dictionary, a number or a flag. A bad regex or number stops parsing with
 * RuleDefinitionIllegalException, and files already parsed stay in the map.
 */
package com.huawei.security.checkengine.rulefile;

import com.huawei.security.checkengine.bean.BadRequestDefinition;
import com.huawei.security.checkengine.bean.BaseDefinitionClass;
import com.huawei.security.checkengine.bean.RequestDefinition;
import com.huawei.security.checkengine.bean.WordDictionaryClass;
import com.huawei.security.checkengine.exception.RuleDefinitionIllegalException;
import com.huawei.security.checkengine.exception.RuleLoadingException;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 缺省的请求规则定义容器。
 *
 */
public class RequestDefinitionContainer extends BaseDefinitionContainer {
    private static final Logger LOG = LoggerFactory.getLogger(RequestDefinitionContainer.class);

    // 请求规则定义属性
    protected static final String KEY_PARAM_NAME_ANY = "requestParam";
    /**
     * Prefilter values are passed to WordDictionaryClass.createInstance instead of being compiled
     * as regexes.
     */
    protected static final String KEY_PARAM_NAME_ANY_PREFILTER = "requestParam@prefilter";
    protected static final String KEY_QUERY_STRING_PREFILTER = "queryString@prefilter";
    protected static final String KEY_HEADER_NAME_ANY_PREFILTER = "header@prefilter";
    protected static final String KEY_COOKIE_NAME_ANY_PREFILTER = "cookie@prefilter";
    protected static final String KEY_SERVLET_PATH_PREFILTER = "servletPath@prefilter";
    protected static final String KEY_SERVLET_PATH = "servletPath";
    protected static final String KEY_COOKIE_NAME_ANY = "cookie";
    protected static final String KEY_HEADER_NAME_ANY = "header";
    protected static final String KEY_QUERY_STRING = "queryString";
    /**
     * Zip content limits: the length and depth values must be positive ints, and the two name
     * values are compiled as regexes.
     */
    public static final String KEY_ZIPCONTENT_FILENAME_MAX_LEN = "zippedFilenameMaxLen";
    public static final String KEY_ZIPCONTENT_PATH_MAX_LEN = "zippedPathMaxLen";
    public static final String KEY_ZIPCONTENT_PATH_MAX_DEPTH = "zippedPathMaxDepth";
    public static final String KEY_ZIPCONTENT_VALID_FILENAME = "zippedValidFileName";
    public static final String KEY_ZIPCONTENT_VALID_FOLDER_NAME = "zippedValidFolderName";
    /**
     * Zip bomb thresholds: the total size must be a positive long no larger than the cap in
     * parseZipBombThreshold, and the file count must be a positive int.
     */
    public static final String KEY_ZIPBOMB_THRESHOLD_TOTAL_SIZE = "zipBombThresholdTotalSize";
    public static final String KEY_ZIPBOMB_THRESHOLD_FILE_COUNT = "zipBombThresholdFileCount";

    /**
     * This is a prefix, not a full key: every property whose name starts with it becomes a
     * supplemental regex.
     */
    protected static final String SUPPLEMENTAL_CHECK_RULES = "supplementalRules";
    protected static final String PERMISSION_DTD = "permissionDTD";

    /**
     * 构造方法。
     *
     * @param ruleFileLoader
     *            非空，本容器的规则定义加载器
     */
    public RequestDefinitionContainer(RuleFileLoader ruleFileLoader) {
        super(ruleFileLoader);
    }

    /**
     * "5" gives 5, "0" and "-2" throw here, and text that is not a number, or a null argument,
     * throws from Integer.parseInt.
     */
    public static int parsePositiveInt(String stringValue) throws NumberFormatException {
        int value = Integer.parseInt(stringValue);
        if (value <= 0) {
            throw new NumberFormatException("Input is not an positive int.");
        }
        return value;
    }

    /**
     * Unlike parsePositiveInt, this accepts zero and refuses only negatives.
     */
    public static int parseUnsignedInt(String stringValue) throws NumberFormatException {
        int value = Integer.parseInt(stringValue);
        if (value < 0) {
            throw new NumberFormatException("Input is not an unsigned int.");
        }
        return value;
    }

    /**
     * Long counterpart of parseUnsignedInt: zero passes and negatives throw.
     */
    public static long parseUnsignedLong(String stringValue) throws NumberFormatException {
        long value = Long.parseLong(stringValue);
        if (value < 0) {
            throw new NumberFormatException("input is not an unsigned int.");
        }
        return value;
    }

    /**
     * Long counterpart of parsePositiveInt: zero and negatives throw.
     */
    public static long parsePositiveLong(String stringValue) throws NumberFormatException {
        long value = Long.parseLong(stringValue);
        if (value <= 0) {
            throw new NumberFormatException("input is not an unsigned int.");
        }
        return value;
    }

    /**
     * Files are parsed in the order the loader returns them, and the first illegal file ends the
     * loop, so later files are never registered.
     */
    @Override
    public final void parseDefinitions() throws RuleLoadingException {
        // 规则文件读取
        RuleFile[] ruleFiles = ruleFileLoader.loadRuleFiles();
        LOG.info("[WSF-CheckEngine] Begin parse rule files.");
        for (RuleFile ruleFile : ruleFiles) {
            parseruleFile(ruleFile);
        }
        LOG.info("[WSF-CheckEngine] End parse rule files.");
    }

    private void parseruleFile(RuleFile ruleFile) throws RuleDefinitionIllegalException {
        // 解析单个规则文件，配置不合法时直接抛出异常
        String propertyName = null;
        String property = null;
        try {
            // 检查规则文件头，并创建RequestDefinition
            RequestDefinition requestDefinition = checkRuleFile(ruleFile);
            // 初始化补充规则
            Map<String, Pattern> supplementalRulesMap = new HashMap<>(16);
            requestDefinition.setSupplementalRulesMap(supplementalRulesMap);
            Properties properties = ruleFile.getProperties();
            // stringPropertyNames has no defined order, so each key is handled on its own and no
            // branch relies on another key being seen first.
            Set<String> propertyNames = properties.stringPropertyNames();
            // 解析规则文件中各项配置的内容，如果出错则会抛PatternSyntaxException或NumberFormatException
            for (String name : propertyNames) {
                propertyName = name;
                property = properties.getProperty(propertyName);
                // Exact keys are tested first; after that, each helper returns true only when it
                // consumed the key. enabled and description, already read by checkRuleFile, fall
                // through to the debug branch.
                if (KEY_SERVLET_PATH.equals(propertyName)) {
                    requestDefinition.setServletPathPattern(Pattern.compile(property));
                } else if (KEY_COOKIE_NAME_ANY.equals(propertyName)) {
                    requestDefinition.setCookieValuePattern(Pattern.compile(property));
                } else if (KEY_QUERY_STRING.equals(propertyName)) {
                    requestDefinition.setQueryStringPattern(Pattern.compile(property));
                } else if (KEY_PARAM_NAME_ANY.equals(propertyName)) {
                    requestDefinition.setRequestParamValuePattern(Pattern.compile(property));
                } else if (KEY_HEADER_NAME_ANY.equals(propertyName)) {
                    requestDefinition.setHeaderValuePattern(Pattern.compile(property));
                } else if (parsePrefilter(propertyName, property, requestDefinition)) {
                    continue;
                } else if (parseZipBombThreshold(propertyName, property, requestDefinition, ruleFile)) {
                    continue;
                } else if (parseZipContent(propertyName, property, requestDefinition)) {
                    continue;
                } else if (PERMISSION_DTD.equals(propertyName)) {
                    // Boolean.parseBoolean gives true only for "true" in any case; any other text
                    // turns the DTD permission off.
                    requestDefinition.setPermissionDTD(Boolean.parseBoolean(property.trim()));
                } else if (propertyName.startsWith(SUPPLEMENTAL_CHECK_RULES)) {
                    // Each pattern is kept under its full property name, so
                    // "supplementalRules.sql" and "supplementalRules.xss" become two separate
                    // patterns.
                    supplementalRulesMap.put(propertyName, Pattern.compile(property));
                } else {
                    LOG.debug("[WSF-CheckEngine] Unknown property name, property name is {} in the rule file: {}.",
                            propertyName, ruleFile.getName());
                }
            }
        } catch (PatternSyntaxException e) {
            LOG.error("[WSF-CheckEngine] Invalid regex syntax {} in rule file: {}.", property, ruleFile);
            throw new RuleDefinitionIllegalException("Invalid regex syntax in rule file.", e);
        } catch (NumberFormatException e) {
            LOG.error("[WSF-CheckEngine] The property {} is configured wrong value {} in rule file: {}.",
                    propertyName, property, ruleFile);
            throw new RuleDefinitionIllegalException("Property (" + propertyName + ") config error in rule file: "
                    + ruleFile, e);
        }
    }

    /**
     * Returns true when the key is one of the five prefilter keys and has been stored, so the
     * caller skips its remaining tests.
     */
    private boolean parsePrefilter(String propertyName, String property, RequestDefinition requestDefinition) {
        if (KEY_SERVLET_PATH_PREFILTER.equals(propertyName)) {
            requestDefinition.setServletPathPrefilter(WordDictionaryClass.createInstance(property));
            return true;
        } else if (KEY_QUERY_STRING_PREFILTER.equals(propertyName)) {
            requestDefinition.setQueryStringPrefilter(WordDictionaryClass.createInstance(property));
            return true;
        } else if (KEY_HEADER_NAME_ANY_PREFILTER.equals(propertyName)) {
            requestDefinition.setHeaderValuePrefilter(WordDictionaryClass.createInstance(property));
            return true;
        } else if (KEY_COOKIE_NAME_ANY_PREFILTER.equals(propertyName)) {
            requestDefinition.setCookieValuePrefilter(WordDictionaryClass.createInstance(property));
            return true;
        } else if (KEY_PARAM_NAME_ANY_PREFILTER.equals(propertyName)) {
            requestDefinition.setRequestParamValuePrefilter(WordDictionaryClass.createInstance(property));
            return true;
        }
        return false;
    }

    private boolean parseZipBombThreshold(String propertyName, String property,
                                          RequestDefinition requestDefinition, RuleFile ruleFile)
        throws RuleDefinitionIllegalException {
        // The value must pass parsePositiveLong and then the upper cap: "0" fails as not positive
        // and "8796093022208" fails the cap, and both cases end as RuleDefinitionIllegalException.
        if (KEY_ZIPBOMB_THRESHOLD_TOTAL_SIZE.equals(propertyName)) {
            requestDefinition.setZipBombThresholdTotalSize(parsePositiveLong(property));
            if (requestDefinition.getZipBombThresholdTotalSize() > 8796093022207L) {
                LOG.error("[WSF-CheckEngine] The property {} is configured wrong value {} in rule file: {}.",
                        propertyName, property, ruleFile);
                throw new RuleDefinitionIllegalException("Property (" + propertyName + ") config error "
                        + "in rule file: " + ruleFile);
            }
        } else if (KEY_ZIPBOMB_THRESHOLD_FILE_COUNT.equals(propertyName)) {
            requestDefinition.setZipBombThresholdFileCount(parsePositiveInt(property));
        } else {
            return false;
        }
        return true;
    }

    /**
     * Same contract as parsePrefilter: true means the zip content key was handled. Numbers must be
     * positive, and name values must compile as regexes.
     */
    private boolean parseZipContent(String propertyName, String property,
                                    RequestDefinition requestDefinition) {
        if (KEY_ZIPCONTENT_FILENAME_MAX_LEN.equals(propertyName)) {
            requestDefinition.setZippedFilenameMaxLen(parsePositiveInt(property));
        } else if (KEY_ZIPCONTENT_PATH_MAX_LEN.equals(propertyName)) {
            requestDefinition.setZippedPathMaxLen(parsePositiveInt(property));
        } else if (KEY_ZIPCONTENT_PATH_MAX_DEPTH.equals(propertyName)) {
            requestDefinition.setZippedPathMaxDepth(parsePositiveInt(property));
        } else if (KEY_ZIPCONTENT_VALID_FILENAME.equals(propertyName)) {
            requestDefinition.setZippedFileNamePattern(Pattern.compile(property));
        } else if (KEY_ZIPCONTENT_VALID_FOLDER_NAME.equals(propertyName)) {
            requestDefinition.setZippedFolderNamePattern(Pattern.compile(property));
        } else {
            return false;
        }
        return true;
    }

    /**
     * Returns the map field itself, so callers share the container's own entries.
     */
    public Map<String, BaseDefinitionClass> getDefinitionMap() {
        return definitionMap;
    }

    /**
     * 创建一个请求定义的对象。
     *
     * @param enabled
     *            {@code true} 该定义已启用; {@code false} 无效禁用
     * @param identification
     *            非空，该定义的标识，缺省情况其规则文件名将作为标识
     * @param description
     *            非空，该请求定义的描述
     * @return 请求定义对象
     */
    protected RequestDefinition createRequestDefinition(boolean enabled, String identification, String description) {
        // Builds a BadRequestDefinition with the given flag, identification and description.
        return new BadRequestDefinition(enabled, identification, description);
    }

    /**
     * 检查规则文件，以创建一个请求定义的对象。
     *
     * @param ruleFile
     *            规则文件
     * @return 请求定义的对象
     * @throws RuleDefinitionIllegalException
     *             当校验失败时
     */
    private RequestDefinition checkRuleFile(RuleFile ruleFile) throws RuleDefinitionIllegalException {
        // Registers one definition per file; the identification keeps the full entry name, while
        // the map key drops any directory part.
        Properties properties = ruleFile.getProperties();
        // 规则名称
        String fileName = ruleFile.getName();
        // 规则是否启用
        boolean enabled = "true".equalsIgnoreCase(properties.getProperty(KEY_ENABLED, "true").trim());
        // 规则描述
        String description = properties.getProperty(KEY_DESCRIPTION);
        // description is the only required key; without it the file is refused before anything is
        // registered.
        if (description == null) {
            throw new RuleDefinitionIllegalException("Description property (" + KEY_DESCRIPTION
                    + ") not found in rule file: " + ruleFile);
        }
        RequestDefinition requestDefinition = new BadRequestDefinition(enabled, fileName, description);
        // 排除文件路径，得到文件名称
        if (fileName.lastIndexOf('/') != -1) {
            fileName = fileName.substring(fileName.lastIndexOf('/') + 1);
        } else if (fileName.lastIndexOf('\\') != -1) {
            fileName = fileName.substring(fileName.lastIndexOf('\\') + 1);
        }
        // 把名称-RequestDefinition写入到map
        definitionMap.put(fileName, requestDefinition);
        return requestDefinition;
    }
}
