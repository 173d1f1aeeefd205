/*
 * Validates the parameters of a JSON request against the rule bean chosen for the request's
 * parameter set. validatorParam first looks up the configured parameter list and hands any lookup
 * failure to validateExceptionProcess with the shared result map. It then validates common
 * parameters through processJsonNodeList. Wildcard rules follow: each rule name is used as a
 * regular expression against the request parameter names, and each entry that gets handled is
 * removed from the map, so only unhandled names reach checkJsonParamNum at the end. A parameter
 * object that is not a JsonParameter raises ValidateException.
 */
package com.huawei.security.validator.manager;

import com.huawei.security.validator.bean.BasicParamConfigBean;
import com.huawei.security.validator.bean.ErrorMessage;
import com.huawei.security.validator.bean.Parameter;
import com.huawei.security.validator.bean.ParameterConfigBean;
import com.huawei.security.validator.bean.ValidateRuleBean;
import com.huawei.security.validator.bean.ValidatorResult;
import com.huawei.security.validator.exception.ParamValueValidateFailException;
import com.huawei.security.validator.exception.ParseRequestDataException;
import com.huawei.security.validator.exception.ValidateException;
import com.huawei.security.validator.log.WSFValidatorLog;
import com.huawei.security.validator.util.EmptyUtils;
import com.huawei.security.validator.util.PublicData;
import com.huawei.security.validator.web.JsonParameter;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.slf4j.Logger;

public class JsonProcessValidate extends AbstractProcessValidate {
    private static final Logger LOG = WSFValidatorLog.getLogger();

    /**
     * Custom validation object，need config validator
     */
    private ValidateRuleBean validateObject;

    private static final int RESULT_MAP_SIZE = 4;

    private PublicData publicData;

    public JsonProcessValidate(ValidateRuleBean validateRuleBean,
        PublicData publicData) {
        this.validateObject = validateRuleBean;
        this.publicData = publicData;
    }

    /**
     * Validate json parameters
     * 
     * @param paramObject Object that need validate
     * @throws ParamValueValidateFailException Entity parameter check exception
     * @throws ParseRequestDataException ParseRequestDataException
     * @throws ValidateException ValidateException
     */
    @Override
    public void validatorParam(Parameter paramObject)
        throws ParamValueValidateFailException, ParseRequestDataException,
        ValidateException {
        // Query whether there is matching verification object
        if (validateObject == null) {
            // A null rule bean means no rule covers this request, so nothing is checked, leftover
            // parameters included.
            LOG.info("[WSF-ParamValidate] Don't need validate parameter.");
            return;
        }

        // Passed to each helper below; it is created per call, so no results carry over between
        // requests.
        Map<String, ValidatorResult> resultMap = new HashMap<>(
            RESULT_MAP_SIZE);
        List<BasicParamConfigBean> jsonNoteList = null;
        
        //The whitelist allows users not to configure parameters.
        //If DefaultAllParameter is not allowed, an exception occurs.
        try {
            jsonNoteList = validateObject
                .getParamList(publicData.getRequestParamSetName());
        } catch (ValidateException ex) {
            // The exception goes to validateExceptionProcess instead of leaving this method
            // directly; if that returns, processing continues with jsonNoteList still null.
            validateExceptionProcess(resultMap, ex);
        }
        Map<String, List<String>> jsonAllInfoMap = null;
        if (paramObject instanceof JsonParameter) {
            JsonParameter jsonObject = (JsonParameter) paramObject;
            // Maps each request parameter name to its values; the wildcard step removes entries
            // from this map in place, so the leftover check sees only names that no wildcard rule
            // handled.
            jsonAllInfoMap = jsonObject.getAllParamInfo();
            //Common parameters
            processJsonNodeList(jsonNoteList, resultMap, jsonAllInfoMap,publicData);

            // Fetched outside the try block, so a ValidateException from this lookup propagates to
            // the caller.
            List<BasicParamConfigBean> noteList = validateObject
                .getWildCardParamList(publicData.getRequestParamSetName());

            // Need to verify the wildcard parameters
            if (!EmptyUtils.isEmpty(noteList)) {
                LOG.info(
                    "[WSF-ParamValidate] Need to validate wildcard parameter.");
                //Matched entries are removed from jsonAllInfoMap while validating
                validateWildcardParameter(jsonAllInfoMap, resultMap, noteList);
            }

            //Input the leftover requestParam parameters and check if they are configured
            checkJsonParamNum(jsonAllInfoMap, validateObject);
        } else {
            throw new ValidateException(
                "The parameter type is not as expected.");
        }
    }

