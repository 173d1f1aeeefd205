/*
 * Checks one CheckInputDetail against the loaded attack rules and throws BadRequestCheckException
 * when any rule matches. check picks the rule set in a fixed order: the check types passed in,
 * then those stored by init, then every enabled definition. Each check type runs fixed rule files,
 * named by key, against only the request parts that are non-empty. Every location check goes
 * through checkValueProcess, which first tests the rule's main pattern with its prefilter and then
 * tests each supplemental pattern. The first match stops the whole check, so any rules after it
 * are not evaluated.
 */
package com.huawei.security.checkengine.engine;

import com.huawei.security.checkengine.bean.BadRequestDefinition;
import com.huawei.security.checkengine.bean.BaseDefinitionClass;
import com.huawei.security.checkengine.bean.CheckInputDetail;
import com.huawei.security.checkengine.bean.WordDictionaryClass;
import com.huawei.security.checkengine.exception.BadRequestCheckException;
import com.huawei.security.checkengine.exception.CheckEngineException;
import com.huawei.security.checkengine.exception.NotCheckContentException;
import com.huawei.security.checkengine.exception.RuleLoadingException;
import com.huawei.security.checkengine.util.CheckTypeEnum;
import com.huawei.security.checkengine.util.EmptyUtils;
import com.huawei.security.checkengine.util.ServerUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BadInputCheckAttack extends AbstractEngine {
    private static final Logger LOG = LoggerFactory.getLogger(BadInputCheckAttack.class);

    /**
     * Default check types stored by init, used when check is given a null type array; null means
     * all rules apply.
     */
    private CheckTypeEnum[] checkType;

    @Override
    public void init(CheckTypeEnum[] checkType) throws RuleLoadingException {
        if (checkType != null) {
            this.checkType = new CheckTypeEnum[checkType.length];
            // Copying the array means later changes to the caller's array do not affect the stored
            // types. A null argument keeps the array from any earlier init.
            System.arraycopy(checkType, 0, this.checkType, 0, checkType.length);
        }

        // 加载ce规则文件
        loadRule();
    }

    @Override
    public void check(Object input, CheckTypeEnum[] checkType, Object object, Properties overrideProps)
            throws CheckEngineException {
        // Only CheckInputDetail is accepted; any other type, including null, is rejected before
        // any rule runs.
        if (!(input instanceof CheckInputDetail)) {
            throw new BadRequestCheckException("Input is not the exactly type: CheckInputDetail.");
        }
        CheckInputDetail badInput = (CheckInputDetail) input;
        // The fallback applies only to null: an empty non-null array runs no checks at all. For
        // example, after init with {XSS} and a call with null types, only xssCheck runs.
        if (checkType != null) {
            checkBadRequest(checkType, badInput);
        } else if (this.checkType != null) {
            checkBadRequest(this.checkType, badInput);
        } else {
            checkBadRequestByAllRules(badInput);
        }
    }

    /**
     * Walks every loaded definition. A value that is not a BadRequestDefinition aborts the whole
     * run, while disabled definitions are skipped quietly.
     */
    private void checkBadRequestByAllRules(CheckInputDetail badInput) throws BadRequestCheckException {
        for (Map.Entry<String, BaseDefinitionClass> requestEntry : definitionMap.entrySet()) {
            String definitionName = requestEntry.getKey();
            BaseDefinitionClass definitionClass = requestEntry.getValue();
            if (!(definitionClass instanceof BadRequestDefinition)) {
                throw new BadRequestCheckException("[WSF-CheckEngine] Request definition is null, rule file name:" + definitionName);
            }
            BadRequestDefinition requestDefinition = (BadRequestDefinition) definitionClass;
            if (!requestDefinition.isEnabled()) {
                continue;
            }
            LOG.info("[WSF-CheckEngine] {} begin check.", definitionName);
            // For each enabled definition, all five request locations are tested in this order:
            // query string, parameters, headers, cookies, servlet path. These calls do not check
            // whether a location is empty first.
            checkQueryString(requestDefinition, badInput, definitionName);
            checkParamValues(requestDefinition, badInput, definitionName);
            checkHeadValues(requestDefinition, badInput, definitionName);
            checkCookieValues(requestDefinition, badInput, definitionName);
            checkServletValues(requestDefinition, badInput, definitionName);
            LOG.info("[WSF-CheckEngine] {} end check.", definitionName);
        }
    }

    /**
     * Each listed type maps to a fixed set of rule files. The types run in array order and stop at
     * the first match or error.
     */
    private void checkBadRequest(CheckTypeEnum[] badRequestCheckType, CheckInputDetail badInput) throws CheckEngineException {
        // 按照类型检测
        for (CheckTypeEnum checkTypeEnum : badRequestCheckType) {
            // Null entries in the array are ignored rather than treated as an unsupported type.
            if (checkTypeEnum == null) {
                continue;
            }
            switch (checkTypeEnum) {
                case SQL_INJECTION:
                    // SQL注入检测
                    sqlInjectionCheck(badInput);
                    break;
                case XSS:
                    // XSS跨站脚本攻击检测
                    xssCheck(badInput);
                    break;
                case COMMAND_INJECTION:
                    // 命令注入检测
                    commandInjectionCheck(badInput);
                    break;
                case LDAP_INJECTION:
                    // ldap注入检测
                    ldapInjectionCheck(badInput);
                    break;
                case DIRECTORY_TRAVERSAL:
                    directoryTraversal(badInput);
                    break;
                // Any other enum constant fails the whole check with NotCheckContentException, so
                // a new CheckTypeEnum value needs its own case here.
                default:
                    LOG.error("[WSF-CheckEngine] Do not support check type, check type is {}.", checkTypeEnum.getCheckTypeName());
                    throw new NotCheckContentException("[WSF-CheckEngine] Can't check inputStream content, please set correct check type.");
            }
        }
    }

    /**
     * The four map-based location helpers share one pattern: they pick the request map for their
     * location and the matching pattern and prefilter from the definition, then pass them to
     * checkValueProcess.
     */
    private void checkQueryString(BadRequestDefinition requestDefinition, CheckInputDetail badInput, String entry)
        throws BadRequestCheckException {
        Map<String, String[]> queryStringMap = badInput.getQueryStringMap();
        Pattern queryStringPattern = requestDefinition.getQueryStringPattern();
        WordDictionaryClass queryStringFilter = requestDefinition.getQueryStringPrefilter();
        checkValueProcess(queryStringMap, queryStringFilter, queryStringPattern, entry, requestDefinition);
    }

    private void checkParamValues(BadRequestDefinition requestDefinition, CheckInputDetail badInput, String entry)
        throws BadRequestCheckException {
        Map<String, String[]> parameterMap = badInput.getParameterMap();
        Pattern parameterValuePattern = requestDefinition.getRequestParamValuePattern();
        WordDictionaryClass queryStringFilter = requestDefinition.getRequestParamValuePrefilter();
        checkValueProcess(parameterMap, queryStringFilter, parameterValuePattern, entry, requestDefinition);
    }

    private void checkHeadValues(BadRequestDefinition requestDefinition, CheckInputDetail badInput, String entry)
        throws BadRequestCheckException {
        Map<String, String[]> headerMap = badInput.getHeaderMap();
        Pattern headValuePattern = requestDefinition.getHeaderValuePattern();
        WordDictionaryClass queryStringFilter = requestDefinition.getHeaderValuePrefilter();
        checkValueProcess(headerMap, queryStringFilter, headValuePattern, entry, requestDefinition);
    }

    private void checkCookieValues(BadRequestDefinition requestDefinition, CheckInputDetail badInput, String entry)
        throws BadRequestCheckException {
        Map<String, String[]> cookieMap = badInput.getCookieMap();
        Pattern cookiePattern = requestDefinition.getCookieValuePattern();
        WordDictionaryClass queryStringFilter = requestDefinition.getCookieValuePrefilter();
        checkValueProcess(cookieMap, queryStringFilter, cookiePattern, entry, requestDefinition);
    }

    private void checkServletValues(BadRequestDefinition requestDefinition, CheckInputDetail badInput, String entry)
        throws BadRequestCheckException {
        Pattern servletPathPattern = requestDefinition.getServletPathPattern();
        WordDictionaryClass queryStringFilter = requestDefinition.getServletPathPrefilter();
        // The single servlet path is wrapped in a one-entry map under an empty key, so the same
        // map-based matcher can test it like any other location.
        Map<String, String[]> serverPathMap = new HashMap<>(1);
        String[] array = new String[]{badInput.getServletPath()};
        serverPathMap.put("", array);
        checkValueProcess(serverPathMap, queryStringFilter, servletPathPattern, entry, requestDefinition);
    }

    /**
     * mapKey carries the rule file name and is used only in logging. Supplemental rules run only
     * when the main pattern finds no match, and they are tested against the same location map.
     */
    private void checkValueProcess(Map<String, String[]> map, WordDictionaryClass preFilter, Pattern pattern, String mapKey, BadRequestDefinition definition)
        throws BadRequestCheckException {
        // A match on the main pattern, filtered by the prefilter, throws at once, so supplemental
        // rules are not tried for this input.
        if (ServerUtil.isVariantMatching(map, preFilter, pattern)) {
            LOG.error("[WSF-CheckEngine] {}, check rule file name: {}.", definition.getDescription(), mapKey);
            throw new BadRequestCheckException("Input exists attack risk");
        }
        LOG.debug("[WSF-CheckEngine] Supplemental rules check.");
        Map<String, Pattern> supplementalRulesMap = definition.getSupplementalRulesMap();
        // A definition with no supplemental rules ends the check for this location here.
        if (EmptyUtils.isEmpty(supplementalRulesMap)) {
            LOG.debug("[WSF-CheckEngine] Supplemental rules is not need.");
            return;
        }
        for (Map.Entry<String, Pattern> entry : supplementalRulesMap.entrySet()) {
            // Supplemental patterns are tested without a prefilter, and the first one that matches
            // throws.
            if (ServerUtil.isVariantMatching(map, null, entry.getValue())) {
                LOG.error("[WSF-CheckEngine] {} rule check, exist attack risk.", entry.getKey());
                throw new BadRequestCheckException("Input exists attack risk");
            }
        }
    }

    /**
     * The SQL rules run in pairs, file 0 then file 1, on the query string and then the parameters;
     * a location with an empty map is skipped.
     */
    private void sqlInjectionCheck(CheckInputDetail badInput) throws CheckEngineException {
        String checkDefinitionName = null;
        // 1.检测url是否存在SQL注入攻击
        if (!EmptyUtils.isEmpty(badInput.getQueryStringMap())) {
            LOG.debug("[WSF-CheckEngine] 1A0_SQL-Injection-URL.ce rule begin check.");
            checkDefinitionName = "1A0_SQL-Injection-URL.ce";
            // getDefinition throws if the rule file was not loaded, so a missing rule file fails
            // this check instead of skipping it.
            checkQueryString(getDefinition(checkDefinitionName), badInput, checkDefinitionName);
            LOG.debug("[WSF-CheckEngine] 1A1_SQL-Injection-URL.ce rule begin check.");
            checkDefinitionName = "1A1_SQL-Injection-URL.ce";
            checkQueryString(getDefinition(checkDefinitionName), badInput, checkDefinitionName);
        }
        // 2.检测请求参数是否存在SQL注入攻击
        if (!EmptyUtils.isEmpty(badInput.getParameterMap())) {
            LOG.debug("[WSF-CheckEngine] 1B0_SQL-Injection-Param.ce rule begin check.");
            checkDefinitionName = "1B0_SQL-Injection-Param.ce";
            checkParamValues(getDefinition(checkDefinitionName), badInput, checkDefinitionName);
            LOG.debug("[WSF-CheckEngine] 1B1_SQL-Injection-Param.ce rule begin check.");
            checkDefinitionName = "1B1_SQL-Injection-Param.ce";
            checkParamValues(getDefinition(checkDefinitionName), badInput, checkDefinitionName);
        }
    }

    /**
     * Four locations, each with a pair of rule files: query string, parameters, headers, cookies.
     * For example, input with only cookies runs just 2D0 and then 2D1.
     */
    private void xssCheck(CheckInputDetail badInput) throws CheckEngineException {
        String checkDefinitionName = null;
        // 1.对URL query字串的XSS跨站脚本攻击检测
        if (!EmptyUtils.isEmpty(badInput.getQueryStringMap())) {
            LOG.debug("[WSF-CheckEngine] 2A0_XSS-URL.ce rule begin check.");
            checkDefinitionName = "2A0_XSS-URL.ce";
            checkQueryString(getDefinition(checkDefinitionName), badInput, checkDefinitionName);
            LOG.debug("[WSF-CheckEngine] 2A1_XSS-URL.ce rule begin check.");
            checkDefinitionName = "2A1_XSS-URL.ce";
            checkQueryString(getDefinition(checkDefinitionName), badInput, checkDefinitionName);
        }
        // 2.对请求参数的XSS跨站脚本攻击检测
        if (!EmptyUtils.isEmpty(badInput.getParameterMap())) {
            LOG.debug("[WSF-CheckEngine] 2B0_XSS-Param.ce rule begin check.");
            checkDefinitionName = "2B0_XSS-Param.ce";
            checkParamValues(getDefinition(checkDefinitionName), badInput, checkDefinitionName);
            LOG.debug("[WSF-CheckEngine] 2B1_XSS-Param.ce rule begin check.");
            checkDefinitionName = "2B1_XSS-Param.ce";
            checkParamValues(getDefinition(checkDefinitionName), badInput, checkDefinitionName);
        }
        // 3.对头数据的XSS跨站脚本攻击检测
        if (!EmptyUtils.isEmpty(badInput.getHeaderMap())) {
            // The header rules apply only when the header map is non-empty.
            LOG.debug("[WSF-CheckEngine] 2C0_XSS-Header.ce rule begin check.");
            checkDefinitionName = "2C0_XSS-Header.ce";
            checkHeadValues(getDefinition(checkDefinitionName), badInput, checkDefinitionName);
            LOG.debug("[WSF-CheckEngine] 2C1_XSS-Header.ce rule begin check.");
            checkDefinitionName = "2C1_XSS-Header.ce";
            checkHeadValues(getDefinition(checkDefinitionName), badInput, checkDefinitionName);
        }
        // 4.对cookie列表的XSS跨站脚本攻击检测
        if (!EmptyUtils.isEmpty(badInput.getCookieMap())) {
            LOG.debug("[WSF-CheckEngine] 2D0_XSS-Cookie.ce rule begin check.");
            checkDefinitionName = "2D0_XSS-Cookie.ce";
            checkCookieValues(getDefinition(checkDefinitionName), badInput, checkDefinitionName);
            LOG.debug("[WSF-CheckEngine] 2D1_XSS-Cookie.ce rule begin check.");
            checkDefinitionName = "2D1_XSS-Cookie.ce";
            checkCookieValues(getDefinition(checkDefinitionName), badInput, checkDefinitionName);
        }
    }

    /**
     * One rule file per location, for five locations. The servlet path is tested only when it is
     * non-empty, using the same one-entry map wrapping as in checkServletValues.
     */
    private void commandInjectionCheck(CheckInputDetail badInput) throws CheckEngineException {
        String checkDefinitionName = null;
        // 1.与Servlet有关的命令注入检测
        if (!EmptyUtils.isEmpty(badInput.getServletPath())) {
            LOG.debug("[WSF-CheckEngine] 3A_Command-Direct.ce rule begin check.");
            checkDefinitionName = "3A_Command-Direct.ce";
            checkServletValues(getDefinition(checkDefinitionName), badInput, checkDefinitionName);
        }
        // 2.在包含URL query字串里的命令注入检测
        if (!EmptyUtils.isEmpty(badInput.getQueryStringMap())) {
            LOG.debug("[WSF-CheckEngine] 3B_Command-URL.ce rule begin check.");
            checkDefinitionName = "3B_Command-URL.ce";
            checkQueryString(getDefinition(checkDefinitionName), badInput, checkDefinitionName);
        }
        // 3.在包含请求参数里的命令注入检测
        if (!EmptyUtils.isEmpty(badInput.getParameterMap())) {
            LOG.debug("[WSF-CheckEngine] 3C_Command-Param.ce rule begin check.");
            checkDefinitionName = "3C_Command-Param.ce";
            checkParamValues(getDefinition(checkDefinitionName), badInput, checkDefinitionName);
        }
        // 4.在包含头里面的命令注入检测
        if (!EmptyUtils.isEmpty(badInput.getHeaderMap())) {
            LOG.debug("[WSF-CheckEngine] 3D_Command-Header.ce rule begin check.");
            checkDefinitionName = "3D_Command-Header.ce";
            checkHeadValues(getDefinition(checkDefinitionName), badInput, checkDefinitionName);
        }
        // 5.在包含cookie列表里的命令注入检测
        if (!EmptyUtils.isEmpty(badInput.getCookieMap())) {
            LOG.debug("[WSF-CheckEngine] 3E_Command-Cookie.ce rule begin check.");
            checkDefinitionName = "3E_Command-Cookie.ce";
            checkCookieValues(getDefinition(checkDefinitionName), badInput, checkDefinitionName);
        }
    }

    /**
     * Only the query string and the parameters are checked for this type, each against one rule
     * file.
     */
    private void ldapInjectionCheck(CheckInputDetail badInput) throws CheckEngineException {
        String checkDefinitionName = null;
        // 1.在包含URL query字串里的LDAP注入攻击检测
        if (!EmptyUtils.isEmpty(badInput.getQueryStringMap())) {
            LOG.debug("[WSF-CheckEngine] 4A_LDAP-Injection-URL.ce rule begin check.");
            checkDefinitionName = "4A_LDAP-Injection-URL.ce";
            checkQueryString(getDefinition(checkDefinitionName), badInput, checkDefinitionName);
        }
        // 2.在包含请求参数里的LDAP注入攻击检测
        if (!EmptyUtils.isEmpty(badInput.getParameterMap())) {
            LOG.debug("[WSF-CheckEngine] 4B_LDAP-Injection-Param.ce rule begin check.");
            checkDefinitionName = "4B_LDAP-Injection-Param.ce";
            checkParamValues(getDefinition(checkDefinitionName), badInput, checkDefinitionName);
        }
    }

    /**
     * Three locations, each with one rule file: servlet path, query string and parameters. Headers
     * and cookies are not tested for this type.
     */
    private void directoryTraversal(CheckInputDetail badInput) throws CheckEngineException {
        String checkDefinitionName = null;
        // 1.与Servlet有关的目录穿越攻击检测
        if (!EmptyUtils.isEmpty(badInput.getServletPath())) {
            // When the servlet path is empty, the check moves straight on to the query string.
            LOG.debug("[WSF-CheckEngine] 5A_DirectoryTraversal-Direct.ce rule begin check.");
            checkDefinitionName = "5A_DirectoryTraversal-Direct.ce";
            checkServletValues(getDefinition(checkDefinitionName), badInput, checkDefinitionName);
        }
        // 2.在包含URL query字串里的目录穿越攻击检测
        if (!EmptyUtils.isEmpty(badInput.getQueryStringMap())) {
            LOG.debug("[WSF-CheckEngine] 5B_DirectoryTraversal-URL.ce rule begin check.");
            checkDefinitionName = "5B_DirectoryTraversal-URL.ce";
            checkQueryString(getDefinition(checkDefinitionName), badInput, checkDefinitionName);
        }
        // 3.在包含请求参数里的目录穿越攻击检测
        if (!EmptyUtils.isEmpty(badInput.getParameterMap())) {
            LOG.debug("[WSF-CheckEngine] 5C_DirectoryTraversal-Param.ce rule begin check.");
            checkDefinitionName = "5C_DirectoryTraversal-Param.ce";
            checkParamValues(getDefinition(checkDefinitionName), badInput, checkDefinitionName);
        }
    }
}
