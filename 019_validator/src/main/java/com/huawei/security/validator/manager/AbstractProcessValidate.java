package com.huawei.security.validator.manager;

import static com.huawei.security.validator.util.ValidateFailErrorConstant.ARRAY_LARGER_THAN_MAX_SIZE;
import static com.huawei.security.validator.util.ValidateFailErrorConstant.CANNOT_FIND_VALIDATOR_NAME;
import static com.huawei.security.validator.util.ValidateFailErrorConstant.DOCTYPE_ENTITY_VALIDATE_ERROR;
import static com.huawei.security.validator.util.ValidateFailErrorConstant.NOT_CONFIG_PARAMETER_VALIDATOR;
import static com.huawei.security.validator.util.ValidateFailErrorConstant.PARAMETER_VALIDATOR_SET_ERROR;
import static com.huawei.security.validator.util.ValidateFailErrorConstant.PARAM_VALUE_CANNOT_NULL;

import com.huawei.security.validator.bean.BasicParamConfigBean;
import com.huawei.security.validator.bean.CommonConfigsBean;
import com.huawei.security.validator.bean.ErrorMessage;
import com.huawei.security.validator.bean.Parameter;
import com.huawei.security.validator.bean.ValidateRuleBean;
import com.huawei.security.validator.bean.ValidatorBean;
import com.huawei.security.validator.bean.ValidatorEnum;
import com.huawei.security.validator.bean.ValidatorResult;
import com.huawei.security.validator.bean.XMLParamNumberCheckBean;
import com.huawei.security.validator.config.FileCache;
import com.huawei.security.validator.exception.ParamValueValidateFailException;
import com.huawei.security.validator.exception.ParseRequestDataException;
import com.huawei.security.validator.exception.ValidateException;
import com.huawei.security.validator.log.WSFValidatorLog;
import com.huawei.security.validator.outerinterface.AbstractJsonValidator;
import com.huawei.security.validator.outerinterface.AbstractRequestValidator;
import com.huawei.security.validator.outerinterface.AbstractUrlPathValidator;
import com.huawei.security.validator.outerinterface.AbstractXMLValidator;
import com.huawei.security.validator.outerinterface.Validator;
import com.huawei.security.validator.util.EmptyUtils;
import com.huawei.security.validator.util.JsonUtil;
import com.huawei.security.validator.util.LogUtils;
import com.huawei.security.validator.util.PublicData;
import com.huawei.security.validator.util.ValidateFailErrorUtil;
import com.huawei.security.validator.util.ValidatorUtil;
import com.huawei.security.validator.util.XMLProcessUtil;
import com.huawei.security.validator.validators.ValidatorFactory;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.dom4j.Document;
import org.dom4j.Node;
import org.dom4j.XPathException;
import org.slf4j.Logger;

/**
 * Shared base of the validate managers: runs the configured validators over parameter values,
 * handles missing and empty values, limits value counts, and checks that a request carries no
 * JSON keys or XML nodes beyond the configured ones and the white lists.
 */
public abstract class AbstractProcessValidate {
    private static final Logger LOG = WSFValidatorLog.getLogger();

    private static final String ATTRIBUTE_TYPE = "type";

    private static final String ATTRIBUTE_CHECK_CLASS = "checkClass";

    private static final String ATTRIBUTE_ERROR_KEY = "errorKey";

    private static final String ATTRIBUTE_ERROR_MESSAGE = "errorMessage";

    private static final String DEFAULT_CHARSET = "UTF-8";

    private static final String XML_ENTITY_PERMIT = "permit";

    /**
     * A DOCTYPE declaration with its optional internal subset.
     */
    private static final Pattern DOCTYPE_PATTERN = Pattern.compile("<!DOCTYPE[^\\[>]*(\\[[\\s\\S]*?\\])?\\s*>");

    /**
     * Global settings of validate-common-config.xml.
     */
    protected CommonConfigsBean configsBean = FileCache.getInstance().getCommonConfigsBean();

    /**
     * Validates the parameters of one request.
     *
     * @param paramObject request parameters
     * @throws ParamValueValidateFailException a value breaks its rule
     * @throws ParseRequestDataException the request data cannot be read
     * @throws ValidateException the rule or the validation logic is in error
     */
    public abstract void validatorParam(Parameter paramObject)
        throws ParamValueValidateFailException, ParseRequestDataException, ValidateException;

