/*
 * Turns dom4j XML documents into the validator's in-memory configuration. parseCommonConfigXml
 * fills a CommonConfigsBean and a RootParamValidatorsBean from the common file and stores both
 * back in FileCache. parseParamTemplate registers named parameter templates in FileCache.
 * addParamValidators turns each param_validator node into a ValidateRuleBean keyed by a
 * RequestSpecificMappingInfo, and it reads templates, common validators and flags that those
 * earlier steps put in place. A subclass supplies loadConfigFile and must create validateParamMap
 * and validateRuleSizeMap before rules are added, because this class only reads and fills them.
 */
package com.huawei.security.validator.config;

import com.huawei.security.validator.bean.BasicParamConfigBean;
import com.huawei.security.validator.bean.CommonConfigsBean;
import com.huawei.security.validator.bean.ParameterConfigBean;
import com.huawei.security.validator.bean.ParameterConfigSet;
import com.huawei.security.validator.bean.RootParamValidatorsBean;
import com.huawei.security.validator.bean.ValidateRuleBean;
import com.huawei.security.validator.bean.ValidatorBean;
import com.huawei.security.validator.exception.ValidateException;
import com.huawei.security.validator.log.WSFValidatorLog;
import com.huawei.security.validator.requestmapping.RequestMappingInfo;
import com.huawei.security.validator.requestmapping.RequestSpecificMappingInfo;
import com.huawei.security.validator.util.EmptyUtils;
import com.huawei.security.validator.util.RegExpExecutor;
import com.huawei.security.validator.util.ValidateConstant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.Element;
import org.slf4j.Logger;

/**
 * Parsing is driven by a subclass that reads files into dom4j Elements and calls the
 * package-private methods. The common configuration and the templates should be loaded before any
 * rule file that refers to public validators or templates; otherwise those lookups throw
 * ValidateException.
 */
public abstract class AbstractRuleFileLoad {
    /**
     * 默认命名空间
     */
    private static final String DEFAULT_PARAM_CONFIG_SET_NAME = "";

    /**
     * 公共校验器Map的初始大小
     */
    private static final int COMMON_VALIDATORS_MAP_SIZE = 32;

    /**
     * 校验器对象属性的Map的初始大小
     */
    private static final int VALIDATOR_ATTRIBUTE_MAP_SIZE = 8;

    /**
     * Json嵌套层级最大层级
     */
    private static final int MAX_JSON_NESTING_LEVEL = 10;

    /**
     * 状态码最小值
     */
    private static final int MIN_STATE_CODE = 100;

    /**
     * 状态码最大值
     */
    private static final int MAX_STATE_CODE = 600;

    /**
     * 日志工具
     */
    private static final Logger LOG = WSFValidatorLog.getLogger();

    /**
     * Configuration location held for subclasses through getPath and setPath; no parsing method
     * here reads it.
     */
    String path;

    /**
     * 校验规则列表
     */
    Map<RequestSpecificMappingInfo, ValidateRuleBean> validateParamMap;

    /**
     * Maps each rule URL to the plain dataPatterns configured for it. The two conversion patterns
     * are never recorded, so a URL that has only conversion rules maps to an empty set rather than
     * being absent.
     */
    Map<String, Set<String>> validateRuleSizeMap;

    /**
     * Read from FileCache once, when the loader is constructed. parseCommonConfigXml changes this
     * object and stores it back. Rule parsing later reads its check-user-config flag, its common
     * validators map and its default maxArraySize, so those values only apply to rules if they
     * were set on this object first.
     */
    private final CommonConfigsBean commonConfigBean = FileCache.getInstance().getCommonConfigsBean();

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * 功能描述
     * 加载校验规则配置文件
     *
     * @throws ValidateException
     */
    public abstract void loadConfigFile() throws ValidateException;

    /**
     * 功能描述
     * 获取校验规则列表
     *
     * @return [参数说明] 校验规则的Map
     */
    public Map<RequestSpecificMappingInfo, ValidateRuleBean> getValidateMap() {
        // Returns the field itself, not a copy, so callers see and can change the loader's own
        // map.
        return validateParamMap;
    }

    /**
     * Returns the live map, which addParamValidators keeps extending as more rule files are
     * parsed.
     */
    public Map<String, Set<String>> getValidateRuleSizeMap() {
        return validateRuleSizeMap;
    }

    /**
     *  XML文件前缀必需是validate-rule并且后缀名必需为.xml
     *
     *  return  返回是否是校验规则配置文件
     */
    boolean checkFilePrefixAndSuffix(String filePath) {
        // Only the last path segment is tested, and case matters: "conf/validate-rule-order.xml"
        // passes, while "conf/Validate-Rule.XML" and "conf/validate-rule.xml.bak" do not.
        String fileName = getFileName(filePath);
        return fileName.startsWith("validate-rule") && fileName.endsWith(".xml");
    }

    /**
     *  XML文件前缀必须是validate-template并且后缀名必需为.xml
     *
     *  return  返回是否是模板配置文件
     */
    boolean checkTemplatePrefixAndSuffix(String filePath) {
        // Same test as for rule files but with the template prefix. Because "validate-rule" and
        // "validate-template" share no common start, a file name can pass at most one of the two
        // checks.
        String fileName = getFileName(filePath);
        return fileName.startsWith("validate-template") && fileName.endsWith(".xml");
    }

    /**
     * A forward slash takes priority over a backslash. A path with neither separator is the file name
     * itself.
     */
    private String getFileName(String filePath) {
        String fileName = filePath;
        // Example: "cfg\\sub/validate-rule.xml" yields "validate-rule.xml" through the '/' branch,
        // and "C:\\cfg\\validate-rule.xml" yields the same name through the '\\' branch.
        if (filePath.lastIndexOf('/') != -1) {
            fileName = filePath.substring(filePath.lastIndexOf('/') + 1);
            return fileName;
        }

        if (filePath.lastIndexOf('\\') != -1) {
            fileName = filePath.substring(filePath.lastIndexOf('\\') + 1);
        }

        return fileName;
    }

