/*
 * Holds the validation rules for one URL: its fail path, error handler, data pattern and a map of
 * named parameter sets. Setup code registers sets with addParameterSet. At request time a caller
 * asks for one category of parameter list (general, URL path, XML entity, wildcard or query
 * string) by set name. A null or empty name is mapped to a single default key for both storing and
 * lookup. When the name has no entry, each getter falls back to the first non-null set it meets in
 * the map. The general and query-string getters instead throw when the common config's
 * check-user-config flag is on.
 */
package com.huawei.security.validator.bean;

import com.huawei.security.validator.config.FileCache;
import com.huawei.security.validator.exception.ValidateException;
import com.huawei.security.validator.log.WSFValidatorLog;
import com.huawei.security.validator.outerinterface.ParameterSetNameInterface;
import com.huawei.security.validator.util.EmptyUtils;
import com.huawei.security.validator.util.LogUtils;
import com.huawei.security.validator.validators.ValidatorFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;

/**
 * <每个url转换bean，包含url,validator, error>
 * url级设置
 *
 */
public class ValidateRuleBean {

    /**
     * The set map is expected to hold few entries, so it starts small.
     */
    private static final int INITIAL_CAPACITY = 3;

    /**
     * 默认参数配置集名称
     */
    private static final String DEFAULT_SET_KEY = "huawei.wsf.parameter.set.default";

    /**
     * 日志对象
     */
    private static final Logger LOG = WSFValidatorLog.getLogger();

    /** 请求路径 **/
    private String url;

    /** 校验失败跳转url **/
    private String failPath;

    /** 数据错误码映射class **/
    private String errorHandler;

    /** 数据格式 **/
    private String dataPattern;

    /** 转换den参数增加保存的KEY **/
    private String conversionDataPattern;

    /** 参数组ID **/
    private String paramSetName;

    /** 校验元素 **/
    private Map<String, ParameterConfigSet> parameterSetMap = new HashMap<>(INITIAL_CAPACITY);

    /** 参数请求时的校验参数的自定义获取接口类实例 **/
    private ParameterSetNameInterface paramSetNameInterface;

    /** 是否需要校验请求体 **/
    private boolean isNeedCheckBody = false;

    /** 需要整体参数的校验的key集合 **/
    private String allParameterCheck;

    /**
     * 获取自定义的参数获取接口类实例
     * 
     * @return ParameterSet Name 的返回接口
     */
    public ParameterSetNameInterface getValidatorSetHandler() {
        // Null unless setValidatorSetHandler was given a class name with text.
        return paramSetNameInterface;
    }

    /**
     * 设置参数获取自定义接口类
     * 
     * @param validatorSetHandler 接口类
     * @throws ValidateException 校验异常
     */
    public void setValidatorSetHandler(String validatorSetHandler) throws ValidateException {
        // A blank name leaves any earlier instance in place instead of clearing it; a non-blank
        // name is resolved through ValidatorFactory, which may throw ValidateException.
        if (EmptyUtils.hasText(validatorSetHandler)) {
            paramSetNameInterface = ValidatorFactory.getParameterSetNameInterface(validatorSetHandler);
        }
    }

    /**
     * 取得参数列表
     *
     * @param requestParamSetName 参数组名称
     * @return 参数列表
     * @throws ValidateException 校验中可能抛出的异常
     */
    public List<BasicParamConfigBean> getParamList(String requestParamSetName) throws ValidateException {
        // No registered sets is treated as a configuration error and is thrown, not returned as an
        // empty list.
        if (EmptyUtils.isEmpty(parameterSetMap)) {
            LOG.error("[WSF-ParamValidate] The configured parameterSet list is empty.");
            throw new ValidateException("The configured parameterSet list is empty.");
        }
        // A null value stored under the key is handled the same as a missing key.
        ParameterConfigSet paramConfigSet = parameterSetMap.get(getParameterSetKey(requestParamSetName));
        // 配置多个paramSet情况下，根据name取到对应的paramset，如果取不到，则取任意一个paramset处理，兼容不配置paramSet情况。
        if (paramConfigSet == null) {
            LOG.error("[WSF-ParamValidate] ValidatorSetHandler return setName is not config, setName: {}.",
                requestParamSetName);
            // In strict mode an unknown name fails, with the raw requested name in the exception
            // message. Otherwise the code drops through to the fallback below.
            if (FileCache.getInstance().getCommonConfigsBean().isCheckUserConfig()) {
                throw new ValidateException(
                    "Can't find match validatorSetHandler return setName. setName:" + requestParamSetName);
            }
            // HashMap order is unspecified, so with two or more sets the fallback list may come
            // from any of them. With exactly one set, as when no set names are configured, that
            // set is always used.
            for (ParameterConfigSet configSet : parameterSetMap.values()) {
                if (configSet != null) {
                    return configSet.getNoteParamList();
                }
            }
            // Reached only when every stored value is null.
            LOG.error("[WSF-ParamValidate] Can't find match common parameter list, parameterSet name is {}.",
                LogUtils.cleanLog(getParameterSetKey(requestParamSetName)));
            throw new ValidateException("Can't find match common parameter list.");
        }
        return paramConfigSet.getNoteParamList();
    }