    /**
     * Handles a failed lookup of the rule's parameter list: with user config checking on, the
     * request fails with PARAMETER_VALIDATOR_SET_ERROR; otherwise it is only logged.
     *
     * @param resultMap results so far
     * @param ex the lookup failure
     * @throws ParamValueValidateFailException when user config checking is on
     */
    protected void validateExceptionProcess(Map<String, ValidatorResult> resultMap, ValidateException ex)
        throws ParamValueValidateFailException {
        LOG.error("[WSF-ParamValidate] Get configured parameter list failed, {}", ex.getMessage());
        // With checking off, the request goes on without this rule's parameter list being
        // validated.
        if (!configsBean.isCheckUserConfig()) {
            return;
        }
        ErrorMessage error = new ErrorMessage(PARAMETER_VALIDATOR_SET_ERROR, PARAMETER_VALIDATOR_SET_ERROR);
        resultMap.putAll(ValidatorUtil.getValidateResultMap(error, PARAMETER_VALIDATOR_SET_ERROR));
        ValidateFailErrorUtil.throwParamValueValidateFailException(resultMap);
    }

    /**
     * Whether the values of a parameter need validating. No values fails a required parameter and
     * skips an optional one.
     *
     * @param isRequire whether the parameter is required
     * @param paramName parameter name
     * @param valueList request values, null when absent
     * @param error error key and message of the parameter
     * @param resultMap results so far
     * @return true when there are values to validate
     * @throws ParamValueValidateFailException a required parameter has no value
     */
    protected boolean isNeedCheck(boolean isRequire, String paramName, List<String> valueList, ErrorMessage error,
        Map<String, ValidatorResult> resultMap) throws ParamValueValidateFailException {
        // For a required parameter, emptyRequiredHandler reports the failure through
        // ValidateFailErrorUtil. The line after it records optional parameters as passed.
        if (!EmptyUtils.isEmpty(valueList)) {
            return true;
        }
        if (isRequire) {
            emptyRequiredHandler(paramName, error, resultMap);
        }
        emptyNotRequiredHandler(resultMap, paramName);
        return false;
    }

    /**
     * Whether a wildcard parameter needs validating: a request without parameters fails a required
     * wildcard and skips an optional one.
     *
     * @param isRequire whether the wildcard is required
     * @param paramName wildcard name
     * @param paramValueMap request parameters not yet checked
     * @param error error key and message of the wildcard
     * @param resultMap results so far
     * @return true when there are parameters to match
     * @throws ParamValueValidateFailException a required wildcard has nothing to match
     */
    protected boolean isNeedCheck(boolean isRequire, String paramName, Map<String, List<String>> paramValueMap,
        ErrorMessage error, Map<String, ValidatorResult> resultMap) throws ParamValueValidateFailException {
        if (!EmptyUtils.isEmpty(paramValueMap)) {
            return true;
        }
        if (isRequire) {
            emptyRequiredHandler(paramName, error, resultMap);
        }
        emptyNotRequiredHandler(resultMap, paramName);
        return false;
    }

    /**
     * URL-decodes the values when decode is set, with the request's character encoding (UTF-8
     * when it has none).
     *
     * @param valueList values, null when absent
     * @param decode whether to decode
     * @param pattern character encoding of the request
     * @return the values, never null
     * @throws ValidateException a value cannot be decoded
     */
    protected List<String> decodeParamValue(List<String> valueList, boolean decode, String pattern)
        throws ValidateException {
        // An absent parameter becomes an empty list, so callers can size and iterate it without a
        // null check.
        if (valueList == null) {
            return new ArrayList<>(0);
        }
        if (!decode) {
            // Returns the caller's own list rather than a copy.
            return valueList;
        }
        String charset = EmptyUtils.hasText(pattern) ? pattern : DEFAULT_CHARSET;
        List<String> decodedList = new ArrayList<>(valueList.size());
        try {
            for (String value : valueList) {
                // Null entries stay null so that isRequire can skip them for optional parameters.
                // URLDecoder turns "+" into a space, so "a%2Bb+c" becomes "a+b c".
                decodedList.add(value == null ? null : URLDecoder.decode(value, charset));
            }
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            LOG.error("[WSF-ParamValidate] Decode parameter value failed, {}", e.getMessage());
            throw new ValidateException("Decode parameter value failed.", e);
        }
        return decodedList;
    }

