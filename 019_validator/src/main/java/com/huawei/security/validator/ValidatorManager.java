/*
 * Chooses the validation rule for a request and runs the validators that fit its parsed data.
 * getValidateObject counts the rules configured for the URI's path pattern. It then filters the
 * cached mappings by HTTP method and Ant-style path, and also by a content-type whitelist when a
 * path has several rules, and returns the rule of the top-ranked match. validatorParam takes such
 * a rule, picks a processor from the parameter object's runtime type, and checks the query string,
 * URL path and body in turn. Both maps come from FileCache.getInstance() and are only read here.
 */
package com.huawei.security.validator;

import com.huawei.security.validator.bean.Parameter;
import com.huawei.security.validator.bean.ValidateFileConfig;
import com.huawei.security.validator.bean.ValidateRuleBean;
import com.huawei.security.validator.config.FileCache;
import com.huawei.security.validator.exception.ParamValueValidateFailException;
import com.huawei.security.validator.exception.ParseRequestDataException;
import com.huawei.security.validator.exception.ValidateException;
import com.huawei.security.validator.log.WSFValidatorLog;
import com.huawei.security.validator.manager.AbstractProcessValidate;
import com.huawei.security.validator.manager.FormProcessValidate;
import com.huawei.security.validator.manager.JsonProcessValidate;
import com.huawei.security.validator.manager.QueryStringProcessValidate;
import com.huawei.security.validator.manager.UrlPathProcessValidate;
import com.huawei.security.validator.manager.XmlProcessValidate;
import com.huawei.security.validator.requestmapping.RequestSpecificMappingInfo;
import com.huawei.security.validator.requestmapping.RequestSpecificMappingInfoComparator;
import com.huawei.security.validator.util.LogUtils;
import com.huawei.security.validator.util.PublicData;
import com.huawei.security.validator.web.HttpParameter;
import com.huawei.security.validator.web.JsonParameter;
import com.huawei.security.validator.web.QueryStringParameter;
import com.huawei.security.validator.web.XmlParameter;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.springframework.util.AntPathMatcher;
import org.springframework.util.StringUtils;

public class ValidatorManager {
    private static final Logger LOG = WSFValidatorLog.getLogger();

    /**
     * At 0 or 1 rules per path the content type plays no part in matching; above that, the
     * request's content type must be whitelisted for the rule's data pattern.
     */
    private static final Integer SINGLE_RULE_SIZE = 1;

    /**
     * Fetched once when the manager is created, so this instance keeps using that map object.
     */
    private Map<RequestSpecificMappingInfo, ValidateRuleBean> catchMap
            = FileCache.getInstance().getValidateParam();

    /**
     * Maps a path pattern to its configured rules; only each set's size is used, compared against
     * SINGLE_RULE_SIZE.
     */
    private Map<String, Set<String>> validateRuleSizeMap = FileCache
            .getInstance()
            .getValidateRuleSize();

    private AntPathMatcher matcher = new AntPathMatcher();

    /**
     * An unsupported parameter type throws ValidateException before any check runs. Otherwise the
     * checks run as query string (JSON and XML only), then URL path (when present), then body. The
     * first exception stops the rest, so a query-string failure hides path and body errors.
     */
    public void validatorParam(Parameter paramObject, ValidateRuleBean validateObject, PublicData publicData)
            throws ParamValueValidateFailException, ParseRequestDataException, ValidateException {
        AbstractProcessValidate processValidate = null;

        if (paramObject instanceof HttpParameter) {
            processValidate = new FormProcessValidate(validateObject, publicData);
        } else if (paramObject instanceof JsonParameter) {
            processValidate = new JsonProcessValidate(validateObject, publicData);
            // JSON and XML requests get their query string checked here, at once; the form and
            // query-string branches have no such extra step.
            validateQueryString(publicData, validateObject);
        } else if (paramObject instanceof XmlParameter) {
            processValidate = new XmlProcessValidate(validateObject, publicData);
            validateQueryString(publicData, validateObject);
        } else if (paramObject instanceof QueryStringParameter) {
            processValidate = new QueryStringProcessValidate(validateObject, publicData);
        } else {
            LOG.error("[WSF-ParamValidate] Not support the data type.");
            throw new ValidateException("Not support the data type.");
        }

        if (publicData.getUrlPathParameter() != null) {
            UrlPathProcessValidate urlPathProcess = new UrlPathProcessValidate(validateObject, publicData);
            urlPathProcess.validatorParam(publicData.getUrlPathParameter());
            LOG.info("[WSF-ParamValidate] End validate url path parameter.");
        }

        processValidate.validatorParam(paramObject);
    }