    /**
     * 取得URL定义的路径参数的校验列表
     *
     * @param requestParamSetName 参数组名称
     * @return 路径参数列表
     * @throws ValidateException 校验中可能抛出的异常
     */
    public List<BasicParamConfigBean> getUrlPathParamList(String requestParamSetName) throws ValidateException {
        // Unlike getParamList, this getter and the XML and wildcard ones skip the strict check and
        // always try the fallback.
        if (EmptyUtils.isEmpty(parameterSetMap)) {
            throw new ValidateException("Can't find match parameterSet.");
        }
        ParameterConfigSet paramConfigSet = parameterSetMap.get(getParameterSetKey(requestParamSetName));
        // 配置多个paramSet情况下，根据name取到对应的paramset，如果取不到，则取任意一个paramset处理。
        if(paramConfigSet == null) {
            // Only a warning is logged here, because a usable list may still be found below.
            LOG.warn("[WSF-ParamValidate] Config name is error.");
            for (ParameterConfigSet configSet : parameterSetMap.values()) {
                if (configSet != null) {
                    return configSet.getUrlPathParamList();
                }
            }
            LOG.error("[WSF-ParamValidate] Can't find match url path parameter list, parameterSet name is {}.",
                LogUtils.cleanLog(getParameterSetKey(requestParamSetName)));
            throw new ValidateException("Can't find match url path parameter list.");
        }
        return paramConfigSet.getUrlPathParamList();
    }

    /**
     * 获取xml格式的属性
     * 
     * @param requestParamSetName 参数组名称
     * @return xml实体参数列表
     * @throws ValidateException 校验中可能抛出的异常
     */
    public List<BasicParamConfigBean> getXMLEntityParamList(String requestParamSetName) throws ValidateException {
        if (EmptyUtils.isEmpty(parameterSetMap)) {
            throw new ValidateException("Can't find match parameterSet.");
        }
        // Same lookup and fallback as getUrlPathParamList, but it returns the XML entity list.
        ParameterConfigSet paramConfigSet = parameterSetMap.get(getParameterSetKey(requestParamSetName));
        // 配置多个paramSet情况下，根据name取到对应的paramset，如果取不到，则取任意一个paramset处理。
        if (paramConfigSet == null) {
            LOG.warn("[WSF-ParamValidate] Config name is error.");
            for (ParameterConfigSet configSet : parameterSetMap.values()) {
                if (configSet != null) {
                    return configSet.getXmlEntityParamList();
                }
            }
            LOG.error("[WSF-ParamValidate] Can't find match xml entity parameter list, parameterSet name is {}.",
                LogUtils.cleanLog(getParameterSetKey(requestParamSetName)));
            throw new ValidateException("Can't find match xml entity parameter list.");
        }
        return paramConfigSet.getXmlEntityParamList();
    }

    /**
     * 获取通配符属性
     * 
     * @param requestParamSetName 参数组名称
     * @return 通配符参数列表
     * @throws ValidateException 校验中可能抛出的异常
     */
    public List<BasicParamConfigBean> getWildCardParamList(String requestParamSetName) throws ValidateException {
        if (EmptyUtils.isEmpty(parameterSetMap)) {
            throw new ValidateException("Can't find match parameterSet.");
        }
        // Same lookup and fallback as getUrlPathParamList, but it returns the wildcard list.
        ParameterConfigSet paramConfigSet = parameterSetMap.get(getParameterSetKey(requestParamSetName));
        // 配置多个paramSet情况下，根据name取到对应的paramset，如果取不到，则取任意一个paramset处理。
        if(paramConfigSet == null) {
            LOG.warn("[WSF-ParamValidate] Config name is error.");
            for (ParameterConfigSet configSet : parameterSetMap.values()) {
                if (configSet != null) {
                    return configSet.getWildcardParamList();
                }
            }
            LOG.error("[WSF-ParamValidate] Can't find match wild card parameter list, parameterSet name is {}.",
                LogUtils.cleanLog(getParameterSetKey(requestParamSetName)));
            throw new ValidateException("Can't find match wild card parameter list.");
        }
        return paramConfigSet.getWildcardParamList();
    }