    /**
     * Validates every value of a parameter and records the result under its name. The first
     * failing value fails the request.
     *
     * @param paramName parameter name
     * @param parameterObject parameter rule
     * @param valueList values
     * @param publicData request data, handed to validators that check the whole request
     * @param resultMap results so far
     * @throws ParamValueValidateFailException a value fails
     * @throws ValidateException a validator cannot be created
     */
    protected void validateParam(String paramName, BasicParamConfigBean parameterObject, List<String> valueList,
        PublicData publicData, Map<String, ValidatorResult> resultMap)
        throws ParamValueValidateFailException, ValidateException {
        List<String> values = valueList == null ? Collections.emptyList() : valueList;
        // The count is checked before any validator runs, so an oversized list fails without any
        // of its values being checked.
        checkMaxArraySize(resultMap, values.size(), parameterObject, paramName);
        // A parameter without validators fails even when it has no values to check.
        if (EmptyUtils.isEmpty(parameterObject.getValidatorList())) {
            LOG.error("[WSF-ParamValidate] Parameter {} does not config validator.", LogUtils.cleanLog(paramName));
            fail(paramName, parameterObject, NOT_CONFIG_PARAMETER_VALIDATOR, resultMap);
        }
        for (String value : values) {
            if (!isRequire(parameterObject.isRequired(), value)) {
                continue;
            }
            ValidatorResult result = validators(parameterObject, value, publicData);
            if (!result.isValidateResule()) {
                LOG.error("[WSF-ParamValidate] ParamName: {}, validate result: false.", LogUtils.cleanLog(paramName));
                resultMap.put(paramName, result);
                ValidateFailErrorUtil.throwParamValueValidateFailException(resultMap);
            }
        }
        // A passing result is recorded only after every value has passed. A failing value leaves
        // its own result in the map.
        resultMap.put(paramName, new ValidatorResult(true));
    }

    /**
     * Runs the parameter's validators over one value and returns the first failure, or a passing
     * result. A validator is picked by its type through ValidatorEnum, or by its checkClass for a
     * user validator; validators of the whole request get the request data instead of the value.
     *
     * @param parameterObject parameter rule
     * @param value value to check
     * @param publicData request data
     * @return the result
     * @throws ValidateException a validator class cannot be created
     */
    protected ValidatorResult validators(BasicParamConfigBean parameterObject, String value, PublicData publicData)
        throws ValidateException {
        List<ValidatorBean> validatorList = parameterObject.getValidatorList();
        // validateParam already fails a parameter without validators, so only other callers reach
        // this pass.
        if (validatorList == null) {
            return new ValidatorResult(true);
        }
        for (ValidatorBean validatorBean : validatorList) {
            HashMap<String, String> attributes = validatorBean.getValidatorAttributeValue();
            if (attributes == null) {
                attributes = new HashMap<>(0);
            }
            // The validator's own errorKey and errorMessage attributes win over the parameter's.
            // Blank attributes fall back to the parameter's values.
            String errorKey = EmptyUtils.hasText(attributes.get(ATTRIBUTE_ERROR_KEY))
                ? attributes.get(ATTRIBUTE_ERROR_KEY) : parameterObject.getErrorKey();
            String errorMessage = EmptyUtils.hasText(attributes.get(ATTRIBUTE_ERROR_MESSAGE))
                ? attributes.get(ATTRIBUTE_ERROR_MESSAGE) : parameterObject.getErrorMessage();
            ValidatorEnum validatorType = ValidatorEnum.getEnumFromString(attributes.get(ATTRIBUTE_TYPE));
            String className = validatorType == ValidatorEnum.USER_DEFINED_VALIDATOR
                ? attributes.get(ATTRIBUTE_CHECK_CLASS) : validatorType.getClassName();
            // A missing class name produces a failed result rather than an exception, with
            // CANNOT_FIND_VALIDATOR_NAME as the code and as the fallback message.
            if (!EmptyUtils.hasText(className)) {
                LOG.error("[WSF-ParamValidate] Validator has neither a known type nor a checkClass.");
                return ValidatorUtil.getResult(errorKey, messageOrCode(errorMessage, CANNOT_FIND_VALIDATOR_NAME),
                    CANNOT_FIND_VALIDATOR_NAME, false);
            }
            // Class names come from configuration and may carry surrounding whitespace.
            Validator validator = ValidatorFactory.getValidator(className.trim());
            // Validators of the whole request get publicData instead of the value, so they run
            // once for each value of the parameter.
            Object input = isRequestDataValidator(validator) ? publicData : value;
            ValidatorResult result = validator.inputValidate(input, attributes, errorKey, errorMessage);
            // A null result counts as a failure and is reported with the validator type's name as
            // the error code.
            if (result == null || !result.isValidateResule()) {
                return result == null ? ValidatorUtil.getResult(errorKey, errorMessage, validatorType.name(), false)
                    : result;
            }
        }
        // Validators run in configured order, and the first failure stops the rest.
        return new ValidatorResult(true);
    }

