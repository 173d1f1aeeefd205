/*
 * Validates query-string parameters against the rule bean for the request's parameter set.
 * validatorParam looks up the query-string rule list, and for each configured rule asks
 * isNeedCheck whether it applies. It then decodes the values with decodeParamValue and validates
 * them, passing one result map to each step. A copy of the request's parameter names is kept, and
 * each configured name is removed from it. checkRequestParamNum then rejects a leftover name
 * unless it is excluded for the URL or publicly, and only when all-parameter checking is switched
 * on. A parameter object of another type raises ValidateException.
 */
package com.huawei.security.validator.manager;

import com.huawei.security.validator.bean.BasicParamConfigBean;
import com.huawei.security.validator.bean.ErrorMessage;
import com.huawei.security.validator.bean.Parameter;
import com.huawei.security.validator.bean.ParameterConfigBean;
import com.huawei.security.validator.bean.ValidateRuleBean;
import com.huawei.security.validator.bean.ValidatorResult;
import com.huawei.security.validator.exception.ParamValueValidateFailException;
import com.huawei.security.validator.exception.ValidateException;
import com.huawei.security.validator.log.WSFValidatorLog;
import com.huawei.security.validator.util.EmptyUtils;
import com.huawei.security.validator.util.LogUtils;
import com.huawei.security.validator.util.PublicData;
import com.huawei.security.validator.util.ValidateFailErrorUtil;
import com.huawei.security.validator.web.QueryStringParameter;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;

public class QueryStringProcessValidate extends AbstractProcessValidate {
    private static final Logger LOG = WSFValidatorLog.getLogger();

    /**
     * Custom validation object
     */
    private ValidateRuleBean validateObject;

    private static final int RESULT_MAP_SIZE = 4;

    private PublicData publicData;

    public QueryStringProcessValidate(ValidateRuleBean validateRuleBean,
        PublicData publicData) {
        this.validateObject = validateRuleBean;
        this.publicData = publicData;
    }

    /**
     * Request parameter which exist in query string check
     * 
     * @param paramObject Http parameter
     * @throws ParamValueValidateFailException Request check exception
     * @throws ValidateException ValidateException
     */
    @Override
    public void validatorParam(Parameter paramObject)
        throws ParamValueValidateFailException, ValidateException {
        LOG.debug(
            "[WSF-ParamValidate] Begin validate querystring parameter.");
        // Query whether there is matching verification object
        if (validateObject == null) {
            return;
        }
        HashMap<String, ValidatorResult> resultMap = new HashMap<>(
            RESULT_MAP_SIZE);
        // If the lookup throws and validateExceptionProcess returns, this stays null, the loop
        // below is skipped, and every request name reaches checkRequestParamNum.
        List<BasicParamConfigBean> noteList = null;
        
        //The whitelist allows users not to configure parameters.
        //If DefaultAllParameter is not allowed, an exception occurs.
        try {
            noteList = validateObject
                .getQueryStringParamList(publicData.getRequestParamSetName());
        } catch (ValidateException ex) {
            validateExceptionProcess(resultMap, ex);
        }
        
        QueryStringParameter queryStringParameter = null;
        if (paramObject instanceof QueryStringParameter) {
            queryStringParameter = (QueryStringParameter) paramObject;

            Map<String, List<String>> queryStringParamValueMap = queryStringParameter
                .getAllParamList();
            // Record the requested parameter name for checking all the parameters
            Set<String> paramNameSet = new HashSet<>(
                queryStringParamValueMap.keySet());
            if (noteList != null) {
                for (BasicParamConfigBean basicParamConfigBean : noteList) {
                    if (basicParamConfigBean instanceof ParameterConfigBean) {
                        ParameterConfigBean parameterObject = (ParameterConfigBean) basicParamConfigBean;
                        String paramName = parameterObject.getName();
                        ErrorMessage error = new ErrorMessage(
                            parameterObject.getErrorKey(),
                            parameterObject.getErrorMessage());
                        // isNeedCheck receives the raw value list, which is null when the request
                        // lacks the parameter.
                        if (!isNeedCheck(parameterObject.isRequired(), paramName,
                            queryStringParamValueMap.get(paramName), error,
                            resultMap)) {
                            // The name is removed even when the check is skipped, so a configured
                            // parameter is never reported as unconfigured.
                            paramNameSet.remove(paramName);
                            continue;
                        }
                        // Boolean.parseBoolean yields true only for the text true in any letter
                        // case; a null or any other decode setting turns decoding off.
                        List<String> paramValueDecode = decodeParamValue(
                            queryStringParamValueMap.get(paramName),
                            Boolean.parseBoolean(parameterObject.getDecode()),
                                paramObject.getPattern());
                        validateParam(paramName, parameterObject,
                            paramValueDecode, publicData, resultMap);
                        paramNameSet.remove(paramName);
                    }
                }
            }

            // Check if the request parameter has incorrect configuration
            checkRequestParamNum(paramNameSet, validateObject.getUrl());
        } else {
            throw new ValidateException(
                "The parameter type is not as expected.");
        }

    }

    /**
     * Check whether the restricted parameters are configured incompletely, and
     * if yes, an exception is thrown.
     * 
     * @param paramNameSet Parameter name request
     * @param url url
     * @throws ParamValueValidateFailException check exception
     */
    protected void checkRequestParamNum(Set<String> paramNameSet, String url)
        throws ParamValueValidateFailException {
        // Check if the switch is enabled
        if (!isAllParamCheck(validateObject,
            configsBean.isQueryStringAllParamCheck())) {
            // No need check
            return;
        }
        // Reached only when isAllParamCheck approves for this rule and the query-string switch.
        LOG.info(
            "[WSF-ParamValidate] QueryString need validate parameter number.");
        // Set null request parameter
        if (paramNameSet.isEmpty()) {
            // Every sent name was configured, so there is nothing to compare against the
            // exclusions.
            return;
        }
        // Exclusions are looked up for this specific URL first.
        Set<String> queryStringSet = (Set) configsBean.getExcludeQueryStingParamMap()
            .get(url);
        if (EmptyUtils.isEmpty(queryStringSet)) {
            // With no URL entry, or an empty one, the public set is used instead; a URL entry
            // replaces the public set rather than adding to it.
            queryStringSet = configsBean.getPublicQueryStringParam();
        }
        // Example: the request sends page, sort and token, and only page is configured, so the set
        // is {sort, token}; with exclusions {token} it becomes {sort}, and validation fails naming
        // sort.
        paramNameSet.removeAll(queryStringSet);
        // Verification failed.
        if (!paramNameSet.isEmpty()) {
            LOG.error(
                "[WSF-ParamValidate] Config parameter is incomplete, validate fail.");
            Iterator<String> iterator = paramNameSet.iterator();
            // Only one leftover name is reported, and HashSet iteration order decides which one.
            if (iterator.hasNext()) {
                String paramName = iterator.next();
                LOG.error("[WSF-ParamValidate] Not config name is {}.",
                    LogUtils.cleanLog(paramName));
                ParamValueValidateFailException ex = new ParamValueValidateFailException();
                // The exception carries a result map built for that name rather than only a
                // message.
                ex.setResultMap(
                    ValidateFailErrorUtil.creatValidateParamConfigError(paramName));
                throw ex;
            }
        }
    }
}
