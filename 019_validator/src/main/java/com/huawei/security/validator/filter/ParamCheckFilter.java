/*
 * Validates HTTP request parameters against loaded rule files before the request continues down
 * the filter chain. initFilterBean chooses where rules come from, loads them into the shared
 * FileCache singleton, and creates the ValidatorManager and security configuration. It must run
 * before doFilter, which uses those objects without null checks. Per request, doFilter normalises
 * the URI, looks up a rule and rejects multipart requests that lack a configured upload wrapper.
 * It then wraps the body, builds PublicData and a Parameter, and validates them. Failures go to
 * processValidateFail; requests with no rule go to the four-argument doForward, which applies the
 * whitelist and all-URL-check settings.
 */
package com.huawei.security.validator.filter;

import com.huawei.security.validator.ValidatorManager;
import com.huawei.security.validator.bean.CommonConfigsBean;
import com.huawei.security.validator.bean.ErrorMessage;
import com.huawei.security.validator.bean.Parameter;
import com.huawei.security.validator.bean.RootParamValidatorsBean;
import com.huawei.security.validator.bean.ValidateFileConfig;
import com.huawei.security.validator.bean.ValidateRuleBean;
import com.huawei.security.validator.bean.ValidatorResult;
import com.huawei.security.validator.config.AbstractRuleFileLoad;
import com.huawei.security.validator.config.ClassLoadJarConfigFile;
import com.huawei.security.validator.config.ClassLoadZipConfigFile;
import com.huawei.security.validator.config.FileCache;
import com.huawei.security.validator.config.LoadConfigFile;
import com.huawei.security.validator.exception.ParamValueValidateFailException;
import com.huawei.security.validator.exception.ParseRequestDataException;
import com.huawei.security.validator.exception.ValidateException;
import com.huawei.security.validator.log.WSFValidatorLog;
import com.huawei.security.validator.outerinterface.ValidateErrorHandler;
import com.huawei.security.validator.util.EmptyUtils;
import com.huawei.security.validator.util.InternalMessage;
import com.huawei.security.validator.util.LogUtils;
import com.huawei.security.validator.util.PublicData;
import com.huawei.security.validator.util.ValidateFailErrorUtil;
import com.huawei.security.validator.util.ValidateSecurityConfiguration;
import com.huawei.security.validator.validators.ValidatorFactory;
import com.huawei.security.validator.web.HttpParameter;
import com.huawei.security.validator.web.JsonParameter;
import com.huawei.security.validator.web.QueryStringParameter;
import com.huawei.security.validator.web.UrlPathParameter;
import com.huawei.security.validator.web.XmlParameter;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import javax.servlet.FilterChain;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.springframework.util.AntPathMatcher;
import org.springframework.web.filter.GenericFilterBean;

/**
 * 数据校验入口.
 * <p>
 * 进行参数值校验, 不合法的数据, 交由配置的错误处理类处理或跳转到失败页面.
 * 如果未配置跳转页面, 那么默认去forward到 /validate_error.html页面
 */
public class ParamCheckFilter extends GenericFilterBean {
    private static final Logger LOG = WSFValidatorLog.getLogger();

    /**
     * This is read from FileCache when the instance is constructed, and read again in
     * initFilterBean once the rule files are loaded, so requests see the loaded settings.
     */
    private CommonConfigsBean configsBean = FileCache.getInstance().getCommonConfigsBean();

    // 规则文件加载配置
    private ValidateFileConfig fileConfig;

    /**
     * Created in initFilterBean and set to null again by destroy; doFilter dereferences it
     * directly, so requests are only served between those two calls.
     */
    private ValidatorManager validatorManager;

    /**
     * Compared with the lower-cased Content-Type, so "Multipart/Form-Data; boundary=x" also counts
     * as multipart.
     */
    private static final String MULTIPART = "multipart/";

    /**
     * Serves two jobs: matching ant-style whitelist patterns, and extracting template variables,
     * so config "/user/{id}" against "/user/42" yields id=42.
     */
    private final AntPathMatcher matcher = new AntPathMatcher();