    /**
     * 功能描述
     * 解析param_validator标签，初始化ValidateBean对象的方法
     *
     * @param validateNote - [参数说明] 单个的param_validator节点对象
     * @return ValidateBean [返回类型说明] 用户初始化好的ValidateBean对象
     * @throws ValidateException
     */
    private ValidateRuleBean initValidateBean(Element validateNote) throws ValidateException {
        // Reads the rule-level attributes of one param_validator node. The normalized dataPattern
        // is validated here, so a rule with a bad pattern fails before any of its parameters are
        // parsed.
        ValidateRuleBean validateBean = new ValidateRuleBean();

        // 为每个validateBean单独设置url属性
        String url = validateNote.attributeValue("url").trim();
        // The url attribute is required here, since it is trimmed before any check.
        LOG.info("[WSF-ParamValidate] Begin load config from: {}.", url);
        // Only one trailing slash is removed: " /api/user/ " becomes "/api/user", but "/api//"
        // becomes "/api/". The stored URL is also the mapping pattern and the key of
        // validateRuleSizeMap, so "/a" and "/a/" name the same rule target.
        if (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        validateBean.setUrl(url);

        // 为每个validateBean单独设置failpath属性
        validateBean.setFailPath(validateNote.attributeValue("failpath"));

        validateBean.setAllParameterCheck(validateNote.attributeValue("allParameterCheck"));

        validateBean.setErrorHandler(validateNote.attributeValue("errorHandler"));

        String dataPattern = validateNote.attributeValue("dataPattern");
        // Matching ignores case and the stored value is lower case, so "JSON" becomes "json". A
        // missing attribute makes every equalsIgnoreCase call return false and falls through to
        // the error branch.
        if ("json".equalsIgnoreCase(dataPattern)) {
            dataPattern = "json";
        } else if ("xml".equalsIgnoreCase(dataPattern)) {
            dataPattern = "xml";
        } else if ("form".equalsIgnoreCase(dataPattern)) {
            dataPattern = "form";
        } else if ("xml_conversion_form".equalsIgnoreCase(dataPattern)) {
            // A conversion pattern keeps its full name as the rule's dataPattern for mapping, and
            // it records the underlying body format ("xml" or "json") separately through
            // setConversionDataPattern.
            dataPattern = "xml_conversion_form";
            validateBean.setConversionDataPattern("xml");
        } else if ("json_conversion_form".equalsIgnoreCase(dataPattern)) {
            dataPattern = "json_conversion_form";
            validateBean.setConversionDataPattern("json");
        } else {
            // The log repeats the raw url attribute, not the trimmed one, so the message matches
            // what is written in the file.
            LOG.error(
                "[WSF-ParamValidate] The param_validator node, url config:{}, dataPattern config is {}.",
                validateNote.attributeValue("url"),
                dataPattern);
            throw new ValidateException("The param_validator dataPattern config error.");
        }

        validateBean.setDataPattern(dataPattern);

        validateBean.setValidatorSetHandler(validateNote.attributeValue("validatorSetHandler"));

        return validateBean;
    }

    /**
     * 功能描述
     * 对param_validator节点进行解析实例化的方法
     *
     * @param rootParam - [参数说明] 配置文件根节点对象
     * @throws ValidateException
     */
    void addParamValidators(Element rootParam) throws ValidateException {
        // 获取配置文件中列表
        Iterator<Element> validateListNodes = rootParam.elementIterator("param_validator");

        // 遍历param_validator节点列表，生成ValidateBean对象
        while (validateListNodes.hasNext()) {
            // Every param_validator child of the root becomes one rule. Rules from all files
            // parsed by this loader collect in the same two maps.
            Element validateNode = validateListNodes.next();

            // 为ValidateBean设置method信息，校验method为空的情况
            String method = validateNode.attributeValue("method");
            // The method attribute is required. It is later split on '|', so "GET|POST" maps the
            // rule to two request methods.
            if (EmptyUtils.isEmpty(method)) {
                throw new ValidateException("The configuration validate rule method is null.");
            }

            // Rule-level attributes are read only after the method check, so a rule missing its
            // method fails before its url or dataPattern is examined.
            ValidateRuleBean validateBean = initValidateBean(validateNode);
            String dataPattern = validateBean.getDataPattern();

            // 获取公共的validator信息
            String publicValidatorRef = validateNode.attributeValue("publicvalidator");
            // Public validators are resolved once per rule and passed to every parameter set,
            // where each parameter gets them appended after its own validators.
            List<ValidatorBean> publicValidatorList = getPublicValidators(publicValidatorRef);

            // 新建默认命名空间对象
            ParameterConfigSet paramConfigSet = new ParameterConfigSet(DEFAULT_PARAM_CONFIG_SET_NAME);
            // The parameters placed directly under param_validator form the default, unnamed set.
            // This set is parsed with the same checks as named sets, including the form and
            // query-string check.
            parseParamValidatorSet(publicValidatorList, validateNode, validateBean, paramConfigSet, dataPattern);

            // 解析子节点parameter_validator_set
            Iterator<Element> paramSetList = validateNode.elementIterator("parameter_validator_set");

            // With no named sets, the default set is registered under a null name. When named sets
            // exist, the default set is not registered itself; it is only reachable as the parent
            // given to each child set.
            if (!paramSetList.hasNext()) {
                LOG.debug("[WSF-ParamValidate] No parameter_validator_set config.");
                validateBean.addParameterSet(null, paramConfigSet);
            } else {
                while (paramSetList.hasNext()) {
                    Element paramSetNode = paramSetList.next();
                    // The name attribute is used as is, without trimming, both to build the set
                    // and as the key for the duplicate check.
                    String paramSetNodeName = paramSetNode.attributeValue("name");
                    // 创建一个新的子命名空间对象
                    ParameterConfigSet childParamConfigSet = new ParameterConfigSet(paramSetNodeName, paramConfigSet);
                    parseParamValidatorSet(
                        publicValidatorList,
                        paramSetNode,
                        validateBean,
                        childParamConfigSet,
                        dataPattern);

                    // This check runs after the child set has been parsed, so errors inside the
                    // set are reported first. Duplicate set names are rejected only while
                    // check-user-config is enabled; otherwise the later set is passed to
                    // addParameterSet under the same name.
                    if (validateBean.hasParameterSet(paramSetNodeName) && commonConfigBean.isCheckUserConfig()) {
                        throw new ValidateException(
                            "URL: " + validateBean.getUrl() + " configured parameterSet with the same name: "
                                + paramSetNodeName);
                    }
                    validateBean.addParameterSet(paramSetNodeName, childParamConfigSet);
                }
            }
            // The mapping carries one URL pattern, the split methods and the dataPattern. The
            // overlap check must run before the put, otherwise the new key would be found in the
            // map and collide with itself.
            String[] urlPattern = {validateBean.getUrl()};
            RequestSpecificMappingInfo mappingInfo = new RequestSpecificMappingInfo(urlPattern,
                method.split("\\|"), dataPattern);
            // 同URL、同dataPattern的规则不能有重叠的请求方法
            checkUrlAndMethod(mappingInfo);
            validateParamMap.put(mappingInfo, validateBean);
            // Plain patterns accumulate per URL. For example, a json rule and then an xml rule for
            // "/api/user" give {"json", "xml"}, while a json_conversion_form rule adds nothing to
            // the set.
            if (validateRuleSizeMap.containsKey(validateBean.getUrl())) {
                if (!isSpecialDataPattern(dataPattern)) {
                    validateRuleSizeMap.get(validateBean.getUrl()).add(dataPattern);
                }
            } else {
                Set<String> dataPatterns = new HashSet<>();
                if (!isSpecialDataPattern(dataPattern)) {
                    dataPatterns.add(dataPattern);
                }
                validateRuleSizeMap.put(validateBean.getUrl(), dataPatterns);
            }
        }
    }

    /**
     * Matches only the two conversion patterns. initValidateBean has already stored them in lower
     * case, so ignoring case here changes nothing for values from that path.
     */
    private boolean isSpecialDataPattern(String dataPattern) {
        return "json_conversion_form".equalsIgnoreCase(dataPattern)
            || "xml_conversion_form".equalsIgnoreCase(dataPattern);
    }

    /**
     * 功能描述
     * 对parameter_validator_set节点进行解析实例化的方法
     *
     * @param validateNode - [参数说明] parameter_validator_set节点对象
     * @param validateBean - [参数说明] 校验规则对象
     * @param paramConfigSet - 参数命名空间对象
     * @throws ValidateException
     */
    private void parseParamValidatorSet(List<ValidatorBean> publicValidatorList,
        Element validateNode, ValidateRuleBean validateBean, ParameterConfigSet paramConfigSet, String dataPattern)
        throws ValidateException {
        // 获取配置文件中parameter节点列表
        List<Element> paramList = getParamList(validateNode);
        // Explicit and template parameters fill the set's lists first. Wildcard parameters follow
        // and are checked for duplicates only against other wildcard parameters.
        parseParamNodes(paramList, publicValidatorList, paramConfigSet, validateBean);
        loadWildCardElement(validateNode, paramConfigSet, publicValidatorList, validateBean);
        // Uses the rule's dataPattern, not any parameter-level one, so a form rule with a
        // source="qs" parameter in this set fails. Conversion patterns are not "form" and are not
        // affected.
        checkQueryString(dataPattern, paramConfigSet.getQueryStringParamList());
    }

    /**
     * 功能描述
     * 获取配置文件中的parameter列表，包含模板配置的子节点
     *
     * @param paramValidator - [参数说明] parameter_validator_set节点对象
     * @return List<Element> [返回类型说明] parameter节点列表
     * @throws ValidateException
     */
    private List<Element> getParamList(Element paramValidator) throws ValidateException {
        // Result order: the set's own parameter elements first, then each template's parameters in
        // the order the template references appear.
        List<Element> parameterTemplate = paramValidator.elements("parameter_template");
        List<Element> parameterList = paramValidator.elements("parameter");

        // Without template references, the list of parameter elements from dom4j is returned
        // directly, with no copy.
        if (EmptyUtils.isEmpty(parameterTemplate)) {
            return parameterList;
        }

        List<Element> resultList = new ArrayList<>(10);
        if (!EmptyUtils.isEmpty(parameterList)) {
            resultList.addAll(parameterList);
        }

        for (Element templateObj : parameterTemplate) {
            String templateName = templateObj.attributeValue("name");
            if (EmptyUtils.isEmpty(templateName)) {
                throw new ValidateException("The template name cannot be empty.");
            }

            // Templates must already have been registered by parseParamTemplate. An unknown name
            // and a template with an empty list both stop loading.
            List<Element> templateParamList = FileCache.getInstance().getParameterListByName(templateName);
            if (EmptyUtils.isEmpty(templateParamList)) {
                LOG.error("[WSF-ParamValidate] Have not found the template:{}", templateName);
                throw new ValidateException("Have not found the template");
            }

            // With a prefix, each template parameter is cloned and renamed so the cached template
            // is left unchanged. For example, prefix "user." and parameter "id" give a clone named
            // "user.id". Without a prefix, the cached elements themselves are added to the result.
            String namePrefix = templateObj.attributeValue("parameterNamePrefix");
            if (EmptyUtils.hasText(namePrefix)) {
                for (Element paramEle : templateParamList) {
                    String name = paramEle.attributeValue("name");
                    Element eleTmp = null;
                    if (paramEle.clone() instanceof Element) {
                        eleTmp = (Element) paramEle.clone();
                        eleTmp.addAttribute("name", namePrefix + name);
                        resultList.add(eleTmp);
                    } else {
                        throw new ValidateException("Can't add template parameter.");
                    }
                }
            } else {
                resultList.addAll(templateParamList);
            }
        }

        return resultList;
    }

    /**
     * 功能描述
     * 针对parameter_validator_set节点中配置的parameter节点和parameter_template节点列表进行解析实例化
     *
     * @param paramList - [参数说明] parameter_validator_set节点中配置的参数列表
     * @param publicValidatorList - [参数说明] 所有parameter节点公共的校验器列表
     * @param paramConfigSet - [参数说明] 解析之获取到的参数命名空间对象
     * @param validateBean - [参数说明] 规则对象
     */
    private void parseParamNodes(List<Element> paramList,
        List<ValidatorBean> publicValidatorList, ParameterConfigSet paramConfigSet,
        ValidateRuleBean validateBean) throws ValidateException {
        // Each parameter lands in exactly one list: query string (source="qs"), URL path
        // ("{name}"), XML entity ("DOCTYPE-ENTITY-VALIDATE"), or the body list. All of them belong
        // to the set being parsed.
        List<BasicParamConfigBean> queryStringParamList = paramConfigSet.getQueryStringParamList();
        for (Element paramNode : paramList) {
            // The bean is built, with its validators and child parameters, before routing, so
            // configuration errors in a parameter show up even when its source is later rejected.
            ParameterConfigBean parameterObject = getParameterFromNodes(paramNode, publicValidatorList);
            // source为qs时参数来自queryString，配置其他非空值视为错误
            String dataSource = paramNode.attributeValue("source");
            // The source value is trimmed and compared without case, so " QS " counts as the query
            // string. Any other value with text is rejected, and a missing source means the
            // parameter is not a query-string parameter.
            if (dataSource != null && isEqualIgnoreCase(dataSource.trim(), "qs")) {
                // 当数据来源是queryString
                checkSameParameterName(queryStringParamList, parameterObject);
                queryStringParamList.add(parameterObject);
                continue;
            } else if (EmptyUtils.hasText(dataSource)) {
                LOG.error("[WSF-ParamValidate] DataSource config is error, the content is {}.", dataSource);
                throw new ValidateException("DataSource config is error");
            }

            // The body-list duplicate check runs before the name is routed. A URL-path or entity
            // parameter therefore also may not share a name with a body parameter added earlier in
            // the same set.
            List<BasicParamConfigBean> noteParamList = paramConfigSet.getNoteParamList();
            checkSameParameterName(noteParamList, parameterObject);
            String paramName = paramNode.attributeValue("name");
            // The raw, untrimmed attribute decides the route, while the bean holds the trimmed
            // name. Example: "{id}" is a path parameter with inner name "id".
            if (paramName.startsWith("{") && paramName.endsWith("}")) {
                // 使用{}的方式定义的URL路径参数，参数名不能包含保留字符
                LOG.debug("[WSF-ParamValidate] Add url path parameter, name is {}.", paramName);
                final String temName = paramName.substring(1, paramName.length() - 1);
                // The character class lists reserved URL characters such as '/', '?', '#', '.',
                // ';' and '*'. A true result is taken as the inner name containing one of them,
                // and loading stops.
                boolean validateResult = RegExpExecutor.validate(
                    "[%/\\\"\\.\\\\#\\?;:\\$\\+@&=\\|\\^\\[\\]~<>`'\\*,]", false, temName, true);
                if (validateResult) {
                    LOG.error("[WSF-ParamValidate] Config url path parameter name contain reserved characters. "
                        + "Please modify parameter name.");
                    throw new ValidateException("Config url path parameter name contain reserved characters."
                        + "Please modify parameter name.");
                }
                List<BasicParamConfigBean> urlPathParamList = paramConfigSet.getUrlPathParamList();
                checkSameParameterName(urlPathParamList, parameterObject);
                urlPathParamList.add(parameterObject);
            } else if ("DOCTYPE-ENTITY-VALIDATE".equals(paramName)) {
                // 当数据来源是xml实体校验
                paramConfigSet.getXmlEntityParamList().add(parameterObject);
            } else {
                // 当数据来源为其他xml或json时
                noteParamList.add(parameterObject);
                // A required body parameter marks the whole rule as needing a body check. Optional
                // ones leave the flag as it is, and the flag is never set back to false here.
                if (parameterObject.isRequired()) {
                    validateBean.setNeedCheckBody(true);
                }
            }
        }
    }

    /**
     * At most one wildcard child is allowed. Its parameters, which may come from templates, get
     * the common attributes and their own plus public validators. A parameter-level dataPattern,
     * child parameters and source routing are not read here.
     */
    private void loadWildCardElement(Element parentElement, ParameterConfigSet paramConfigSet,
                                     List<ValidatorBean> publicValidatorList, ValidateRuleBean validateBean)
        throws ValidateException {
        List<Element> wildcardElementList = parentElement.elements("wildcard");

        if (EmptyUtils.isEmpty(wildcardElementList)) {
            return;
        } else if (wildcardElementList.size() > 1) {
            throw new ValidateException("Wildcard node can't config multiple.");
        }

        LOG.info("[WSF-ParamValidate] Config wildcard node.");
        List<Element> parameterList = getParamList(wildcardElementList.get(0));
        List<BasicParamConfigBean> wildcardParameterList = paramConfigSet.getWildcardParamList();

        for (Element paramNode : parameterList) {
            ParameterConfigBean parameterObject = new ParameterConfigBean();
            parseCommonParam(paramNode, parameterObject);
            List<ValidatorBean> validatorList = loadValidators(paramNode);
            validatorList.addAll(publicValidatorList);
            parameterObject.setValidatorList(validatorList);
            checkSameParameterName(wildcardParameterList, parameterObject);
            wildcardParameterList.add(parameterObject);
            if (parameterObject.isRequired()) {
                validateBean.setNeedCheckBody(true);
            }
        }
    }

    /**
     * 功能描述
     * 解析parameter_validator_set下配置的parameter节点，生成ParameterConfigBean对象
     *
     * @param paramNode - [参数说明] 配置的paramter节点对象
     * @param publicValidatorList - [参数说明] 公共的校验器列表
     * @return ParameterConfigBean [返回类型说明] 配置的参数信息对应的参数对象
     * @throws ValidateException
     */
    private ParameterConfigBean getParameterFromNodes(Element paramNode, List<ValidatorBean> publicValidatorList)
        throws ValidateException {
        // Shared by every non-wildcard parameter. The common attributes are parsed first, so name,
        // required and errorMessage are already set when child parameters inherit from them.
        ParameterConfigBean parameterObject = new ParameterConfigBean();
        parseCommonParam(paramNode, parameterObject);

        // 本级参数dataPattern，优先级大于外层dataPattern
        String paramDataPattern = paramNode.attributeValue("dataPattern");
        // When a parameter-level dataPattern is present, the parameter's own validator children
        // are not loaded. For "json" or "xml" (any case), validators come only from
        // child_parameter nodes. For any other value with text, only the pattern is stored.
        if (EmptyUtils.hasText(paramDataPattern)) {
            String dataPattern = paramDataPattern.trim();
            parameterObject.setDataPattern(dataPattern);
            if ("json".equalsIgnoreCase(dataPattern) || "xml".equalsIgnoreCase(dataPattern)) {
                // 处理dataPattern为xml或json的
                processDataPattern(paramNode, publicValidatorList, parameterObject);
            }
        } else {
            // 当该parameter节点下没有配置dataPattern,配置校验器
            List<ValidatorBean> validatorList = loadValidators(paramNode);
            // Own validators come first and public ones are appended. loadValidators returns a new
            // list, so appending does not change the cached common lists.
            validatorList.addAll(publicValidatorList);
            parameterObject.setValidatorList(validatorList);
        }

        return parameterObject;
    }

    /**
     * Fills the attributes shared by normal and wildcard parameters. A missing name aborts
     * loading, and the name and errorKey are both trimmed.
     */
    private void parseCommonParam(Element paramNode, ParameterConfigBean parameterObject) throws ValidateException {
        // 校验参数name是否存在
        String name = paramNode.attributeValue("name");
        if (name == null) {
            LOG.error("[WSF-ParamValidate] Parameter name is not config.");
            throw new ValidateException("Parameter name is not config.");
        } else {
            parameterObject.setName(name.trim());
        }

        // 设置required属性
        String required = paramNode.attributeValue("required");
        // The parameter is required unless the value is "false" ignoring case and surrounding
        // space. Examples: "no" and "0" still mean required, and an absent attribute means
        // required.
        if (required != null && isEqualIgnoreCase("false", required.trim())) {
            parameterObject.setRequired(false);
        } else {
            parameterObject.setRequired(true);
        }

        // Without its own errorKey, a parameter reports errors under its trimmed name.
        String errorKey = paramNode.attributeValue("errorKey");
        if (EmptyUtils.hasText(errorKey)) {
            parameterObject.setErrorKey(errorKey.trim());
        } else {
            parameterObject.setErrorKey(name.trim());
        }

        String errorMessage = paramNode.attributeValue("errorMessage");
        if (EmptyUtils.hasText(errorMessage)) {
            parameterObject.setErrorMessage(errorMessage.trim());
        }

        ///< 解析maxArraySize配置
        addMaxArraySize(paramNode, parameterObject);

        String decode = paramNode.attributeValue("decode");
        if (EmptyUtils.hasText(decode)) {
            parameterObject.setDecode(decode.trim());
        }
    }

    /**
     * The first argument must not be null. Callers pass a literal first when the other value may
     * be missing, and at the source check they pass a trimmed value only after a null check.
     */
    private boolean isEqualIgnoreCase(String first, String another) {
        return first.equalsIgnoreCase(another);
    }

    /**
     * 功能描述
     * 处理属性dataPattern配置类型为json或者xml的参数，解析其中的"child_parameter"节点
     *
     * @param paramNode - [参数说明] parameter_validator_set下的节点parameter
     * @param publicValidatorList - [参数说明] 公共的validator对象列表
     * @param parameterObject - [参数说明] json或xml参数对象
     */
    private void processDataPattern(Element paramNode, List<ValidatorBean> publicValidatorList,
        ParameterConfigBean parameterObject) throws ValidateException {
        // Builds the nested parameters of a json or xml parameter. Children take defaults from the
        // parent: the parent's trimmed errorMessage, or "" when the parent has none, and the
        // parent's required flag when their own is empty.
        List<BasicParamConfigBean> childParamList = new ArrayList<>(10);
        List<BasicParamConfigBean> xmlEntityChildParamList = new ArrayList<>(10);
        List<Element> elementList = paramNode.elements("child_parameter");
        String errorMessage = paramNode.attributeValue("errorMessage");
        for (Element childParam : elementList) {
            BasicParamConfigBean childParamConfig = new BasicParamConfigBean();
            // 解析json对象类型的参数
            String childParamName = childParam.attributeValue("name");
            // The child name is trimmed for the bean. The raw name is the one compared with
            // "DOCTYPE-ENTITY-VALIDATE" further down.
            childParamConfig.setName(childParamName.trim());

            String childParamErrorKey = childParam.attributeValue("errorKey");
            if (EmptyUtils.hasText(childParamErrorKey)) {
                childParamConfig.setErrorKey(childParamErrorKey.trim());
            } else {
                childParamConfig.setErrorKey(childParamName.trim());
            }

            ///< 解析maxArraySize配置
            addMaxArraySize(childParam, childParamConfig);

            String childParamErrorMessage = childParam.attributeValue("errorMessage");
            if (EmptyUtils.hasText(childParamErrorMessage)) {
                // A child's own errorMessage is stored without trimming. Only the inherited parent
                // message is trimmed.
                childParamConfig.setErrorMessage(childParamErrorMessage);
            } else {
                childParamConfig.setErrorMessage(errorMessage == null ? "" : errorMessage.trim());
            }

            String childIsRequired = childParam.attributeValue("required");
            if (EmptyUtils.isEmpty(childIsRequired)) {
                // Example: under a parent with required="false", a child that sets no required
                // attribute is optional, while a child with required="true" is required.
                childParamConfig.setRequired(parameterObject.isRequired());
            } else {
                childParamConfig.setRequired(!isEqualIgnoreCase("false", childIsRequired.trim()));
            }

            // 获取非公共校验规则
            List<ValidatorBean> validatorList = loadValidators(childParam);

            // 添加公共校验规则
            validatorList.addAll(publicValidatorList);
            childParamConfig.setValidatorList(validatorList);
            // Duplicates are checked only against the ordinary children, so entity children are
            // never compared with each other.
            checkSameParameterName(childParamList, childParamConfig);
            if ("DOCTYPE-ENTITY-VALIDATE".equals(childParamName)) {
                // 当数据来源是xml实体校验
                xmlEntityChildParamList.add(childParamConfig);
            } else {
                childParamList.add(childParamConfig);
            }
        }
        // Both lists are always set, possibly empty, so a json or xml parameter with no
        // child_parameter nodes ends up with empty lists rather than nulls.
        parameterObject.setChildParamList(childParamList);
        parameterObject.setXmlEntityParamList(xmlEntityChildParamList);
    }

    /**
     * 功能描述
     * 判断是否含有相同的参数名
     *
     * @param noteParamList - [参数说明] 已有的参数列表
     * @param parameterObject - [参数说明] 当前参数对象
     * @throws ValidateException - [异常类型] validate异常
    */
    private void checkSameParameterName(List<BasicParamConfigBean> noteParamList, BasicParamConfigBean parameterObject)
        throws ValidateException {
        // A linear scan with case-sensitive exact matching: "id" and "ID" may both exist, but a
        // second "id" aborts loading. Each addition costs time proportional to the list length.
        for (BasicParamConfigBean paramConfig : noteParamList) {
            if (paramConfig.getName().equals(parameterObject.getName())) {
                String message = "Config parameter exist same name, please modify. Parameter name is "
                    + paramConfig.getName();
                LOG.error("[WSF-ParamValidate] {}.", message);
                throw new ValidateException(message);
            }
        }
    }

    /**
     * 功能描述
     * 解析公共配置文件的方法
     *
     * @param document - [参数说明] 配置document对象
     */
    void parseCommonConfigXml(Document document, String validatorRuleFilePath) {
        // Order matters. URL-check settings come first. The validators map is built whole and
        // replaces any earlier map, and for a repeated alias the later one wins. Include files are
        // merged before the root bean is stored. The remaining flags are applied to the same
        // common bean, which is then stored.
        LOG.info("[WSF-ParamValidate] Begin parse validate-common-conf.xml file.");
        Element rootParam = document.getRootElement();
        RootParamValidatorsBean rootParamBean = FileCache.getInstance().getRootParamBean();

        addUrlCheckNote(rootParam, rootParamBean);

        // 获取公共校验器列，加入到map中
        Iterator<Element> validatorsList = rootParam.elementIterator("validators");
        Map<String, List<ValidatorBean>> commonValidatorsMap = new HashMap<>(COMMON_VALIDATORS_MAP_SIZE);
        while (validatorsList.hasNext()) {
            Element validators = validatorsList.next();
            String alias = validators.attributeValue("alias");
            List<ValidatorBean> validatorList = loadValidators(validators);
            commonValidatorsMap.put(alias, validatorList);
        }
        commonConfigBean.setCommonValidatorsMap(commonValidatorsMap);

        try {
            // Problems with excluded-parameter settings are only logged, so the rest of the common
            // configuration is still loaded.
            FileUtil.addExcludedParameterCheckNote(rootParam, commonConfigBean);
        } catch (ValidateException e) {
            LOG.error("[WSF-ParamValidate] Parse validate-common-conf.xml occur exception. {}", e.getMessage());
        }

        Element serverNameOnElement = rootParam.element("ignore-appname");
        // When ignore-appname is present, disabled="true" (any case) sets the flag to true and
        // every other value sets it to false. When the element is absent, the flag is left as it
        // was.
        if (serverNameOnElement != null) {
            String value = serverNameOnElement.attributeValue("disabled");
            commonConfigBean.setAddAppName("true".equalsIgnoreCase(value));
        }

        addIncludeFileConfig(rootParam, validatorRuleFilePath, rootParamBean);

        FileCache.getInstance().setRootParamBean(rootParamBean);

        // 添加xml实体的配置
        addXmlEntitySetValue(rootParam);

        // 添加Json嵌套层级的配置信息
        addJsonNestingLevelConfig(rootParam);

        // 添加输入流最大大小配置
        addInputStreamMaxSizeConfig(rootParam);

        addInterceptOnFailedConfig(rootParam);

        addCheckUrlAndMethod(rootParam);

        addAllowEmptyValue(rootParam);

        addParseEmptyMapArrayValue(rootParam);

        addLimitArraySizeConfig(rootParam);

        addI18nConfig(rootParam);

        addJsonParserType(rootParam);

        FileCache.getInstance().setCommonConfigsBean(commonConfigBean);
        LOG.info("[WSF-ParamValidate] End parse validate-common-conf.xml file.");
    }

    /**
     * 功能描述
     * 解析配置的json的嵌套层级
     *
     * @param rootParam - [参数说明] [参数说明] 配置文件根节点对象
    */
    private void addJsonNestingLevelConfig(Element rootParam) {
        // Values in 1..10 are stored as given; for example 7 stays 7. Values above 10 are capped,
        // so 15 becomes 10. Zero and negative numbers, text and an absent element leave the
        // current setting unchanged and only log.
        String value = getAttributeValue(rootParam, "nesting-level", "maxlevel");
        int valueInt;
        try {
            // When the element is missing, getAttributeValue returns "", and parseInt fails on it,
            // so the not-configured case goes through the exception branch with the info log.
            valueInt = Integer.parseInt(value);
            if (valueInt <= 0) {
                LOG.error("[WSF-ParamValidate] Json nesting level config error. The default value is 5.");
                return;
            } else if (valueInt > MAX_JSON_NESTING_LEVEL) {
                LOG.error("[WSF-ParamValidate] Json nesting level can't larger than 10 levels. Set the value is 10.");
                commonConfigBean.setJsonKeyMaxNesting(MAX_JSON_NESTING_LEVEL);
            } else {
                commonConfigBean.setJsonKeyMaxNesting(valueInt);
            }
        } catch (NumberFormatException ex) {
            if (EmptyUtils.hasText(value)) {
                LOG.error("[WSF-ParamValidate] Json nesting level config error. The default value is 5.");
            } else {
                LOG.info("[WSF-ParamValidate] Json nesting level not config. The default value is 5.");
            }
        }
    }

    private void addInputStreamMaxSizeConfig(Element rootParam) {
        // Zero is accepted as a size; only negative or non-numeric values are ignored. The value
        // is parsed as a long, so numbers above the int range are allowed.
        String value = getAttributeValue(rootParam, "inputstream", "maxsize");
        try {
            long longValue = Long.parseLong(value);
            if (longValue >= 0) {
                commonConfigBean.setInputStreamMaxSize(longValue);
            } else {
                LOG.error("[WSF-ParamValidate] Config inputStream maxsize is not correct, The default is 102400 byte.");
            }
        } catch (NumberFormatException ex) {
            if (EmptyUtils.hasText(value)) {
                LOG.error("[WSF-ParamValidate] Config inputStream maxsize is not correct, The default is 102400 byte.");
            } else {
                LOG.info("[WSF-ParamValidate] The inputStream maxsize not config, The default is 102400 byte.");
            }
        }
    }

    /**
     * 功能描述
     * 添加设置是否抛出异常的配置
     *
     * @param rootParam - [参数说明] [参数说明] 配置文件根节点对象
    */
    private void addInterceptOnFailedConfig(Element rootParam) {
        // Only an explicit "false", in any case, changes the setting. Any other value or a missing
        // element keeps the current value.
        String value = getAttributeValue(rootParam, "intercept-on-failed", "enable");
        if (isEqualIgnoreCase("false", value)) {
            commonConfigBean.setInterceptOnFailed(false);
        }
    }

    /**
     * 功能描述
     * 添加是否校验用户配置文件的配置
     *
     * @param rootParam - [参数说明] [参数说明] 配置文件根节点对象
    */
    private void addCheckUrlAndMethod(Element rootParam) {
        // disabled="true" switches off check-user-config. That flag gates the duplicate set-name
        // check and the URL and method overlap check while rule files are parsed afterwards.
        String value = getAttributeValue(rootParam, "check-config-file", "disabled");
        if ("true".equalsIgnoreCase(value)) {
            commonConfigBean.setCheckUserConfig(false);
        }
    }

    /**
     * 功能描述
     * 添加是否允许空值的配置
     *
     * @param rootParam - [参数说明] [参数说明] 配置文件根节点对象
    */
    private void addAllowEmptyValue(Element rootParam) {
        String value = getAttributeValue(rootParam, "allow-empty-value", "enable");
        if (isEqualIgnoreCase("false", value)) {
            commonConfigBean.setAllowEmptyValue(false);
        }
    }

    /**
     * 功能描述
     * 添加是否解析空Map和Array的配置
     *
     * @param rootParam - [参数说明] [参数说明] 配置文件根节点对象
    */
    private void addParseEmptyMapArrayValue(Element rootParam) {
        String value = getAttributeValue(rootParam, "parse-empty-map-array", "enable");
        if (isEqualIgnoreCase("false", value)) {
            commonConfigBean.setParseEmptyMapArray(false);
        }
    }

    /**
     * 功能描述
     * xml实体配置赋值
     *
     * @param rootParam - [参数说明] 配置文件根节点对象
     */
    private void addXmlEntitySetValue(Element rootParam) {
        // The value is reset to "reject" on every parse. Only the exact lowercase "permit", after
        // trimming, switches it, so "Permit" still results in "reject".
        commonConfigBean.setXmlEntity("reject");
        String value = getAttributeValue(rootParam, "xml-entity", "value");
        if ("permit".equals(value)) {
            commonConfigBean.setXmlEntity(value);
        }
    }

    /**
     * 功能描述
     * 添加数组个数的配置
     *
     * @param rootParam - [参数说明] [参数说明] 配置文件根节点对象
    */
    private void addLimitArraySizeConfig(Element rootParam) {
        // The enable switch and the size are read separately: enable="false" turns limiting off,
        // and a valid maxArraySize is still stored.
        String enableValue = getAttributeValue(rootParam, "limit-array-size", "enable");
        if (isEqualIgnoreCase("false", enableValue)) {
            commonConfigBean.setLimitArraySize(false);
        }

        String sizeValue = getAttributeValue(rootParam, "limit-array-size", "maxArraySize");
        try {
            int size = Integer.parseInt(sizeValue);
            // This value is the default that addMaxArraySize copies into every parameter without
            // its own maxArraySize. Parameters parsed before this point keep whatever default they
            // received then.
            if (size >= 0) {
                commonConfigBean.setMaxArraySize(size);
            } else {
                LOG.error("[WSF-ParamValidate] Config maxArraySize is not correct, The default is 50.");
            }
        } catch (NumberFormatException ex) {
            if (EmptyUtils.hasText(sizeValue)) {
                LOG.error("[WSF-ParamValidate] Config maxArraySize is not correct, The default is 50.");
            } else {
                LOG.info("[WSF-ParamValidate] The maxArraySize not config, The default is 50.");
            }
        }
    }

    private void addI18nConfig(Element rootParam){
        // Only a non-empty trimmed value replaces the current base name. A missing element leaves
        // it unchanged.
        String value = getAttributeValue(rootParam, "i18n", "baseName");
        if (!value.isEmpty()){
            commonConfigBean.setI18nBaseName(value);
        }
    }

    private void addJsonParserType(Element rootParam){
        // As with i18n, an empty or missing type keeps the parser type already set.
        String value = getAttributeValue(rootParam, "json-parser", "type");
        if (!value.isEmpty()){
            commonConfigBean.setJsonParserType(value);
        }
    }

    private String getAttributeValue(Element rootElement, String elementName, String attributeName) {
        // Never returns null: a missing root, element or attribute gives "". The value is trimmed,
        // so maxlevel=" 7 " reads as "7".
        return Optional.ofNullable(rootElement)
            .map(parent -> parent.element(elementName))
            .map(element -> element.attribute(attributeName))
            .map(Attribute::getValue)
            .map(String::trim)
            .orElse("");
    }
    /**
     * 功能描述
     * 添加数组个数的配置
     *
     * @param paramNode - [参数说明]      param节点
     * @param parameterObject - [参数说明] Bean
     * @throws ValidateException
     */
    private void addMaxArraySize(Element paramNode, BasicParamConfigBean parameterObject) throws ValidateException {
        // Unlike the common settings, a bad value here aborts loading: "-1" and "abc" both throw
        // ValidateException. When the attribute has no text, the current common default is copied
        // in at parse time.
        String maxArraySize = paramNode.attributeValue("maxArraySize");
        if (EmptyUtils.hasText(maxArraySize)) {
            try {
                int maxArraySizeInt = Integer.parseInt(maxArraySize);
                if (maxArraySizeInt >= 0) {
                    parameterObject.setMaxArraySize(maxArraySizeInt);
                } else {
                    LOG.error("[WSF-ParamValidate] MaxArraySize config error, the value is {}.", maxArraySize);
                    throw new ValidateException("Parsing maxArraySize occur exception.");
                }
            } catch (NumberFormatException ex) {
                LOG.error("[WSF-ParamValidate] MaxArraySize config error, the value is {}.", maxArraySize);
                throw new ValidateException("Parsing maxArraySize occur exception.");
            }
        } else {
            parameterObject.setMaxArraySize(commonConfigBean.getMaxArraySize());
        }
    }

    private void addIncludeFileConfig(
        Element rootParam, String validatorRuleFilePath, RootParamValidatorsBean rootParamBean) {
        // Merges an optional include file into the common configuration. A missing or unloadable
        // include leaves everything unchanged.
        LoadCommonIncludeFile includeFile = getIncludeFile(rootParam, validatorRuleFilePath);
        if (includeFile == null) {
            return;
        }

        // Excluded URL patterns from the include file are appended to the patterns already on the
        // root bean, not swapped in for them.
        if (includeFile.getRootParamValidatorBean() != null) {
            List<String> includeUrlList = includeFile.getRootParamValidatorBean().getExcludeUrlPattern();
            rootParamBean.getExcludeUrlPattern().addAll(includeUrlList);
        }

        CommonConfigsBean configBean = includeFile.getCommonConfigBean();
        if (configBean == null) {
            return;
        }

        // Excluded parameter collections are merged by adding the include file's entries to the
        // existing ones.
        commonConfigBean.getExcludeParam().addAll(configBean.getExcludeParam());
        commonConfigBean.getExcludeUrlPathParam().addAll(configBean.getExcludeUrlPathParam());

        // The include file's public XML parameters are added to the global set and to every
        // per-key exclusion set already present. The include file's own per-key entries are then
        // put in as they are, and they replace existing entries with the same key.
        Set<String> includePublicXmlParamSet = configBean.getPublicXmlParam();
        commonConfigBean.getPublicXmlParam().addAll(includePublicXmlParamSet);
        for (Set<String> xmlParameters : commonConfigBean.getExcludeXmlParamMap().values()) {
            xmlParameters.addAll(includePublicXmlParamSet);
        }
        commonConfigBean.getExcludeXmlParamMap().putAll(configBean.getExcludeXmlParamMap());

        // Public JSON parameters are merged the same way: first into the existing per-key sets,
        // then the include file's map is put over them.
        Set<String> publicJsonParamSet = configBean.getPublicJsonParam();
        commonConfigBean.getPublicJsonParam().addAll(publicJsonParamSet);
        for (Set<String> jsonParams : commonConfigBean.getExcludeJsonParamMap().values()) {
            jsonParams.addAll(publicJsonParamSet);
        }
        commonConfigBean.getExcludeJsonParamMap().putAll(configBean.getExcludeJsonParamMap());

        // Public query-string parameters follow the same pattern, so keys that exist only in the
        // include file do not receive the public parameters added by this merge.
        Set<String> publicQueryParamSet = configBean.getPublicQueryStringParam();
        commonConfigBean.getPublicQueryStringParam().addAll(publicQueryParamSet);
        for (Set<String> queryStringParams : commonConfigBean.getExcludeQueryStingParamMap().values()) {
            queryStringParams.addAll(publicQueryParamSet);
        }
        commonConfigBean.getExcludeQueryStingParamMap().putAll(configBean.getExcludeQueryStingParamMap());
    }

    // 解析root节点（或exclude-url节点）中的URL校验配置
    private void addUrlCheckNote(Element commonRootParam, RootParamValidatorsBean rootParamBean) {

        // Prefers a root element. Without it, exclude-url supplies allUrlCheck, failpath,
        // stateCode and errorHandler, while the whole common root element is passed to
        // FileUtil.addUrlCheckNote. With neither element, the root bean is left untouched.
        Element root = commonRootParam.element("root");
        if (root == null) {
            // 未配置root节点时使用exclude-url节点
            root = commonRootParam.element("exclude-url");
            if (root == null) {
                LOG.error("[WSF-ParamValidate] Config file is not config exclude-url node.");
                return;
            }

            FileUtil.addUrlCheckNote(commonRootParam, rootParamBean);
        } else {
            FileUtil.addUrlCheckNote(root, rootParamBean);
        }

        String allUrlCheck = root.attributeValue("allUrlCheck");
        // Every URL is checked unless allUrlCheck is "false" in any case. A missing attribute also
        // means true.
        if (isEqualIgnoreCase("false", allUrlCheck)) {
            rootParamBean.setAllUrlCheck(false);
            LOG.warn("[WSF-ParamValidate] AllUrlCheck config value is false, probably some request is not verified.");
        } else {
            rootParamBean.setAllUrlCheck(true);
        }

        rootParamBean.setFailPath(root.attributeValue("failpath"));

        String stateCode = root.attributeValue("stateCode");

        try {
            // Valid codes lie in 100..600 inclusive: "403" is kept, while "99", "601", text or a
            // missing value fall back to the default constant.
            int stateCodeInt = Integer.parseInt(stateCode);
            if (stateCodeInt >= MIN_STATE_CODE && stateCodeInt <= MAX_STATE_CODE) {
                rootParamBean.setStateCode(stateCodeInt);
            } else {
                LOG.error("[WSF-ParamValidate] State code config error, use the default value {}.", ValidateConstant.DEFAULT_STATE_CODE_VALUE);
                rootParamBean.setStateCode(ValidateConstant.DEFAULT_STATE_CODE_VALUE);
            }
        } catch (NumberFormatException ex) {
            if (EmptyUtils.hasText(stateCode)) {
                LOG.error("[WSF-ParamValidate] State code config error, use the default value {}.", ValidateConstant.DEFAULT_STATE_CODE_VALUE);
            } else {
                LOG.info("[WSF-ParamValidate] State code not config, use the default value {}.", ValidateConstant.DEFAULT_STATE_CODE_VALUE);
            }
            rootParamBean.setStateCode(ValidateConstant.DEFAULT_STATE_CODE_VALUE);
        }
        rootParamBean.setErrorHandlerClassName(root.attributeValue("errorHandler"));
    }

    /**
     * 功能描述
     * 获取配置文件中include节点内容
     *
     * @param commonRootParam - [参数说明] config文件根节点
     * @param validatorRuleFilePath - [参数说明] 校验规则配置文件路径
     * @return LoadCommonIncludeFile [返回类型说明] include文件对象
     */
    private LoadCommonIncludeFile getIncludeFile(Element commonRootParam, String validatorRuleFilePath) {
        // Returns null when there is no include element, no file name, or when loading fails.
        // Failures are only logged, so the common configuration still loads without the include.
        Element includeNode = commonRootParam.element("include");
        LoadCommonIncludeFile commonIncludeFile = null;
        if (includeNode == null) {
            LOG.info("[WSF-ParamValidate] The validate-common-config.xml is not config include node.");
            return commonIncludeFile;
        }

        String fileName = includeNode.attributeValue("file");
        if (EmptyUtils.isEmpty(fileName)) {
            return commonIncludeFile;
        }

        try {
            // Plain paths are joined as they are, for example "/opt/conf/" + "include.xml".
            // classpath paths get a '/' in between, for example "classpath:conf" + "/" +
            // "include.xml".
            if (!validatorRuleFilePath.startsWith("classpath:")) {
                commonIncludeFile = new LoadCommonIncludeFile(validatorRuleFilePath + fileName);
            } else {
                commonIncludeFile = new LoadCommonIncludeFile(validatorRuleFilePath + "/" + fileName);
            }
        } catch (ValidateException e) {
            LOG.error("[WSF-ParamValidate] Load include file occur exception. {}", e.getMessage());
        }

        return commonIncludeFile;
    }

    /**
     * 功能描述
     * 加载paramNode节点下已配置的校验器信息
     *
     * @param paramNode - [参数说明] 需要加载validatorBean的节点对象
     * @return List<ValidatorBean> [返回类型说明] 校验器列表
     */
    private List<ValidatorBean> loadValidators(Element paramNode) {
        // Each validator child becomes one ValidatorBean, and its attribute map is filled by
        // FileUtil.trimMapData. The list is newly created on every call, so callers may append to
        // it freely.
        Iterator<Element> validatorNodes = paramNode.elementIterator("validator");

        List<ValidatorBean> validatorList = new ArrayList<>(10);
        while (validatorNodes.hasNext()) {
            Element validator = validatorNodes.next();
            HashMap<String, String> validatorAttributeValueMap = new HashMap<>(VALIDATOR_ATTRIBUTE_MAP_SIZE);
            FileUtil.trimMapData(validator, validatorAttributeValueMap);
            ValidatorBean validatorObject = new ValidatorBean();
            validatorObject.setValidatorAttributeValue(validatorAttributeValueMap);
            validatorList.add(validatorObject);
        }

        return validatorList;
    }

    /**
     * 功能描述
     * 根据别名获取本级之外的公共的校验器列表
     *
     * @param publicValidator - [参数说明] 公共校验器别名，多个以逗号分隔
     * @return List<ValidatorBean> [返回类型说明] 公共校验器列表
     * @throws ValidateException
    */
    private List<ValidatorBean> getPublicValidators(String publicValidator)
        throws ValidateException {
        // Aliases are comma-separated and not trimmed, so "a, b" looks up " b" and fails. The
        // order of the aliases is kept and a repeated alias adds its validators twice. The cached
        // lists are copied into a new list and are not changed.
        List<ValidatorBean> validatorList = new ArrayList<>(10);
        if (EmptyUtils.hasText(publicValidator)) {
            Map<String, List<ValidatorBean>> validatorMap = commonConfigBean.getCommonValidatorsMap();

            // A null map means the common file defined no validators map on this bean, yet a rule
            // asks for public validators.
            if (validatorMap == null) {
                LOG.error("[WSF-ParamValidate] Need public validators, but not reference common file config.");
                throw new ValidateException("Need public validators, but not reference common file config.");
            }

            String[] validatorRefArray = publicValidator.split(",");
            for (String validatorRefName : validatorRefArray) {
                List<ValidatorBean> validatorCatchList = validatorMap.get(validatorRefName);
                if (validatorCatchList == null) {
                    throw new ValidateException("Config public validators alias name is error.");
                }

                validatorList.addAll(validatorCatchList);
            }
        } else {
            LOG.debug("[WSF-ParamValidate] Public validator is not config.");
        }

        return validatorList;
    }

    /**
     * 功能描述
     * 校验同URL、同dataPattern的mappingInfo不能有重叠的请求方法
     *
     * @param mappingInfo mapping信息
     * @throws ValidateException validate异常
     */
    private void checkUrlAndMethod(RequestSpecificMappingInfo mappingInfo) throws ValidateException {
        // 未开启配置校验时直接返回
        if (!commonConfigBean.isCheckUserConfig()) {
            return;
        }

        // Two mappings conflict when their first URL pattern is equal, their dataPatterns are
        // equal (both may be null) and they share any method, ignoring case. Example: an existing
        // "/api/user" json "GET|POST" and a new json "post" conflict, while a new xml "POST" does
        // not.
        for (RequestMappingInfo cacheMappingInfo : validateParamMap.keySet()) {
            if (cacheMappingInfo.getPatterns()[0].equals(mappingInfo.getPatterns()[0])
                && Objects.equals(mappingInfo.getDataPattern(), cacheMappingInfo.getDataPattern())) {
                for (String cacheMethod : cacheMappingInfo.getMethods()) {
                    for (String method : mappingInfo.getMethods()) {
                        if (cacheMethod.equalsIgnoreCase(method)) {
                            String errorMessage = "The same URI address, the request method is the inclusion of the "
                                + "relationship. URL is " + cacheMappingInfo.getPatterns()[0] + ", Method1 is "
                                + cacheMethod + ", method2 is " + method;
                            LOG.error("[WSF-ParamValidate] {}.", errorMessage);
                            throw new ValidateException(errorMessage);
                        }
                    }
                }
            }
        }
    }

    /**
     * 功能描述
     * 校验dataPattern为form时不能有querystring中的参数
     *
     * @param dataPattern 本级dataPattern
     * @param queryStringList 本级querystring参数列表
     * @throws ValidateException validate异常
     */
    private void checkQueryString(String dataPattern, List<BasicParamConfigBean> queryStringList)
        throws ValidateException {
        // Rejects a form rule only when its query-string list has entries. json, xml and
        // conversion rules may declare query-string parameters.
        if ("form".equalsIgnoreCase(dataPattern) && !EmptyUtils.isEmpty(queryStringList)) {
            LOG.error("[WSF-ParamValidate] When dataPattern is form, it shouldn't config querystring.");
            throw new ValidateException("When dataPattern is form, it shouldn't config querystring.");
        }
    }

    /**
     * 功能描述   加载模板
     *
     * @param rootEle - [参数说明] 配置文件根节点
     * @throws ValidateException - [异常类型] 校验异常
     */
    void parseParamTemplate(Element rootEle) throws ValidateException {
        // Templates are collected from this root element and cached by name for later rule files.
        // A template with an empty name or without parameter children aborts loading. The cached
        // parameter elements are the document's own nodes.
        List<Element> templateEleList = rootEle.elements("parameter_template");
        for (Element template : templateEleList) {
            String name = template.attributeValue("name");
            if (EmptyUtils.isEmpty(name)) {
                throw new ValidateException("The template name cannot be empty.");
            }
            List<Element> paramList = template.elements("parameter");
            if (EmptyUtils.isEmpty(paramList)) {
                throw new ValidateException("The parameter cannot be empty.");
            }
            FileCache.getInstance().addTemplates(name, paramList);
        }
    }
}
