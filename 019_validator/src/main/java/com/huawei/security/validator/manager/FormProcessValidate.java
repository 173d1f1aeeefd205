/*
 * Validates form parameters of an HTTP request against the rule set named by publicData's request
 * parameter set. validatorParam first applies each named rule through processFormNode. That step
 * checks values directly, or parses values declared as JSON or XML and checks their nested fields.
 * It then applies regex-named wildcard rules to the parameters still left, and can optionally
 * reject any leftover name that is not excluded. Each stage removes the parameters it handles from
 * the map returned by getAllParamList, so later stages see only unconsumed names. Results gather
 * in one resultMap keyed by parameter name, and publicData carries the decode pattern and the
 * current JSON or XML payload between steps.
 */
package com.huawei.security.validator.manager;

import com.huawei.security.validator.bean.BasicParamConfigBean;
import com.huawei.security.validator.bean.ErrorMessage;
import com.huawei.security.validator.bean.Parameter;
import com.huawei.security.validator.bean.ParameterConfigBean;
import com.huawei.security.validator.bean.ValidateRuleBean;
import com.huawei.security.validator.bean.ValidatorResult;
import com.huawei.security.validator.bean.XMLParamNumberCheckBean;
import com.huawei.security.validator.exception.ParamValueValidateFailException;
import com.huawei.security.validator.exception.ParseRequestDataException;
import com.huawei.security.validator.exception.ValidateException;
import com.huawei.security.validator.log.WSFValidatorLog;
import com.huawei.security.validator.util.EmptyUtils;
import com.huawei.security.validator.util.InternalMessage;
import com.huawei.security.validator.util.JsonParseFactory;
import com.huawei.security.validator.util.JsonParseInterface;
import com.huawei.security.validator.util.LogUtils;
import com.huawei.security.validator.util.PublicData;
import com.huawei.security.validator.util.ValidateFailErrorUtil;
import com.huawei.security.validator.util.ValidatorUtil;
import com.huawei.security.validator.util.XMLProcessUtil;
import com.huawei.security.validator.web.HttpParameter;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.dom4j.Document;
import org.slf4j.Logger;

/**
 * Form validation processing
 */
public class FormProcessValidate extends AbstractProcessValidate {
    /**
     * map缓存大小
     */
    private static final int RESULT_MAP_SIZE = 4;
    
    /**
     * Initial capacity used for the per-request resultMap.
     */
    private static final Logger LOG = WSFValidatorLog.getLogger();

    /**
     * When null, validatorParam returns at once and the request is not checked.
     */
    private ValidateRuleBean validateObject;

    private PublicData publicData;

    /**
     * Constructing function.
     * 
     * @param  validateRuleBean : validate object
     * @param  publicData : public data object
     */
    public FormProcessValidate(ValidateRuleBean validateRuleBean, PublicData publicData) {
        this.validateObject = validateRuleBean;
        this.publicData = publicData;
    }