    /**
     * Fails the request because a required parameter has no value (PARAM_VALUE_CANNOT_NULL).
     *
     * @param paramName parameter name
     * @param error error key and message of the parameter
     * @param resultMap results so far
     * @throws ParamValueValidateFailException always
     */
    protected void emptyRequiredHandler(String paramName, ErrorMessage error, Map<String, ValidatorResult> resultMap)
        throws ParamValueValidateFailException {
        LOG.error("[WSF-ParamValidate] Required parameter {} has no value.", LogUtils.cleanLog(paramName));
        ErrorMessage errorMessage = new ErrorMessage(error.getErrorKey(),
            messageOrCode(error.getErrorMessage(), PARAM_VALUE_CANNOT_NULL));
        resultMap.put(paramName, ValidatorUtil.getValidateResult(errorMessage, PARAM_VALUE_CANNOT_NULL));
        ValidateFailErrorUtil.throwParamValueValidateFailException(resultMap);
    }

    /**
     * Records an optional parameter without value as passed.
     *
     * @param resultMap results so far
     * @param paramName parameter name
     */
    protected void emptyNotRequiredHandler(Map<String, ValidatorResult> resultMap, String paramName) {
        LOG.debug("[WSF-ParamValidate] Optional parameter {} has no value.", LogUtils.cleanLog(paramName));
        resultMap.put(paramName, new ValidatorResult(true));
    }

    /**
     * Whether one value must go through the validators: always for a required parameter; for an
     * optional one unless the value is null, or empty while empty values are allowed.
     *
     * @param isRequired whether the parameter is required
     * @param value the value
     * @return true when the value must be validated
     */
    protected boolean isRequire(boolean isRequired, String value) {
        if (isRequired) {
            return true;
        }
        if (value == null) {
            return false;
        }
        // For an optional, non-null value: "" is skipped when empty values are allowed and
        // validated otherwise; "x" is always validated.
        return !value.isEmpty() || !configsBean.isAllowEmptyValue();
    }

    /**
     * Whether parameters beyond the configured ones are refused: the rule's allParameterCheck
     * ("true" or "false") wins over the global switch.
     *
     * @param validateObject the rule
     * @param globalSwitch the global switch for this kind of data
     * @return true when every request parameter must be configured or white-listed
     */
    protected boolean isAllParamCheck(ValidateRuleBean validateObject, boolean globalSwitch) {
        String ruleSwitch = validateObject == null ? null : validateObject.getAllParameterCheck();
        // Only "true" and "false" are recognised, ignoring case and surrounding whitespace. Any
        // other value, such as "yes", falls back to the global switch.
        if (ruleSwitch != null && "true".equalsIgnoreCase(ruleSwitch.trim())) {
            return true;
        }
        if (ruleSwitch != null && "false".equalsIgnoreCase(ruleSwitch.trim())) {
            return false;
        }
        return globalSwitch;
    }

