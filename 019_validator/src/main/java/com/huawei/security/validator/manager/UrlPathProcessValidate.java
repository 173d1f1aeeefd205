/*
 * Validates parameters taken from URL path segments against the rule bean for the request's
 * parameter set. validatorParam copies the request's path-parameter map. For each configured rule
 * it strips the first and last character of the configured name, removes that name's value from
 * the copy, and validates it as a one-element list, with one result map shared across rules. Names
 * still in the copy afterwards were not configured; they go to checkUrlPathParamNum. When
 * all-parameter checking applies, that method throws on the first name not in the excluded set. A
 * parameter object of another type raises ValidateException.
 */
package com.huawei.security.validator.manager;

import com.huawei.security.validator.bean.BasicParamConfigBean;
import com.huawei.security.validator.bean.Parameter;
import com.huawei.security.validator.bean.ParameterConfigBean;
import com.huawei.security.validator.bean.ValidateRuleBean;
import com.huawei.security.validator.bean.ValidatorResult;
import com.huawei.security.validator.exception.ParamValueValidateFailException;
import com.huawei.security.validator.exception.ValidateException;
import com.huawei.security.validator.log.WSFValidatorLog;
import com.huawei.security.validator.util.LogUtils;
import com.huawei.security.validator.util.PublicData;
import com.huawei.security.validator.util.ValidateFailErrorUtil;
import com.huawei.security.validator.web.UrlPathParameter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;

public class UrlPathProcessValidate extends AbstractProcessValidate {
    private static final Logger LOG = WSFValidatorLog.getLogger();

    /**
     * Custom validation object
     */
    private ValidateRuleBean validateObject;
    private static final int RESULT_MAP_SIZE = 4;

    private PublicData publicData;

    public UrlPathProcessValidate(ValidateRuleBean validateRuleBean,
        PublicData publicData) {
        this.validateObject = validateRuleBean;
        this.publicData = publicData;
    }

    /**
     * Url path parameter check
     * 
     * @param paramObject Parameter object
     * @throws ParamValueValidateFailException Request check exception
     * @throws ValidateException ValidateException
     */
    @Override
    public void validatorParam(Parameter paramObject)
        throws ParamValueValidateFailException, ValidateException {
        LOG.debug(
            "[WSF-ParamValidate] Begin validate url path parameter.");
        // Query whether there is matching verification object
        if (validateObject == null) {
            LOG.info("[WSF-ParamValidate] Don't need validate parameter.");
            return;
        }
        UrlPathParameter urlPathParameter = null;
        if (paramObject instanceof UrlPathParameter) {
            urlPathParameter = (UrlPathParameter) paramObject;
            // URL path matching verification object
            List<BasicParamConfigBean> noteList = validateObject
                .getUrlPathParamList(publicData.getRequestParamSetName());
            // Copied so that removing names below does not change the map held by the
            // UrlPathParameter.
            Map<String, String> urlParamValueMap = new HashMap<>(
                urlPathParameter.getUrlPathMap());
            HashMap<String, ValidatorResult> resultMap = new HashMap<>(
                RESULT_MAP_SIZE);
            for (BasicParamConfigBean basicParamConfigBean : noteList) {
                if (basicParamConfigBean instanceof ParameterConfigBean) {
                    ParameterConfigBean parameterObject = (ParameterConfigBean) basicParamConfigBean;
                    String paramName = parameterObject.getName();
                    // Strip the enclosing characters of the configured
                    // url path parameter name
                    paramName = paramName.substring(1, paramName.length() - 1);
                    // Need delete，otherwise the leftover
                    // UrlPathParameters of urlParamValueMap can not be
                    // judged
                    String urlPathValue = urlParamValueMap.remove(paramName);
                    List<String> valueList = new ArrayList<>(10);
                    valueList.add(urlPathValue);
                    validateParam(paramName, parameterObject, valueList,
                        publicData, resultMap);

                }
            }
            // check if there are parameter names that are not configured
            checkUrlPathParamNum(urlParamValueMap.keySet());
        } else {
            throw new ValidateException(
                "The parameter type is not as expected.");
        }
    }

    private void checkUrlPathParamNum(Set<String> paramNameSet)
        throws ParamValueValidateFailException {
        // Check only if the switch is enabled
        if (!isAllParamCheck(validateObject,
            configsBean.isUrlPathAllParamCheck())) {
            // Leftover names are allowed when all-parameter checking does not apply to this rule.
            return;
        }
        LOG.info(
            "[WSF-ParamValidate] Need validate url path parameter number.");

        // Unlike the query-string check, the exclusions come from one global set rather than a
        // per-URL map.
        Set<String> excludeUrlPathSet = configsBean.getExcludeUrlPathParam();

        // Example: leftovers {lang, ver} with exclusions {ver}: ver passes and lang throws; the
        // first name not excluded, in set iteration order, stops the loop.
        for (String paramName : paramNameSet) {
            if (!excludeUrlPathSet.contains(paramName)) {
                LOG.error(
                    "[WSF-ParamValidate] Whitelist is not contain the parameter name, not config parameter name is {}.",
                    LogUtils.cleanLog(paramName));
                ParamValueValidateFailException ex = new ParamValueValidateFailException();
                ex.setResultMap(
                    ValidateFailErrorUtil.creatValidateParamConfigError(paramName));
                throw ex;
            }
        }
    }
}
