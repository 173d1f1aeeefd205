/*
 * Checks the headers of each incoming HTTP request against rules read once from an XML
 * configuration file. init takes an optional directory from the "validate_file_path" init
 * parameter, which replaces any directory given to the constructor. It then finds the file through
 * getFileResource and hands the open stream to validateConf. validateConf must be filled this way
 * before doFilter can use its rule list and failure handler. doFilter runs the header rules for
 * each HTTP request; on any validation failure it lets the configured failure handler write the
 * response and stops the chain, otherwise the request continues.
 */
package com.huawei.security.validator.filter;

import com.huawei.security.validator.bean.HeaderParam;
import com.huawei.security.validator.config.RequestHeaderValidteConfig;
import com.huawei.security.validator.exception.ParamValueValidateFailException;
import com.huawei.security.validator.exception.ParseValidateConfigException;
import com.huawei.security.validator.exception.ValidateException;
import com.huawei.security.validator.log.WSFValidatorLog;
import com.huawei.security.validator.manager.RequestHeaderProcessValidate;
import com.huawei.security.validator.util.EmptyUtils;
import com.huawei.security.validator.util.Resources;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;

/*
 * Servlet Filter for Request Header Parameter Checking.
 */
public class RequestHeaderCheckFilter implements Filter {
    /**
     * The file is looked up under this name in the custom directory, then in that directory's
     * "/validate" subfolder, then on the classpath under "/validate".
     */
    private static final String VALIDATE_CONFIG_FILE = "requestheader_validate_config.xml";

    private static final String VALIDATE_CONFIGRELITIVE_PATH = "/validate";

    private static final String CONFIG_FILEPATH_FILTER_PATH = "validate_file_path";

    private static final Logger LOG = WSFValidatorLog.getLogger();

    /**
     * Null means no file-system lookup is done and the configuration comes only from the
     * classpath.
     */
    private String customConfigFileDir = null;

    /**
     * One instance is shared by every request the filter handles.
     */
    private RequestHeaderProcessValidate requestHeaderValidate = new RequestHeaderProcessValidate();

    /**
     * Filled by init; doFilter reads both the rule list and the failure handler from it.
     */
    private RequestHeaderValidteConfig validateConf = new RequestHeaderValidteConfig();

    public RequestHeaderCheckFilter() {
        this(null);
    }

    public RequestHeaderCheckFilter(String customConfFileDir) {
        this.customConfigFileDir = customConfFileDir;
    }

    @Override
    public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain filter)
        throws IOException, ServletException {
        // Requests that are not HTTP skip header validation and go straight down the chain.
        if (servletRequest instanceof HttpServletRequest && servletResponse instanceof HttpServletResponse) {
            HttpServletRequest request = (HttpServletRequest) servletRequest;
            HttpServletResponse response = (HttpServletResponse) servletResponse;
            try {
                List<HeaderParam> validateRules = this.validateConf.getValidateRuleList();
                this.requestHeaderValidate.validatorParam(validateRules, request);
            } catch (ParamValueValidateFailException e) {
                // Returning without calling the chain keeps the request from reaching its target;
                // the failure handler is left to produce the response.
                this.validateConf.getValidateFailedHandler().handle(request, response, e);
                return;
            } catch (ValidateException e) {
                // 处理校验过程中遇到的校验规则配置文件问题异常
                LOG.error("[WSF-HeaderValidate] Request header validate occur exception: {}", e.getMessage());
                // Other validation errors, such as a faulty rule file, are wrapped so the same
                // failure handler answers them, which blocks the request instead of letting it
                // through unchecked.
                ParamValueValidateFailException ex = new ParamValueValidateFailException(e.getMessage());
                this.validateConf.getValidateFailedHandler().handle(request, response, ex);
                return;
            }
        }

        filter.doFilter(servletRequest, servletResponse);
    }

    @Override
    public void init(final FilterConfig filterConfig) throws ServletException {
        // 读取自定义配置文件路径
        String customDir = filterConfig.getInitParameter(CONFIG_FILEPATH_FILTER_PATH);
        // Only a non-empty init parameter overrides the constructor value; an absent or empty one
        // keeps it.
        if (EmptyUtils.hasLength(customDir)) {
            this.customConfigFileDir = customDir;
        }

        try {
            InputStream in = getFileResource(VALIDATE_CONFIG_FILE, this.customConfigFileDir, VALIDATE_CONFIGRELITIVE_PATH);
            // try-with-resources closes the stream once parsing ends, including when initConfig
            // throws.
            try (InputStream tmpIn = in) {
                this.validateConf.initConfig(tmpIn);
            }
        } catch (ParseValidateConfigException ex) {
            // Turning parse and I/O errors into ServletException makes the container fail the
            // filter's initialisation.
            throw new ServletException(ex.getMessage(), ex);
        } catch (IOException ex) {
            throw new ServletException("Could not find config file.", ex);
        }
    }

    @Override
    public void destroy() {
    }

    /**
     * Search order, for example with customDirectory "/opt/app":
     * "/opt/app/requestheader_validate_config.xml", then
     * "/opt/app/validate/requestheader_validate_config.xml", then the classpath resource
     * "/validate/requestheader_validate_config.xml". The second directory is built by plain string
     * concatenation of customDirectory and resourceDirectory.
     */
    public InputStream getFileResource(final String filename, final String customDirectory, final String resourceDirectory)
        throws IOException {
        // Setup configuration
        LOG.debug("[WSF-HeaderValidate] Attempting to load config file: {} as resource file via file I/O.", filename);

        // A null filename is reported as an IOException, which init turns into "Could not find
        // config file.".
        if (filename == null) {
            LOG.error("[WSF-HeaderValidate] Failed to load properties via FileIO. Filename is null.");
            throw new IOException("Could not find resource, filename is null.");
        }

        // First lookup in customDirectory
        if (customDirectory != null) {
            File configFile = FileUtils.getFile(customDirectory, filename);
            // canRead is false for a missing file as well as an unreadable one; either case falls
            // through to the next location instead of failing.
            if (configFile.canRead()) {
                LOG.debug("[WSF-HeaderValidate] Found config file in customDirectory directory: {}.", configFile.getCanonicalPath());
                return new FileInputStream(configFile);
            } else {
                configFile = FileUtils.getFile(customDirectory + resourceDirectory, filename);
                if (configFile.canRead()) {
                    LOG.debug("[WSF-HeaderValidate] Found config file in customDirectory directory: {}.", configFile.getCanonicalPath());
                    return new FileInputStream(configFile);
                } else {
                    LOG.debug("[WSF-HeaderValidate] Not found config file in customDirectory directory: {}{}.", configFile.getCanonicalPath(),
                        "or config file not readable");
                }
            }

        }

        // Reached when there is no custom directory or neither file-system candidate is readable.
        return Resources.getResourceAsStream(resourceDirectory + "/" + filename);
    }

}