    /**
     * Fails the request when array size limiting is on and a parameter has more values than its
     * maxArraySize.
     *
     * @param resultMap results so far
     * @param size number of values
     * @param parameterObject parameter rule
     * @param paramName parameter name
     * @throws ParamValueValidateFailException too many values
     */
    protected void checkMaxArraySize(Map<String, ValidatorResult> resultMap, int size,
        BasicParamConfigBean parameterObject, String paramName) throws ParamValueValidateFailException {
        // The comparison is strict. With maxArraySize 3, three values pass and four fail. Nothing
        // is limited while limitArraySize is off.
        if (configsBean.isLimitArraySize() && size > parameterObject.getMaxArraySize()) {
            LOG.error("[WSF-ParamValidate] Parameter {} has {} values, more than {}.", LogUtils.cleanLog(paramName),
                size, parameterObject.getMaxArraySize());
            fail(paramName, parameterObject, ARRAY_LARGER_THAN_MAX_SIZE, resultMap);
        }
    }

    /**
     * Validates the configured JSON keys (plain, or nested like "a.{b}[1,3].c") against the
     * flattened JSON data, then removes them from it so only unconfigured keys remain.
     *
     * @param nodeList configured parameters, may be null
     * @param resultMap results so far
     * @param jsonInfoMap flattened JSON data, key to values
     * @param publicData request data
     * @throws ParamValueValidateFailException a value fails
     * @throws ValidateException a rule is in error
     */
    protected void processJsonNodeList(List<BasicParamConfigBean> nodeList, Map<String, ValidatorResult> resultMap,
        Map<String, List<String>> jsonInfoMap, PublicData publicData)
        throws ParamValueValidateFailException, ValidateException {
        if (nodeList == null) {
            return;
        }
        for (BasicParamConfigBean parameterObject : nodeList) {
            String paramName = parameterObject.getName();
            ErrorMessage error = new ErrorMessage(parameterObject.getErrorKey(), parameterObject.getErrorMessage());
            Map<String, List<String>> nodeMap = JsonUtil.getJsonValueList(jsonInfoMap, paramName);
            if (nodeMap.isEmpty()) {
                // With no matching key, a required parameter fails and an optional one is recorded
                // as passed under the configured name.
                isNeedCheck(parameterObject.isRequired(), paramName, (List<String>) null, error, resultMap);
            }
            for (Map.Entry<String, List<String>> node : nodeMap.entrySet()) {
                // Each concrete key matched by the configured name gets its own entry in
                // resultMap.
                if (isNeedCheck(parameterObject.isRequired(), node.getKey(), node.getValue(), error, resultMap)) {
                    validateParam(node.getKey(), parameterObject, node.getValue(), publicData, resultMap);
                }
            }
            // Removal happens after validation, so checkJsonParamNum must run after this method to
            // see only unconfigured keys.
            JsonUtil.removeContainKey(jsonInfoMap, paramName);
        }
    }

    /**
     * With all-parameter checking on, fails the request when a JSON key is neither configured nor
     * white-listed for the rule's URL (or publicly, when the URL has no list). White-list entries
     * may be nested keys or use "*" for one key segment.
     *
     * @param jsonInfoMap JSON keys left after the configured ones were removed
     * @param validateObject the rule
     * @throws ParamValueValidateFailException an unconfigured key
     */
    protected void checkJsonParamNum(Map<String, List<String>> jsonInfoMap, ValidateRuleBean validateObject)
        throws ParamValueValidateFailException {
        if (!isAllParamCheck(validateObject, configsBean.isJsonAllParamCheck())) {
            return;
        }
        // The copy keeps white-list removal from changing the caller's map.
        Map<String, List<String>> leftMap = new HashMap<>(jsonInfoMap);
        Set<String> whiteSet = configsBean.getJsonParam(validateObject.getUrl());
        // A URL-specific white list replaces the public one; the two are not merged.
        if (EmptyUtils.isEmpty(whiteSet)) {
            whiteSet = configsBean.getPublicJsonParam();
        }
        for (String whiteKey : whiteSet) {
            JsonUtil.removeContainKey(leftMap, whiteKey);
        }
        // Entries with "*" are applied after exact and nested entries have been removed.
        JsonUtil.removeStarContainKey(leftMap, whiteSet);
        if (!leftMap.isEmpty()) {
            // Only one leftover key is reported. Which one depends on HashMap iteration order.
            String paramName = leftMap.keySet().iterator().next();
            LOG.error("[WSF-ParamValidate] Json key {} is not configured.", LogUtils.cleanLog(paramName));
            ValidateFailErrorUtil.throwParamConfigValidateFailException(paramName);
        }
    }