    /**
     * Get the query string parameter list of the given parameter set
     * 
     * @param requestParamSetName parameter set name
     * @return list for validate
     * @throws ValidateException program exception
     */
    public List<BasicParamConfigBean> getQueryStringParamList(String requestParamSetName) throws ValidateException {
        // Mirrors getParamList, including the strict check, but returns the query-string list.
        if (EmptyUtils.isEmpty(parameterSetMap)) {
            LOG.error("[WSF-ParamValidate] The configured parameterSet list is empty.");
            throw new ValidateException("The configured parameterSet list is empty.");
        }
        ParameterConfigSet paramConfigSet = parameterSetMap.get(getParameterSetKey(requestParamSetName));
        // 配置多个paramSet情况下，根据name取到对应的paramset，如果取不到，则取任意一个paramset处理，兼容不配置paramSet情况。
        if(paramConfigSet == null) {
            LOG.error("[WSF-ParamValidate] ValidatorSetHandler return setName is not config, setName: {}.",
                requestParamSetName);
            if (FileCache.getInstance().getCommonConfigsBean().isCheckUserConfig()) {
                throw new ValidateException(
                    "Can't find match validatorSetHandler return setName. setName:" + requestParamSetName);
            }
            for (ParameterConfigSet configSet : parameterSetMap.values()) {
                if (configSet != null) {
                    return configSet.getQueryStringParamList();
                }
            }
            LOG.error("[WSF-ParamValidate] Can't find matching QueryString parameter list, parameterSet name is {}.",
                LogUtils.cleanLog(getParameterSetKey(requestParamSetName)));
            throw new ValidateException("Can't find matching QueryString parameter list.");
        }
        return paramConfigSet.getQueryStringParamList();
    }

    /**
     * 将参数集放到parameterSetMap中
     * 
     * @param setName 参数集名称
     * @param validatorSet 需要保存的参数集
     */
    public void addParameterSet(String setName, ParameterConfigSet validatorSet) {
        // A second call with the same name, or two blank names, replaces the earlier set.
        parameterSetMap.put(getParameterSetKey(setName), validatorSet);
    }

    public boolean hasParameterSet(String setName) {
        // Returns false both for an unknown name and for a name registered with a null set.
        return parameterSetMap.get(getParameterSetKey(setName)) != null;
    }

    public String getParamSetName() {
        return paramSetName;
    }

    public void setParamSetName(String paramSetName) {
        this.paramSetName = paramSetName;
    }

    public String getDataPattern() {
        return dataPattern;
    }

    public void setDataPattern(String dataPattern) {
        this.dataPattern = dataPattern;
    }

    public String getErrorHandler() {
        return errorHandler;
    }

    public void setErrorHandler(String errorHandler) {
        this.errorHandler = errorHandler;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFailPath() {
        return failPath;
    }

    public void setFailPath(String failPath) {
        this.failPath = failPath;
    }

    public boolean isNeedCheckBody() {
        return isNeedCheckBody;
    }

    public void setNeedCheckBody(boolean isNeedCheckBody) {
        this.isNeedCheckBody = isNeedCheckBody;
    }

    public String getConversionDataPattern() {
        return conversionDataPattern;
    }

    public void setConversionDataPattern(String conversionDataPattern) {
        this.conversionDataPattern = conversionDataPattern;
    }

    public String getAllParameterCheck() {
        return allParameterCheck;
    }

    public void setAllParameterCheck(String allParameterCheck) {
        this.allParameterCheck = allParameterCheck;
    }

    /**
     * Shared by every lookup and by addParameterSet, so storing and reading always normalize names
     * the same way.
     */
    private String getParameterSetKey(String requestParamSetName) {
        // 参数集名称为空时使用默认参数集名称
        return EmptyUtils.isEmpty(requestParamSetName) ? DEFAULT_SET_KEY : requestParamSetName;
    }
}