    /**
     * Returns null when no mapping matches. fileConfig is read only by the whitelist check, so it
     * may be null whenever contentType is empty or the path has at most one rule.
     */
    public ValidateRuleBean getValidateObject(String uri, String method,
                                              String contentType, ValidateFileConfig fileConfig) {
        LOG.debug("[WSF-ParamValidate] Request method {}, request uri : {}.",
                LogUtils.cleanLog(method), LogUtils.cleanLog(uri));
        List<RequestSpecificMappingInfo> mappingInfoList = new ArrayList<>(catchMap.size());
        // number of rules configured for the first pattern matching the uri
        int ruleSize = 0;
        Iterator<Map.Entry<String, Set<String>>> iterator = validateRuleSizeMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Set<String>> entry = iterator.next();
            if (matcher.match(entry.getKey(), uri)) {
                ruleSize = validateRuleSizeMap.get(entry.getKey()).size();
                break;
            }
        }

        for (RequestSpecificMappingInfo info : catchMap.keySet()) {
            boolean isLoad = false;
            // With no content type, a JSON-to-form or XML-to-form conversion rule, or at most one
            // rule, the method and path alone decide. Only the first of info's patterns is
            // compared.
            if (StringUtils.isEmpty(contentType)
                    || isSpecialDataPattern(info.getDataPattern())
                    || ruleSize <= SINGLE_RULE_SIZE) {
                isLoad = info.matchesRequestMethod(method)
                        && matcher.match(info.getPatterns()[0], uri);
            } else {
                if (ruleSize > SINGLE_RULE_SIZE) {
                    // Several rules share the path, so the content type separates them:
                    // application/json;charset=UTF-8 keeps a json rule whose whitelist has
                    // application/json and drops a form rule.
                    isLoad = info.matchesRequestMethod(method)
                            && matcher.match(info.getPatterns()[0], uri)
                            && isContentTypeInWhiteList(contentType, info.getDataPattern(), fileConfig);
                } else {
                    LOG.info("[WSF-ParamValidate] WSF configuration is not match with the request.");
                }
            }
            if (isLoad) {
                LOG.debug("[WSF-ParamValidate] Find one match validate rule config uri: {}.",
                        info.getPatterns()[0]);
                mappingInfoList.add(info);
            }
        }

        if (mappingInfoList.isEmpty()) {
            LOG.debug("[WSF-ParamValidate] Can't find matched config validate rule.");
            return null;
        }
        // AntPathMatcher's comparator for this URI ranks more specific patterns first; the first
        // candidate after sorting wins, and its rule is read back from catchMap.
        Comparator<String> patternComparator = matcher.getPatternComparator(uri);
        mappingInfoList.sort(new RequestSpecificMappingInfoComparator(patternComparator));

        RequestSpecificMappingInfo info = mappingInfoList.get(0);
        LOG.debug("[WSF-ParamValidate] Get config validate rule, matching uri: {}.", info);
        return catchMap.get(info);
    }

    private boolean isContentTypeInWhiteList(String contentType, String dataPattern,
                                             ValidateFileConfig fileConfig) {
        LOG.info("[WSF-ParamValidate] Check whether contentType in white list or not, dataPattern is \"{}\"",
                dataPattern);
        String[] contentTypes;
        // Only the exact lowercase patterns xml, json and form have whitelists; anything else,
        // including JSON in capitals, returns false. Each whitelist is one string whose entries
        // are separated by #;#.
        switch (dataPattern) {
            case "xml":
                contentTypes = fileConfig.getXmlContentTypeWhiteList().split("#;#");
                break;
            case "json":
                contentTypes = fileConfig.getJsonContentTypeWhiteList().split("#;#");
                break;
            case "form":
                contentTypes = fileConfig.getFormContentTypeWhiteList().split("#;#");
                break;
            default:
                LOG.error("[WSF-ParamValidate] Error dataPattern.");
                return false;
        }
        // This is a case-insensitive prefix test, so media-type parameters may follow: TEXT/XML;
        // charset=utf-8 matches the entry text/xml.
        for (String item : contentTypes) {
            if (contentType.toLowerCase(Locale.ROOT).startsWith(item.toLowerCase(Locale.ROOT))) {
                return true;
            }
        }
        LOG.error("[WSF-ParamValidate] ContentTypes is empty or content type does not in white list");
        return false;
    }

    private boolean isSpecialDataPattern(String dataPattern) {
        return "json_conversion_form".equalsIgnoreCase(dataPattern)
                || "xml_conversion_form".equalsIgnoreCase(dataPattern);
    }

    private void validateQueryString(PublicData publicData, ValidateRuleBean validateObject)
            throws ParamValueValidateFailException, ValidateException {
        QueryStringProcessValidate queryStringProcess = new QueryStringProcessValidate(validateObject, publicData);
        queryStringProcess.validatorParam(publicData.getQueryStringParameter());
    }

}