    /**
     * For each wildcard rule, compiles the rule name into a pattern and validates every request
     * parameter whose whole name matches it, removing each handled entry from
     * requestParamValueMap. For example, a rule named item[0-9]+ handles item1 and item22 but
     * leaves item1x for the leftover check, because matches() needs the full name to match.
     */
    private void validateWildcardParameter(
            Map<String, List<String>> requestParamValueMap, Map<String, ValidatorResult> resultMap,
            List<BasicParamConfigBean> noteList)
        throws ValidateException, ParamValueValidateFailException {
        for (BasicParamConfigBean wildcardParam : noteList) {
            ParameterConfigBean parameterObject = null;
            if (wildcardParam instanceof ParameterConfigBean) {
                parameterObject = (ParameterConfigBean) wildcardParam;
                //wildcardParamName is the wildcard name of parameterObject, not the actual name of the requestParam parameter
                String wildcardParamName = parameterObject.getName();
                boolean isRequire = parameterObject.isRequired();
                ErrorMessage error = new ErrorMessage(
                    parameterObject.getErrorKey(),
                    parameterObject.getErrorMessage());
                // When isNeedCheck says no check is needed, the rule is skipped and none of its
                // matching entries are removed, so they remain for checkJsonParamNum.
                if (!isNeedCheck(isRequire, wildcardParamName,
                    requestParamValueMap, error, resultMap)) {
                    continue;
                }
                boolean isMatches = false;
                //wildcardParamName converts to the regex expression paramNamePattern
                //and is matched with requestParam names in order to validate the parameters configured for paramNamePattern
                Pattern paramNamePattern = Pattern.compile(wildcardParamName);
                // An explicit iterator is used because entries are removed inside the loop;
                // removing through the map during a for-each loop would throw
                // ConcurrentModificationException.
                Iterator<Map.Entry<String, List<String>>> iterator = requestParamValueMap
                        .entrySet().iterator();
                while(iterator.hasNext()) {
                    Map.Entry<String, List<String>> requestParamEntry = iterator.next();
                    String requestParamName = requestParamEntry.getKey();
                    List<String> requestParams = requestParamEntry.getValue();
                    if (paramNamePattern.matcher(requestParamName).matches()) {
                        isMatches = true;
                        //empty parameter value
                        if ( EmptyUtils.isEmpty(requestParams)) {
                            if (!isRequire) {
                                // An empty value that is not required is recorded under the
                                // wildcard name, removed from the map, and skips field validation.
                                emptyNotRequiredHandler(resultMap, wildcardParamName);
                                iterator.remove();
                                continue;
                            } else {
                                // A required empty value is reported under the actual request name
                                // and then still falls through to validateParam below.
                                emptyRequiredHandler(requestParamName, error, resultMap);
                            }
                        }
                        //field validation
                        validateParam(requestParamName, parameterObject, requestParams, publicData,
                            resultMap);
                        iterator.remove();
                    }
                }
                // No request name matched: a required rule is reported as empty under its pattern
                // name; otherwise it is recorded as an allowed empty.
                if (!isMatches) {
                    if (isRequire) {
                        emptyRequiredHandler(wildcardParamName, error, resultMap);
                    } else {
                        emptyNotRequiredHandler(resultMap, wildcardParamName);
                    }

                }

            } else {
                // Entries of any other type are only logged; they neither validate nor remove
                // request entries.
                LOG.error(
                    "[WSF-ParamValidate] WildCardParamList contains object which is not ParameterConfigBean.");
            }

        }

       
    }
}