    /**
     * Judges the DOCTYPE of an XML body that declares one. Without DOCTYPE-ENTITY-VALIDATE rules the
     * body fails (DOCTYPE_ENTITY_VALIDATE_ERROR) unless xml-entity is "permit"; with such rules
     * the DOCTYPE declaration is validated by them. The body without its DOCTYPE is kept in
     * publicData.
     *
     * @param xmlEntityParamList DOCTYPE-ENTITY-VALIDATE rules, may be empty
     * @param publicData request data holding the XML body
     * @param isContainEntity whether the body declares a DOCTYPE or entity
     * @param resultMap results so far
     * @throws ParamValueValidateFailException the DOCTYPE is refused
     * @throws ValidateException a rule is in error
     */
    protected void validateXmlEntity(List<BasicParamConfigBean> xmlEntityParamList, PublicData publicData,
        boolean isContainEntity, Map<String, ValidatorResult> resultMap)
        throws ParamValueValidateFailException, ValidateException {
        if (!isContainEntity) {
            return;
        }
        String xmlData = publicData.getXmlData();
        Matcher matcher = DOCTYPE_PATTERN.matcher(xmlData);
        String doctype = "";
        // Only the first DOCTYPE match is cut out of the body.
        if (matcher.find()) {
            doctype = matcher.group();
            publicData.setRemoveDOCTYPExml(xmlData.substring(0, matcher.start()) + xmlData.substring(matcher.end()));
        } else {
            // The body is kept whole when the pattern finds no DOCTYPE, for example when only an
            // entity was detected.
            publicData.setRemoveDOCTYPExml(xmlData);
        }
        if (EmptyUtils.isEmpty(xmlEntityParamList)) {
            // The comparison is exact and case-sensitive; "Permit" does not count.
            if (XML_ENTITY_PERMIT.equals(configsBean.getXmlEntity())) {
                LOG.info("[WSF-ParamValidate] Xml entity is permitted.");
                return;
            }
            LOG.error("[WSF-ParamValidate] Xml data contains DOCTYPE or ENTITY, it is not permitted.");
            ErrorMessage error = new ErrorMessage(DOCTYPE_ENTITY_VALIDATE_ERROR, DOCTYPE_ENTITY_VALIDATE_ERROR);
            resultMap.putAll(ValidatorUtil.getValidateResultMap(error, DOCTYPE_ENTITY_VALIDATE_ERROR));
            ValidateFailErrorUtil.throwParamValueValidateFailException(resultMap);
        }
        // Each rule is checked against the DOCTYPE text, which stays "" when the pattern found
        // none.
        for (BasicParamConfigBean parameterObject : xmlEntityParamList) {
            validateParam(parameterObject.getName(), parameterObject, Collections.singletonList(doctype), publicData,
                resultMap);
        }
    }

    /**
     * Validates the values of each configured XPath and marks the nodes it selects on the node
     * counts, so checkXmlParamNumber can find unconfigured nodes.
     *
     * @param noteList configured parameters, named by XPath
     * @param xmlNodeMap every node path of the document with its values and counts
     * @param doc the document
     * @param resultMap results so far
     * @param publicData request data
     * @throws ParamValueValidateFailException a value fails
     * @throws ValidateException a rule is in error
     */
    protected void xmlParamValidator(List<BasicParamConfigBean> noteList, Map<String, XMLParamNumberCheckBean> xmlNodeMap,
        Document doc, Map<String, ValidatorResult> resultMap, PublicData publicData)
        throws ParamValueValidateFailException, ValidateException {
        for (BasicParamConfigBean parameterObject : noteList) {
            String xpath = parameterObject.getName();
            ErrorMessage error = new ErrorMessage(parameterObject.getErrorKey(), parameterObject.getErrorMessage());
            // Filled by getXMLParamInfo with the nodes this XPath selects, keyed by node object.
            Map<Object, String> selectedNodes = new HashMap<>(16);
            Map<String, List<String>> nodeInfoMap;
            try {
                nodeInfoMap = XMLProcessUtil.getXMLParamInfo(doc, xpath, selectedNodes);
            } catch (XPathException e) {
                throw new ValidateException("Xml parameter name is not a valid xpath: " + xpath, e);
            }
            if (nodeInfoMap.isEmpty()) {
                // With no matching nodes, a required parameter fails, an optional one passes, and
                // no node is marked.
                isNeedCheck(parameterObject.isRequired(), xpath, (List<String>) null, error, resultMap);
                continue;
            }
            for (List<String> values : nodeInfoMap.values()) {
                // Every group of values is validated under the same XPath name, so a passing entry
                // remains only when all groups pass.
                validateParam(xpath, parameterObject, values, publicData, resultMap);
            }
            for (Object node : selectedNodes.keySet()) {
                // Nodes are marked under their own path. A node whose path is not in xmlNodeMap is
                // ignored, and the same node selected again replaces its entry.
                XMLParamNumberCheckBean numberBean = xmlNodeMap.get(((Node) node).getPath());
                if (numberBean != null) {
                    numberBean.getConfigPatternXpathObjectMap().put(node, xpath);
                }
            }
        }
    }