    /**
     * Form validating parameters
     * 
     * @param  paramObject the parameter object which need to be verified.
     * @throws ParamValueValidateFailException parameter checking exception.
     * @throws ParseRequestDataException parameter parsing exceptions.
     * @throws ValidateException Validate configuration or logic errors.
     */
    @Override
    public void validatorParam(Parameter paramObject) throws ParamValueValidateFailException, ParseRequestDataException,
        ValidateException {
        // No rule object means no form validation for this request.
        if (this.validateObject == null) {
            LOG.info("[WSF-ParamValidate] Don't need validate parameter.");
            return;
        }

        // Only HttpParameter input is supported; any other type is treated as a configuration or
        // logic error rather than a failed value.
        if (paramObject instanceof HttpParameter) {
            Map<String, List<String>> requestParamValueMap = ((HttpParameter) paramObject).getAllParamList();
            Map<String, ValidatorResult> resultMap = new HashMap<String, ValidatorResult>(RESULT_MAP_SIZE);
            // A ValidateException from the named rules goes to validateExceptionProcess with the
            // results gathered so far; the wildcard and count stages run only if that returns
            // normally.
            try {
                // 获取对应request配置校验list
                List<BasicParamConfigBean> formNoteList = this.validateObject.getParamList(this.publicData.getRequestParamSetName());
                // 保存request的编码格式
                this.publicData.setDecodePattern(paramObject.getPattern());
                // 请求参数名称的校验
                if (formNoteList != null) {
                    // The decode pattern must be stored just before this loop, because
                    // processFormNode decodes values with publicData.getDecodePattern().
                    for (BasicParamConfigBean basicParamConfigBean : formNoteList) {
                        processFormNode(requestParamValueMap, resultMap, basicParamConfigBean);
                    }
                }
            } catch (ValidateException ex) {
                validateExceptionProcess(resultMap, ex);
            }
            // 校验通配符标签配置的参数
            List<BasicParamConfigBean> noteList = this.validateObject.getWildCardParamList(this.publicData.getRequestParamSetName());
            // Wildcards only see parameters that no named rule consumed, since processFormNode
            // removed those from the map.
            if (!EmptyUtils.isEmpty(noteList)) {
                LOG.info("[WSF-ParamValidate] Need to validate wildcard parameter.");
                validateWildcardParameter(requestParamValueMap, resultMap, paramObject.getPattern(), noteList);
            }

            // 根据配置判断是否进行请求参数数量的校验
            if (isAllParamCheck(this.validateObject, this.configsBean.isFormAllParamCheck())) {
                // Whatever is still in the map is unconsumed. For example, with request names a, b
                // and c, a named rule for a and a wildcard "b.*", only c remains and must be in
                // the exclude set.
                checkRequestParamNum(requestParamValueMap.keySet());
            }

        } else {
            throw new ValidateException("The parameter type is not as expected.");
        }
    }