    /**
     * Supplies the upload wrapper class names checked in checkUploadFilterOrder; it is built in
     * initFilterBean from the properties file path.
     */
    private ValidateSecurityConfiguration configuration;

    /**
     * The value String.indexOf returns when the character is absent.
     */
    private static final int SYMBOLS_INDEX_NOT_EXIST = -1;

    /**
     * 构造方法，使用servlet容器初始化
     */
    public ParamCheckFilter() {
        // Passing null leaves fileConfig unset, so initFilterBean falls back to filter init
        // parameters or the default WEB-INF/validate directory.
        this(null);
    }

    /**
     * 构造方法, 使用自定义config初始化
     *
     * @param fileConfig 配置文件的位置
     */
    public ParamCheckFilter(ValidateFileConfig fileConfig) {
        // A null argument is ignored without logging, giving the same state as the no-argument
        // constructor.
        if (fileConfig == null) {
            return;
        }
        LOG.info("[WSF-ParamValidate] Constructor init param config.");
        this.fileConfig = fileConfig;
    }

    @Override
    public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain filter)
            throws IOException, ServletException {
        // Both downcasts throw ServletException for non-HTTP requests, so no validation is
        // attempted for them.
        HttpServletRequest request = requestDowncast(servletRequest);
        HttpServletResponse response = responseDowncast(servletResponse);
        // The normalised URI is used for rule lookup, whitelist matching, path-variable extraction
        // and parameter objects alike.
        String requestUri = processUri(request);
        LOG.debug("[WSF-ParamValidate] Enter validate filter, Request uri is {}, method is {}.",
                LogUtils.cleanLog(requestUri), LogUtils.cleanLog(request.getMethod()));
        // 初始化国际化信息
        internalMessage(response.getLocale());
        // 2.判断是否需要进行数据校验
        ValidateRuleBean bean = validatorManager.getValidateObject(requestUri, request.getMethod(),
                request.getContentType(), fileConfig);
        // 2.1不需要进行校验, 直接跳过
        if (bean == null) {
            // No rule matched; the whitelist and all-URL-check settings decide whether the request
            // is rejected or passed on unvalidated.
            doForward(request, requestUri, response, filter);
            return;
        }
        // 3.判断是否是文件上传请求
        // 3.1如果是文件上传请求, 但是不在上传过滤器后面, 那么直接返回请求错误
        if (checkUploadFilterOrder(request)) {
            // Reaching here means the request is multipart but not wrapped by any configured
            // upload class. A fixed upload error result is reported through the normal failure
            // path.
            LOG.error("[WSF-ParamValidate] Data validate module don't support the multipart data.");
            Map<String, ValidatorResult> resultMap = ValidateFailErrorUtil.creatFileUploadValidationError();
            processValidateFail(resultMap, request, response, bean, filter);
            return;
        }
        // 3.2不是文件上传请求
        request = processParamCheck(request, response, bean, filter, requestUri).orElse(null);
        // An empty result means failure handling already ran. That handling may have written a
        // response, forwarded, or itself continued the chain when interception is off, so calling
        // the chain again here must be avoided.
        if (request == null) {
            return;
        }
        // 校验通过，按原行为执行
        filter.doFilter(request, response);
    }

    /**
     * Returns the possibly wrapped request on success, so downstream filters receive the wrapper;
     * returns empty after any failure has been handled.
     */
    private Optional<HttpServletRequest> processParamCheck(HttpServletRequest httpServletRequest,
                                                           HttpServletResponse response, ValidateRuleBean bean, FilterChain filter, String requestUri)
            throws IOException, ServletException {
        HttpServletRequest request = httpServletRequest;
        try {
            LOG.debug("[WSF-ParamValidate] Data validate begin.");

            // 4.创建HttpRequest的装饰类
            String dataPattern = bean.getDataPattern();
            // Stays empty for the "form" pattern, where values are read from request parameters
            // rather than from the body.
            String bodyData = "";
            if (!"form".equalsIgnoreCase(dataPattern)) {
                LOG.debug("[WSF-ParamValidate] Wrapper the http servlet request.");
                // The request is replaced by the wrapper, so the parameter objects, the failure
                // handlers and the returned request all see the same instance.
                FilterHttpServletRequest filterRequest = new FilterHttpServletRequest(request);
                bodyData = filterRequest.getBody();
                request = filterRequest;
                // Example: for "json_conversion_form" with a body, the rule's conversion pattern
                // such as "json" is used. With an empty body, the request is rejected if the rule
                // requires a body; otherwise the pattern becomes "conversionform", which
                // getRequestParam maps to QueryStringParameter.
                if ("json_conversion_form".equalsIgnoreCase(dataPattern) ||
                        "xml_conversion_form".equalsIgnoreCase(dataPattern)) {
                    if (EmptyUtils.isEmpty(bodyData)) {
                        if (bean.isNeedCheckBody()) {
                            LOG.error("[WSF-ParamValidate] Http body is null, it is not permitted.");
                            processValidateFail(ValidateFailErrorUtil.creatParseRequestDataException(), request,
                                    response, bean, filter);
                            return Optional.empty();
                        } else {
                            dataPattern = "conversionform";
                        }
                    } else {
                        dataPattern = bean.getConversionDataPattern();
                    }
                }
            }
            LOG.debug("[WSF-ParamValidate] Request data pattern is: {}.", dataPattern);
            // 5.构建publicdata对象
            PublicData publicData = getRequestData(bean, requestUri, request, dataPattern, bodyData);
            // The Parameter type follows dataPattern; see getRequestParam for the mapping.
            Parameter paramObject = getRequestParam(requestUri, request, dataPattern, bodyData);
            // 6.参数校验
            validatorManager.validatorParam(paramObject, bean, publicData);
        } catch (ValidateException e) {
            // Any ValidateException is reported as a generic unknown-error result; its message
            // reaches only the log.
            LOG.error("[WSF-ParamValidate] ParamCheckFilter occur exception, {}", e.getMessage());
            processValidateFail(ValidateFailErrorUtil.creatOccurUnknownException(), request, response, bean,
                    filter);
            return Optional.empty();
        } catch (ParseRequestDataException e) {
            LOG.error("[WSF-ParamValidate] Parse request data occur exception, data validate fail, {}",
                    e.getMessage());
            processValidateFail(ValidateFailErrorUtil.creatParseRequestDataException(), request, response, bean,
                    filter);
            return Optional.empty();
        } catch (ParamValueValidateFailException e) {
            // This exception carries the per-parameter result map produced by validatorParam,
            // which is passed on unchanged to the failure handling.
            processValidateFail(e.getResultMap(), request, response, bean, filter);
            return Optional.empty();
        }
        LOG.debug("[WSF-ParamValidate] Data validate end, validate success.");
        return Optional.of(request);
    }

    /**
     * Called once by GenericFilterBean during filter initialisation. Precedence is a config from
     * the constructor or setter, then web.xml init parameters, then built-in defaults.
     */
    @Override
    protected void initFilterBean() throws ServletException {
        // 读取web.xml中的初始化参数
        if ((super.getFilterConfig() != null) && (this.fileConfig == null)) {
            // Only reached when no config was supplied programmatically and the filter was
            // initialised by a container, so a filter config exists.
            LOG.info("[WSF-ParamValidate] Load web.xml init param config.");
            this.fileConfig = new ValidateFileConfig(super.getFilterConfig());
        }
        //如果没有在web.xml或者构造方法中进行配置, 读取默认配置
        String contextPath = this.getContextPath();
        // propertyFilePath is used at the end to load the upload and download security
        // configuration; configPath is given to the rule loader.
        String propertyFilePath = "";
        String configPath = "";
        AbstractRuleFileLoad fileLoad = null;
        if (fileConfig == null) {
            //如果没有配置, 读取默认配置
            LOG.info("[WSF-ParamValidate] Not set init param in filter.");
            // Example with real path "/srv/app/" on a '/' separator system: properties come from
            // "/srv/app/WEB-INF/" and rules from "/srv/app/WEB-INF/validate/".
            propertyFilePath = contextPath + "WEB-INF" + File.separator;
            configPath = propertyFilePath + "validate" + File.separator;
            fileLoad = new LoadConfigFile();
        } else {
            LOG.info("[WSF-ParamValidate] Have been set file path info.");
            //如果配置了, 要读取这部分配置
            propertyFilePath = fileConfig.getPropertiesFilePath();
            configPath = fileConfig.getValidateFilePath();
            String loadFileMethod = fileConfig.getLoadFileMethod();
            // For the zip and jar loaders, the configured path is used as given, without the
            // context path or the "validate" suffix.
            if ("zip".equals(loadFileMethod)) {
                fileLoad = new ClassLoadZipConfigFile();
            } else if ("jar".equals(loadFileMethod)) {
                fileLoad = new ClassLoadJarConfigFile();
            } else {
                //拼接配置目录并保存
                configPath = configPath == null ? "WEB-INF" : configPath;
                // Example: configured path "conf" under "/srv/app/" becomes
                // "/srv/app/conf/validate/"; a null path becomes "/srv/app/WEB-INF/validate/".
                configPath = contextPath + configPath + File.separator + "validate" + File.separator;
                fileLoad = new LoadConfigFile();
            }
        }
        //校验文件读取并缓存
        try {
            LOG.info("[WSF-ParamValidate] File path is {}.", configPath);
            // A load failure is rethrown as ServletException, so the container fails the filter's
            // initialisation instead of running without rules.
            fileLoad.setPath(configPath);
            fileLoad.loadConfigFile();
        } catch (ValidateException e) {
            LOG.error("[WSF-ParamValidate] Load validator config files fail. {}", e.getMessage());
            throw new ServletException("Load validator config files fail.", e);
        }
        // Templates are cleared before the new loader and config are stored, so the singleton
        // reflects only this load for every user of FileCache.
        FileCache.getInstance().clearTemplates();
        FileCache.getInstance().setRuleFile(fileLoad);
        FileCache.getInstance().setFileConfig(fileConfig);
        configsBean = FileCache.getInstance().getCommonConfigsBean();

        // Created only after the cache is filled, because rule lookups go through FileCache.
        validatorManager = new ValidatorManager();
        // 初始化文件上传和文件下载安全配置
        configuration = ValidateSecurityConfiguration.getInstance(propertyFilePath);
    }

    private String getContextPath() {
        // getRealPath can return null, for example when the application is not deployed as an
        // unpacked directory. An empty string is then used, and after the separator step the
        // defaults become "/WEB-INF/validate/".
        String contextPath = this.getServletContext().getRealPath("/");
        if (contextPath == null) {
            LOG.error("[WSF-ParamValidate] Can't get servletContext real path.");
            contextPath = "";
        }
        // Guarantees a trailing separator so callers can append directory names directly.
        if (!contextPath.endsWith(File.separator)) {
            contextPath = contextPath + File.separator;
        }
        return contextPath;
    }

    /**
     * 销毁.
     */
    public void destroy() {
        // Only this instance's references are dropped; the shared FileCache keeps the loaded
        // rules.
        validatorManager = null;
        configuration = null;
    }

    public ValidateFileConfig getFileConfig() {
        return fileConfig;
    }

    /**
     * setFileConfig .
     *
     * @param fileConfig fileConfig
     */
    public void setFileConfig(ValidateFileConfig fileConfig) {
        this.fileConfig = fileConfig;
    }

    /**
     * 初始化国际化信息.
     *
     * @param locale web请求过来的信息
     */
    private void internalMessage(Locale locale) {
        LOG.info("[WSF-ParamValidate] Init internal message.");
        // Runs on every request using the response locale, so messages follow each request's
        // locale.
        InternalMessage.setLocaleValue(locale);
        // 设置国际化信息
        String i18nBaseName = configsBean.getI18nBaseName();
        // A configured i18n base name takes priority. Otherwise messages are located via the
        // servlet context class loader and the raw real path, which here is not normalised and may
        // be null.
        if (i18nBaseName != null) {
            InternalMessage.init(i18nBaseName);
        } else {
            ClassLoader loader = this.getServletContext().getClassLoader();
            String contextPath = this.getServletContext().getRealPath("/");
            InternalMessage.init(loader, contextPath);
        }
    }

    private void processValidateFail(Map<String, ValidatorResult> resultMap, HttpServletRequest request,
                                     HttpServletResponse response, ValidateRuleBean bean, FilterChain filter) throws ServletException {
        try {
            // The status code from the root rule bean is set first, before either the handler or
            // the forward runs.
            response.setStatus(FileCache.getInstance().getRootParamBean().getStateCode());
            String handler = bean.getErrorHandler();
            if (EmptyUtils.hasText(handler)) {
                LOG.error("[WSF-ParamValidate] Parameter validate fail, ValidateErrorHandler: {} process result.",
                        handler);
                // 定义异常处理的类
                ValidateErrorHandler handlerInst;
                try {
                    handlerInst = ValidatorFactory.getValidateHandler(handler);
                    // The handler receives a HashMap copy of the results. If the handler cannot be
                    // obtained, the error is only logged and the response keeps just the status
                    // code.
                    handlerInst.handler(request, response, new HashMap<>(resultMap));
                } catch (ValidateException e) {
                    LOG.error("[WSF-ParamValidate] Instance ValidateErrorHandler occurred exception, {}.",
                            e.getMessage());
                }
                // 判断拦截机制; ture:校验失败拦截,false:校验失败不拦截,继续处理
                if (!configsBean.isInterceptOnFailed()) {
                    filter.doFilter(request, response);
                }
            } else {
                // Used when no handler is configured; interceptOnFailed is not consulted and the
                // request is always forwarded. Passing results are skipped, and only the first
                // error of each failing result is exposed as a request attribute. Example: errors
                // [(k1,m1),(k2,m2)] set only k1=m1.
                for (ValidatorResult result : resultMap.values()) {
                    if (result.isValidateResule()) {
                        continue;
                    }
                    List<ErrorMessage> errorList = result.getErrorMessageParams();
                    if (!errorList.isEmpty()) {
                        String errorKey = errorList.get(0).getErrorKey();
                        String errorMessage = errorList.get(0).getErrorMessage();
                        // Pairs with a null key or message are skipped so setAttribute never
                        // receives them.
                        if (errorKey == null || errorMessage == null) {
                            continue;
                        }
                        request.setAttribute(errorKey, errorMessage);
                    }
                }
                String failPath = bean.getFailPath();
                doForward(request, response, failPath);
            }
        } catch (IOException e) {
            // IOExceptions from the handler or the chain are only logged and not propagated to the
            // container.
            LOG.error("[WSF-ParamValidate] An unknown exception occurred.", e);
        }
    }

    private void doForward(HttpServletRequest request, HttpServletResponse response, String failPath) {
        // The content type is set before forwarding; the error page may override it.
        response.setContentType("text/html;charset=UTF-8");
        String errorPage = failPath;
        if (EmptyUtils.isEmpty(errorPage)) {
            //如果错误页面为空, 那么设置到默认的错误页面
            LOG.info("[WSF-ParamValidate] Haven't config error page, user default: {}.", errorPage);
            // Used when the rule or root bean has no fail path, whether null or empty.
            errorPage = "/validate_error.html";
        }
        LOG.error("[WSF-ParamValidate] Parameter validate fail, forward to error page: {}.", errorPage);
        try {
            RequestDispatcher dispatcher = request.getRequestDispatcher(errorPage);
            // getRequestDispatcher may return null. That case and any forward exception are only
            // logged, so the caller returns with whatever status was already set.
            if (dispatcher != null) {
                dispatcher.forward(request, response);
            } else {
                LOG.error("[WSF-ParamValidate] dispatcher is null");
            }
        } catch (ServletException | IOException e) {
            LOG.error("[WSF-ParamValidate] Forward to error page occur exception, {}", e.getMessage());
        }
    }

    /**
     * Handles requests with no matching rule. Only with allUrlCheck on and no whitelist match is
     * the request rejected, via the root handler or fail page, without continuing the chain. In
     * every other case the chain continues; when allUrlCheck is off, the whitelist only changes
     * the log level.
     */
    private void doForward(HttpServletRequest request, String requestUri, HttpServletResponse response,
                           FilterChain filter) throws IOException, ServletException {
        RootParamValidatorsBean rootParam = FileCache.getInstance().getRootParamBean();
        boolean isWhiteList = false;
        List<String> excludeValidateUrlList = rootParam.getExcludeUrlPattern();
        for (String url : excludeValidateUrlList) {
            if (this.matcher.match(url, requestUri)) {
                LOG.debug("[WSF-ParamValidate] White list contains the request url {}.",
                        LogUtils.cleanLog(requestUri));
                isWhiteList = true;
            }
        }
        // 配置需要全部url校验，不处理不在规则文件中的url
        LOG.debug("[WSF-ParamValidate] AllUrlCheck config is {}.", rootParam.isAllUrlCheck());
        if (rootParam.isAllUrlCheck()) {
            if (!isWhiteList) {
                LOG.error("[WSF-ParamValidate] URL {} didn't included in white list, validate fail.",
                        LogUtils.cleanLog(requestUri));
                response.setStatus(rootParam.getStateCode());
                String handler = rootParam.getErrorHandlerClassName();
                if (EmptyUtils.hasText(handler)) {
                    LOG.error("[WSF-ParamValidate] Parameter validate fail, ValidateErrorHandler: {} process result.",
                            handler);
                    try {
                        ValidateErrorHandler handlerInst = ValidatorFactory.getValidateHandler(handler);
                        Map<String, ValidatorResult> resultMap = ValidateFailErrorUtil.creatNotConfigCheckUrlError();
                        // Unlike processValidateFail, this path always returns after the handler,
                        // regardless of interceptOnFailed.
                        handlerInst.handler(request, response, new HashMap<>(resultMap));
                    } catch (ValidateException e) {
                        LOG.error("[WSF-ParamValidate] Instance ValidateErrorHandler occured exception, {}.",
                                e.getMessage());
                    }
                } else {
                    doForward(request, response, rootParam.getFailPath());
                }
                return;
            } else {
                LOG.debug("[WSF-ParamValidate] Skip validate, because of URL included in white list.");
            }
        } else {
            if (isWhiteList) {
                LOG.debug("[WSF-ParamValidate] Request uri:{}, can't find validate rule. Method is {}.",
                        LogUtils.cleanLog(requestUri), LogUtils.cleanLog(request.getMethod()));
            } else {
                LOG.warn("[WSF-ParamValidate] Request uri:{}, can't find validate rule. Method is {}.",
                        LogUtils.cleanLog(requestUri), LogUtils.cleanLog(request.getMethod()));
            }
            LOG.debug("[WSF-ParamValidate] Data validate end, validate success.");
        }
        // 按原行为执行
        filter.doFilter(request, response);
    }

    /**
     * Example: context "/app", servlet path "/api" and path info "/users/" with addAppName give
     * "/app/api/users". Only one trailing slash is removed, so a bare "/" becomes "".
     */
    private String processUri(HttpServletRequest request) {
        String requestUri = request.getServletPath();
        if (request.getPathInfo() != null) {
            requestUri = requestUri + request.getPathInfo();
        }
        if (configsBean.isAddAppName()) {
            requestUri = getServletContext().getContextPath() + requestUri;
        }
        //去掉uri最后的 / , 防止使用/校验规则无法生效
        if (requestUri.endsWith("/")) {
            requestUri = requestUri.substring(0, requestUri.length() - 1);
        }
        return requestUri;
    }

    private PublicData getRequestData(ValidateRuleBean bean, String requestUrl, HttpServletRequest request,
                                      String dataPattern, String bodyData) {
        PublicData publicData = new PublicData();
        // 请求所属的参数集名称
        publicData.setRequestParamSetName(Optional.ofNullable(bean.getValidatorSetHandler())
                .map(handler -> handler.getParameterSetName(request))
                .orElse(null));
        // Form parameters and the raw query string are always recorded, whatever the data pattern.
        publicData.setRequestData(request.getParameterMap());
        publicData.setQueryString(request.getQueryString());
        // 获取URLPath数据
        String configUrl = bean.getUrl();
        String characterEncoding = request.getCharacterEncoding();
        // Path variables are extracted only when the configured URL contains both braces. On a
        // mismatch, the UrlPathParameter is still stored, just without a path map.
        if (configUrl.indexOf('{') != SYMBOLS_INDEX_NOT_EXIST && configUrl.indexOf('}') != SYMBOLS_INDEX_NOT_EXIST) {
            UrlPathParameter urlPathParameter = new UrlPathParameter(requestUrl, characterEncoding);
            if (matcher.match(configUrl, requestUrl)) {
                urlPathParameter.setUrlPathMap(matcher.extractUriTemplateVariables(configUrl, requestUrl));
            } else {
                LOG.error("[WSF-ParamValidate] ConfigUri is not match the request uri.");
            }
            publicData.setUrlPathParameter(urlPathParameter);
        }
        // Only the "json" and "xml" patterns receive the body and a query string parameter; the
        // other patterns keep only the common data set above.
        if ("json".equals(dataPattern)) {
            publicData.setJsonData(bodyData);
            publicData.setQueryStringParameter(new QueryStringParameter(request, requestUrl));
            return publicData;
        } else if ("xml".equals(dataPattern)) {
            publicData.setXmlData(bodyData);
            publicData.setQueryStringParameter(new QueryStringParameter(request, requestUrl));
        }
        return publicData;
    }

    /**
     * Maps "json" to JsonParameter, "xml" to XmlParameter and "conversionform" to
     * QueryStringParameter. Any other value, including "form", uses HttpParameter.
     */
    private Parameter getRequestParam(String requestUrl, HttpServletRequest request, String dataPattern,
                                      String bodyData) {
        if ("json".equals(dataPattern)) {
            return new JsonParameter(request, bodyData, requestUrl);
        } else if ("xml".equals(dataPattern)) {
            return new XmlParameter(request, bodyData, requestUrl);
        } else if ("conversionform".equals(dataPattern)) {
            return new QueryStringParameter(request, requestUrl);
        }
        return new HttpParameter(request, requestUrl);
    }

    /**
     * Returns true to mean reject. Requests without a Content-Type or that are not multipart
     * return false.
     */
    private boolean checkUploadFilterOrder(HttpServletRequest request) {
        String contentType = request.getContentType();
        if (contentType == null) {
            return false;
        }
        if (contentType.toLowerCase(Locale.ENGLISH)
                .startsWith(MULTIPART)) {
            try {
                ServletRequest servletRequest = request;
                // 检查请求是否已被配置的上传请求包装类包装
                while (servletRequest instanceof HttpServletRequestWrapper) {
                    LOG.debug("[WSF-ParamValidate] Request class is {}.", servletRequest.getClass().getName());
                    for (String uploadClass : configuration.getUploadClassList()) {
                        // Configured class names are resolved on every check; a name that cannot
                        // be loaded makes the request rejected.
                        Class<?> clazz = Class.forName(uploadClass);
                        if (clazz.isAssignableFrom(servletRequest.getClass())) {
                            return false;
                        }
                    }
                    servletRequest = ((HttpServletRequestWrapper) servletRequest).getRequest();
                }
                return true;
            } catch (ClassNotFoundException e) {
                LOG.error("[WSF-ParamValidate] Class not found, {}", e.getMessage());
                return true;
            }
        }
        return false;
    }

    private HttpServletRequest requestDowncast(ServletRequest servletRequest) throws ServletException {
        if (servletRequest instanceof HttpServletRequest) {
            return (HttpServletRequest) servletRequest;
        } else {
            // A non-HTTP request cannot be validated, so the filter fails the request rather than
            // passing it through.
            throw new ServletException("[WSF-ParamValidate] Request downcast failed.");
        }
    }

    private HttpServletResponse responseDowncast(ServletResponse servletResponse) throws ServletException {
        if (servletResponse instanceof HttpServletResponse) {
            return ((HttpServletResponse) servletResponse);
        } else {
            throw new ServletException("[WSF-ParamValidate] Response downcast failed.");
        }
    }
}
