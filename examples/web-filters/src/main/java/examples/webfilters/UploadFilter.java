package examples.webfilters;

import com.huawei.security.upload.SecureServletFileUpload;
import com.huawei.security.upload.SecurityConfiguration;
import com.huawei.security.upload.exception.ConfigurationException;
import com.huawei.security.upload.servlet.SecurityUploadHttpServletRequest;

import java.io.File;
import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Parses multipart requests through the secure upload (suffix, size, file header and content
 * checks of UploadFileConfig.properties) and passes them on as a SecurityUploadHttpServletRequest,
 * so that the parameter validation behind it sees the form fields. A refused upload gets 400.
 */
public class UploadFilter implements Filter {
    private static final Logger LOG = LoggerFactory.getLogger(UploadFilter.class);

    /**
     * Loaded once in init and shared by every request.
     */
    private SecurityConfiguration configuration;

    @Override
    public void init(FilterConfig filterConfig) throws ServletException {
        try {
            // No path given: the UploadFileConfig.properties shipped with the upload module.
            configuration = new SecurityConfiguration(filterConfig.getInitParameter("config"));
        } catch (ConfigurationException e) {
            throw new ServletException(e.getMessage(), e);
        }
    }

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
        throws IOException, ServletException {
        HttpServletRequest httpRequest = (HttpServletRequest) request;
        // Requests that are not multipart pass through untouched.
        if (!ServletFileUpload.isMultipartContent(httpRequest)) {
            chain.doFilter(request, response);
            return;
        }
        // Items above DiskFileItemFactory's default threshold (10 KB) are written to the
        // configured temp folder. Smaller items stay in memory.
        DiskFileItemFactory factory = new DiskFileItemFactory(DiskFileItemFactory.DEFAULT_SIZE_THRESHOLD,
            new File(configuration.getTempFolder()));
        SecurityUploadHttpServletRequest upload;
        try {
            // Parsing and all upload checks run in this constructor, so a refused upload never
            // reaches the chain.
            upload = new SecurityUploadHttpServletRequest(httpRequest,
                new SecureServletFileUpload(factory, configuration));
        } catch (FileUploadException e) {
            // The reason is only logged. The client gets a generic message.
            LOG.warn("Upload refused: {}", e.getMessage());
            ((HttpServletResponse) response).sendError(HttpServletResponse.SC_BAD_REQUEST, "Upload refused.");
            return;
        }
        try {
            chain.doFilter(upload, response);
        } finally {
            // The items, including their temporary files, are deleted even when a later filter or
            // the servlet throws.
            upload.getFileItems().forEach(FileItem::delete);
        }
    }

    @Override
    public void destroy() {
    }
}