    /**
     * Each wildcard name is compiled as a regex and must match a request name in full: "id\\d+"
     * matches "id12" but not "xid12". Matched entries are removed, so a later wildcard rule or the
     * count check never sees them again.
     */
    private void validateWildcardParameter(final Map<String, List<String>> requestParamValueMap,
        final Map<String, ValidatorResult> resultMap, final String pattern, final List<BasicParamConfigBean> noteList)
        throws ValidateException, ParamValueValidateFailException {
        // 通配符标签校验
        // 通配符因获取实际参数名后才判断是否进行校验，因此在此不校验参数长度
        for (BasicParamConfigBean wildcardParam : noteList) {
            ParameterConfigBean parameterObject = null;
            if (wildcardParam instanceof ParameterConfigBean) {
                // 获取配置对象
                parameterObject = (ParameterConfigBean) wildcardParam;
            } else {
                // Entries of another bean type are logged and skipped rather than failing the
                // request.
                LOG.error("[WSF-ParamValidate] WildCardParamList contains object which is not ParameterConfigBean.");
                continue;
            }
            // 获取配置的参数信息
            String wildcardParamName = parameterObject.getName();
            boolean isRequire = parameterObject.isRequired();
            ErrorMessage error = new ErrorMessage(parameterObject.getErrorKey(), parameterObject.getErrorMessage());
            if (!isNeedCheck(isRequire, wildcardParamName, requestParamValueMap, error, resultMap)) {
                continue;
            }
            boolean isMatches = false;
            // The pattern is compiled again for each rule on every request; an invalid regex
            // throws the unchecked PatternSyntaxException out of this method.
            Pattern paramNamePattern = Pattern.compile(wildcardParamName);
            // 判断是否有与通配符名称相匹配的参数，并进行校验
            Iterator<Map.Entry<String, List<String>>> iterator = requestParamValueMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, List<String>> requestParamEntry = iterator.next();
                String requestParamName = requestParamEntry.getKey();
                List<String> requestParams = requestParamEntry.getValue();
                if (paramNamePattern.matcher(requestParamName).matches()) {
                    isMatches = true;
                    // 获取配置的decode属性
                    boolean decode = Boolean.parseBoolean(parameterObject.getDecode());
                    // 对请求参数值进行解码
                    List<String> valueList = decodeParamValue(requestParams, decode, pattern);
                    // An empty decoded value on an optional parameter is recorded and removed
                    // without running the value rules.
                    if (EmptyUtils.isEmpty(valueList)) {
                        if (!isRequire) {
                            emptyNotRequiredHandler(resultMap, wildcardParamName);
                            // Deleting through the iterator is required here; removing from the
                            // map directly while iterating its entry set would make the next call
                            // fail with ConcurrentModificationException.
                            iterator.remove();
                            continue;
                        } else {
                            emptyRequiredHandler(requestParamName, error, resultMap);
                        }
                    }
                    validateParam(requestParamName, parameterObject, valueList, this.publicData, resultMap);
                    // The matched parameter is consumed whether or not validation added an error.
                    iterator.remove();
                }
            }
            // 只配置通配符标签情况下未匹配上参数校验
            if (!isMatches) {
                if (isRequire) {
                    emptyRequiredHandler(wildcardParamName, error, resultMap);
                } else {
                    emptyNotRequiredHandler(resultMap, wildcardParamName);
                    continue;
                }

            }
        }
    }

    /*
     * configuration process method for form tag list (excluding wildcard), ignore unconfigured parameter validator
     */
    private void processFormNode(final Map<String, List<String>> paramValueMap, final Map<String, ValidatorResult> resultMap,
        final BasicParamConfigBean basicParamConfigBean) throws ParamValueValidateFailException, ValidateException, ParseRequestDataException {
        // Entries that are not ParameterConfigBean are ignored. The data pattern picks the path:
        // empty means plain values, "json" or "xml" (any case) means parsed content, and any other
        // value fails through paramValuePatternError.
        if (basicParamConfigBean instanceof ParameterConfigBean) {
            ParameterConfigBean parameterObject = (ParameterConfigBean) basicParamConfigBean;
            String paramName = parameterObject.getName();
            String paramPattern = parameterObject.getDataPattern();
            ErrorMessage error = new ErrorMessage(parameterObject.getErrorKey(), parameterObject.getErrorMessage());
            if (!isNeedCheck(parameterObject.isRequired(), paramName, paramValueMap.get(paramName), error, resultMap)) {
                // Removing the skipped parameter keeps the later count check from treating it as
                // unconfigured.
                paramValueMap.remove(paramName);
                return;
            }

            List<String> paramValueDecode = decodeParamValue(paramValueMap.get(paramName),
                Boolean.parseBoolean(parameterObject.getDecode()), this.publicData.getDecodePattern());
            // Validate DataPattern parameter
            if (EmptyUtils.isEmpty(paramPattern)) {
                LOG.info("[WSF-ParamValidate] Data pattern is form or get.");
                validateParam(paramName, parameterObject, paramValueDecode, this.publicData, resultMap);
            } else if ("json".equalsIgnoreCase(paramPattern)) {
                LOG.info("[WSF-ParamValidate] Form data pattern is json.");
                // The number of raw values is checked before each one is parsed.
                checkMaxArraySize(resultMap, paramValueDecode.size(), basicParamConfigBean, paramName);
                processJsonData(parameterObject, paramValueDecode, resultMap, paramValueMap);
            } else if ("xml".equalsIgnoreCase(paramPattern)) {
                LOG.info("[WSF-ParamValidate] Form data pattern is xml.");
                checkMaxArraySize(resultMap, paramValueDecode.size(), basicParamConfigBean, paramName);
                processXmlData(parameterObject, paramValueDecode, resultMap, paramValueMap);
            } else {
                paramValuePatternError(parameterObject, paramPattern, resultMap);

            }
            // Marks the parameter as consumed so wildcard and count checks skip it.
            paramValueMap.remove(paramName);
        }

    }

    /*
     * Process parameter data of JSON data type
     */
    private void processJsonData(final ParameterConfigBean parameterObject, final List<String> paramValueDecode,
        final Map<String, ValidatorResult> resultMap, final Map<String, List<String>> paramValueMap) throws ParamValueValidateFailException,
        ValidateException, ParseRequestDataException {
        String paramName = parameterObject.getName();
        ErrorMessage error = new ErrorMessage(parameterObject.getErrorKey(), parameterObject.getErrorMessage());
        List<BasicParamConfigBean> jsonParamList = parameterObject.getChildParamList();
        // A JSON parameter with no child rules cannot be checked, so a failure with code
        // NOT_CONFIG_PARAMETER_VALIDATOR is recorded under the parameter name and the result map
        // is passed to ValidateFailErrorUtil.
        if (EmptyUtils.isEmpty(jsonParamList)) {
            LOG.error("[WSF-ParamValidate] The child parameter's list is empty, paramName: {}", LogUtils.cleanLog(paramName));
            ValidatorResult result = new ValidatorResult(false);
            error.setErrorMessage(InternalMessage.getMessage(error.getErrorMessage()));
            error.setErrorCode("NOT_CONFIG_PARAMETER_VALIDATOR");
            result.addErrorMessageParams(error);
            resultMap.put(paramName, result);

            ValidateFailErrorUtil.throwParamValueValidateFailException(resultMap);
        }
        for (String paramValue : paramValueDecode) {
            // When isRequire says this value needs no check, the parameter is removed from the
            // request map and the value is skipped.
            if (!isRequire(parameterObject.isRequired(), paramValue)) {
                paramValueMap.remove(paramName);
                continue;
            }
            if (paramValue == null) {
                emptyRequiredHandler(paramName, error, resultMap);
            }
            // The current payload is stored in publicData before the child rules run, so they can
            // read it.
            this.publicData.setJsonData(paramValue);
            // traverseJsonData fills this map starting from an empty path prefix; empty JSON
            // leaves it empty, so child rules see no values.
            HashMap<String, List<String>> jsonInfoMap = new HashMap<String, List<String>>(16);
            JsonParseInterface jsonParser = JsonParseFactory.getJsonParser();
            Object json = jsonParser.getJsonObject(paramValue);
            if (!jsonParser.isEmptyJson(json)) {
                jsonParser.traverseJsonData(json, jsonInfoMap, "");
            }
            processJsonNodeList(jsonParamList, resultMap, jsonInfoMap, this.publicData);

            // The JSON field count is checked separately for each value of the parameter.
            checkJsonParamNum(jsonInfoMap, this.validateObject);
        }
    }

    /**
     * Works like processJsonData for XML values: with no child rules it records
     * NOT_CONFIG_PARAMETER_VALIDATOR, otherwise it checks declared entities and then the
     * configured nodes of each parsed value.
     */
    private void processXmlData(final ParameterConfigBean parameterObject, final List<String> paramValueDecode,
        final Map<String, ValidatorResult> resultMap, final Map<String, List<String>> paramValueMap) throws ParamValueValidateFailException,
        ValidateException, ParseRequestDataException {
        String paramName = parameterObject.getName();
        ErrorMessage error = new ErrorMessage(parameterObject.getErrorKey(), parameterObject.getErrorMessage());
        List<BasicParamConfigBean> xmlParamList = parameterObject.getChildParamList();
        if (EmptyUtils.isEmpty(xmlParamList)) {
            LOG.error("[WSF-ParamValidate] The child parameter's list is empty, paramName: {}", LogUtils.cleanLog(paramName));
            ValidatorResult result = new ValidatorResult(false);
            error.setErrorMessage(InternalMessage.getMessage(error.getErrorMessage()));
            error.setErrorCode("NOT_CONFIG_PARAMETER_VALIDATOR");
            result.addErrorMessageParams(error);
            resultMap.put(paramName, result);

            ValidateFailErrorUtil.throwParamValueValidateFailException(resultMap);
        }
        for (String paramValue : paramValueDecode) {
            if (!isRequire(parameterObject.isRequired(), paramValue)) {
                paramValueMap.remove(paramName);
                continue;
            }
            if (paramValue == null) {
                emptyRequiredHandler(paramName, error, resultMap);
            }
            this.publicData.setXmlData(paramValue);

            // 若配置有xmlEntity标签，进行校验
            validateXmlEntity(parameterObject.getXmlEntityParamList(), this.publicData, LogUtils.isContainXmlEntity(paramValue), resultMap);

            Document doc = XMLProcessUtil.getXMLDocument(paramValue);
            // In full-check mode every XPath in the document is collected, so nodes without a rule
            // can also be counted against the configuration.
            if (isAllParamCheck(this.validateObject, this.configsBean.isXmlAllParamCheck())) {
                Map<String, XMLParamNumberCheckBean> xmlNodeMap = XMLProcessUtil.getAllXPath(doc);
                xmlParamValidator(xmlParamList, xmlNodeMap, doc, resultMap, this.publicData);
                checkXmlParamNumber(this.validateObject, xmlNodeMap, doc, xmlParamList);
            } else {
                // Otherwise only the configured child names are looked up, and other nodes are not
                // examined.
                for (BasicParamConfigBean childParam : xmlParamList) {
                    boolean childIsRequired = childParam.isRequired();
                    String xmlParamName = childParam.getName();
                    ErrorMessage childError = new ErrorMessage(childParam.getErrorKey(), childParam.getErrorMessage());
                    // Obtain the value of the corresponding XML configuration validation parameter
                    List<String> validateValueList = XMLProcessUtil.getXMLParamValue(doc, xmlParamName);
                    if (!isNeedCheck(childIsRequired, xmlParamName, validateValueList, childError, resultMap)) {
                        continue;
                    }
                    validateParam(xmlParamName, childParam, validateValueList, this.publicData, resultMap);
                }
            }
        }
    }

    /**
     * Records a PARAM_PATTERN_TYPE_ERROR under the parameter name and throws at once, with the
     * whole resultMap so earlier results are included.
     */
    private void paramValuePatternError(final ParameterConfigBean parameterObject, final String paramPattern,
        final Map<String, ValidatorResult> resultMap) throws ParamValueValidateFailException {
        ErrorMessage error = new ErrorMessage();
        error.setErrorKey(parameterObject.getErrorKey());
        error.setErrorMessage(parameterObject.getErrorMessage());
        error.setErrorCode("PARAM_PATTERN_TYPE_ERROR");
        ValidatorResult resultParam = ValidatorUtil.getValidateResult(error);
        String paramName = parameterObject.getName();
        resultMap.put(paramName, resultParam);
        LOG.error("[WSF-ParamValidate] Data pattern is {}, validate is not support.", paramPattern);
        LOG.error("[WSF-ParamValidate] ParamName:{}, validate result: false.", LogUtils.cleanLog(paramName));
        ParamValueValidateFailException ex = new ParamValueValidateFailException();
        ex.setResultMap(resultMap);
        throw ex;
    }

    /**
     * Fails on the first remaining name that is not in the exclude set; names that are excluded
     * are allowed through unconfigured.
     */
    private void checkRequestParamNum(final Set<String> paramNameSet) throws ParamValueValidateFailException {
        LOG.info("[WSF-ParamValidate] Form need validate parameter number.");
        Set<String> excludeRequestSet = this.configsBean.getExcludeParam();
        for (String paramName : paramNameSet) {
            // An empty set of remaining names passes without any check.
            if (!excludeRequestSet.contains(paramName)) {
                LOG.error("[WSF-ParamValidate] Whitelist is not contain the parameter name, not config parameter name is {}.",
                    LogUtils.cleanLog(paramName));
                ValidateFailErrorUtil.throwParamConfigValidateFailException(paramName);
            }
        }
    }
}
