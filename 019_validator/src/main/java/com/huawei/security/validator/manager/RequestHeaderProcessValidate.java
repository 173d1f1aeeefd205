/*
 * Validates HTTP request headers against header rules, each tied to an Ant-style URL pattern. The
 * list-based validatorParam normalizes the request path, skips rules whose pattern does not match
 * it, rejects forbidden headers that carry text, and passes present non-forbidden headers to
 * validateParam. validateParam runs the rule's validators and throws when the result fails. The
 * inherited single-argument validatorParam does nothing, so header checks happen only through the
 * list overload.
 */
package com.huawei.security.validator.manager;

import com.huawei.security.validator.bean.BasicParamConfigBean;
import com.huawei.security.validator.bean.HeaderParam;
import com.huawei.security.validator.bean.Parameter;
import com.huawei.security.validator.bean.ValidatorBean;
import com.huawei.security.validator.bean.ValidatorResult;
import com.huawei.security.validator.exception.ParamValueValidateFailException;
import com.huawei.security.validator.exception.ValidateException;
import com.huawei.security.validator.log.WSFValidatorLog;
import com.huawei.security.validator.util.EmptyUtils;
import com.huawei.security.validator.util.LogUtils;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.springframework.util.AntPathMatcher;

public class RequestHeaderProcessValidate extends AbstractProcessValidate {
    private static final Logger LOG = WSFValidatorLog.getLogger();
    /**
     * Shared across calls; token trimming is switched off on it at the start of each list
     * validation.
     */
    private final AntPathMatcher matcher = new AntPathMatcher();

    @Override
    public void validatorParam(Parameter paramObject) {
    }

    /**
     * Request header validation
     * 
     * @param headerParamList Request header validation rule
     * @param request Http request
     * @throws ParamValueValidateFailException Request header check exception
     * @throws ValidateException ValidateException
     */
    public void validatorParam(List<HeaderParam> headerParamList,
        HttpServletRequest request)
        throws ParamValueValidateFailException, ValidateException {
        String requestUri = getNormalizeRequestURI(request);
        LOG.debug(
            "[WSF-HeaderValidate] Begin to validate request-header, request url: {}.",
            LogUtils.cleanLog(requestUri));
        // Don't trim tokens, so that a path containing spaces
        // is not matched against a trimmed pattern
        matcher.setTrimTokens(false);
        // Rules run in list order and the first failure throws, so later rules are not checked.
        for (HeaderParam rule : headerParamList) {
            String headerName = rule.getName();
            String urlPattern = rule.getUrlPattern();
            boolean forbidden = rule.isForbidden();
            String headerValue = request.getHeader(headerName);
            if (!matcher.match(urlPattern, requestUri)) {
                LOG.debug(
                    "[WSF-HeaderValidate] Don't need to validate request-header: {}.",
                    headerName);
                continue;
            }
            // A forbidden header is rejected only when EmptyUtils.hasText accepts its value;
            // otherwise it is neither rejected nor validated.
            if (forbidden && EmptyUtils.hasText(headerValue)) {
                LOG.error(
                    "[WSF-HeaderValidate] Request-header validate failed, reason is header is forbidden. Header name: "
                        + headerName);
                throw new ParamValueValidateFailException(
                    "Request header : " + headerName + " is forbidden.");
            }

            // An absent header is skipped here, so a missing required header is not reported by
            // this loop; a present but empty value still goes to validateParam.
            if (!forbidden && headerValue != null) {
                validateParam(headerName, rule, headerValue);
            }
        }
    }

    /**
     * Validate parameters
     * 
     * @param paramName Parameter name
     * @param parameterObject The parameters that need validate
     * @param paramValue Parameter value
     * @throws ParamValueValidateFailException The field parameter check failed exception
     * @throws ValidateException ValidateException
     */
    protected void validateParam(String paramName,
        BasicParamConfigBean parameterObject, String paramValue)
        throws ParamValueValidateFailException, ValidateException {
        LOG.info("[WSF-HeaderValidate] Begin validate request-header: {}.",
            paramName);

        List<ValidatorBean> validatorsList = parameterObject.getValidatorList();

        // A header rule with no validators is logged and then accepted.
        if (EmptyUtils.isEmpty(validatorsList)) {
            LOG.error(
                "[WSF-HeaderValidate] Request-header: {} does not config validator.",
                paramName);
            return;
        }

        ValidatorResult result = null;

        // Validators run only when isRequire approves; otherwise result stays null and the header
        // counts as passed.
        if (isRequire(parameterObject.isRequired(), paramValue)) {
            result = validators(parameterObject, paramValue, null);
        }

        if (result == null) {
            result = new ValidatorResult(true);
        }
        LOG.info(
            "[WSF-HeaderValidate] Request-header: {}, validate result: {}.",
            paramName, result.isValidateResule());
        if (!result.isValidateResule()) {
            throw new ParamValueValidateFailException(
                "Request-header: " + paramName + " is validate failed.");
        }
    }

    /**
     * Get the normalized request path
     *
     * @param request Http request
     * @return String Request path
     */
    private String getNormalizeRequestURI(HttpServletRequest request) {
        String uri = request.getServletPath();
        if (request.getPathInfo() != null) {
            uri = uri + request.getPathInfo();
        }
        // An empty combined path becomes / so that root patterns can still match.
        return (uri.length() > 0) ? uri : "/";
    }
}