    /**
     * With the configured nodes marked by xmlParamValidator, also marks the nodes the XML white
     * list selects (the rule URL's list, or the public one), then fails the request on the first
     * node path that has more nodes than were marked.
     *
     * @param validateObject the rule
     * @param xmlNodeMap every node path of the document with its values and counts
     * @param doc the document
     * @param noteList configured parameters, already marked
     * @throws ParamValueValidateFailException an unconfigured node
     */
    protected void checkXmlParamNumber(ValidateRuleBean validateObject, Map<String, XMLParamNumberCheckBean> xmlNodeMap,
        Document doc, List<BasicParamConfigBean> noteList) throws ParamValueValidateFailException {
        Set<String> whiteSet = configsBean.getXmlParamSet(validateObject.getUrl());
        // A URL-specific list replaces the public list.
        if (EmptyUtils.isEmpty(whiteSet)) {
            whiteSet = configsBean.getPublicXmlParam();
        }
        for (String whiteXpath : whiteSet) {
            try {
                for (Node node : doc.selectNodes(whiteXpath)) {
                    XMLParamNumberCheckBean numberBean = xmlNodeMap.get(node.getPath());
                    if (numberBean != null) {
                        numberBean.getConfigPatternXpathObjectMap().put(node, whiteXpath);
                    }
                }
            } catch (XPathException e) {
                LOG.error("[WSF-ParamValidate] Xml white list entry is not a valid xpath: {}", whiteXpath);
            }
        }
        LOG.debug("[WSF-ParamValidate] Check xml node number against {} configured parameters.", noteList.size());
        for (Map.Entry<String, XMLParamNumberCheckBean> entry : xmlNodeMap.entrySet()) {
            XMLParamNumberCheckBean numberBean = entry.getValue();
            // For example, a path with three request nodes of which two were marked fails. The
            // first such path in HashMap order is reported.
            if (numberBean.getRequestValueNumbers() > numberBean.getConfigParamValueNumbers()) {
                LOG.error("[WSF-ParamValidate] Xml node {} is not configured.", LogUtils.cleanLog(entry.getKey()));
                ValidateFailErrorUtil.throwParamConfigValidateFailException(entry.getKey());
            }
        }
    }

    /**
     * These validator kinds check the request data as a whole rather than a single value.
     */
    private static boolean isRequestDataValidator(Validator validator) {
        return validator instanceof AbstractJsonValidator || validator instanceof AbstractXMLValidator
            || validator instanceof AbstractRequestValidator || validator instanceof AbstractUrlPathValidator;
    }

    /**
     * A blank message falls back to the error code.
     */
    private static String messageOrCode(String message, String errorCode) {
        return EmptyUtils.hasText(message) ? message : errorCode;
    }

    /**
     * Records the parameter's error key, with its message or the code, under the parameter name,
     * then reports the failure.
     */
    private void fail(String paramName, BasicParamConfigBean parameterObject, String errorCode,
        Map<String, ValidatorResult> resultMap) throws ParamValueValidateFailException {
        ErrorMessage error = new ErrorMessage(parameterObject.getErrorKey(),
            messageOrCode(parameterObject.getErrorMessage(), errorCode));
        resultMap.put(paramName, ValidatorUtil.getValidateResult(error, errorCode));
        ValidateFailErrorUtil.throwParamValueValidateFailException(resultMap);
    }
}
