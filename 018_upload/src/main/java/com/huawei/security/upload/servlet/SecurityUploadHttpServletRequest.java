package com.huawei.security.upload.servlet;

import com.huawei.security.upload.SecureServletFileUpload;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.servlet.ServletRequestContext;

/**
 * Request wrapper that parses a multipart body through {@link SecureServletFileUpload} and serves
 * its form fields as request parameters (after the query string parameters), so that parameter
 * checks behind it see the uploaded form. The accepted files are given by {@link #getFileItems()}.
 */
public class SecurityUploadHttpServletRequest extends HttpServletRequestWrapper {
    private static final String DEFAULT_CHARSET = "UTF-8";

    private final List<FileItem> fileItems = new ArrayList<>();

    private final Map<String, String[]> parameters = new LinkedHashMap<>();

    /**
     * Parses the multipart body; a refused upload throws and leaves no stored item.
     *
     * @param request multipart request
     * @param upload secure upload that checks suffix, size, header and content
     * @throws FileUploadException if the upload is refused or cannot be read
     */
    public SecurityUploadHttpServletRequest(HttpServletRequest request, SecureServletFileUpload upload)
        throws FileUploadException {
        super(request);
        // The query string parameters are copied first, so form values for the same name are
        // appended after them.
        parameters.putAll(request.getParameterMap());
        // Charset precedence: request encoding, then the upload's header encoding, then UTF-8. It
        // is used only to decode form field values.
        String charset = request.getCharacterEncoding() != null ? request.getCharacterEncoding()
            : upload.getHeaderEncoding() != null ? upload.getHeaderEncoding() : DEFAULT_CHARSET;
        Map<String, List<String>> fields = new LinkedHashMap<>();
        // If parsing throws, the constructor fails and no wrapper with partial items exists.
        for (FileItem item : upload.parseRequest(new ServletRequestContext(request))) {
            if (!item.isFormField()) {
                fileItems.add(item);
                continue;
            }
            try {
                // LinkedHashMap keeps field names in first-seen order, and each list keeps its
                // values in request order.
                fields.computeIfAbsent(item.getFieldName(), k -> new ArrayList<>()).add(item.getString(charset));
            } catch (UnsupportedEncodingException e) {
                // Wrapped so the constructor declares only FileUploadException.
                throw new FileUploadException("Unsupported charset " + charset, e);
            }
        }
        for (Map.Entry<String, List<String>> field : fields.entrySet()) {
            List<String> values = new ArrayList<>();
            String[] query = parameters.get(field.getKey());
            if (query != null) {
                // Example: query a=1 and form a=2, a=3 give a = [1, 2, 3], so getParameter returns
                // the query value.
                Collections.addAll(values, query);
            }
            values.addAll(field.getValue());
            parameters.put(field.getKey(), values.toArray(new String[0]));
        }
    }

    /**
     * @return the uploaded files (not the form fields), in request order
     */
    public List<FileItem> getFileItems() {
        // A read-only view of the list. This wrapper never deletes the items, so their stored data
        // stays the caller's to delete.
        return Collections.unmodifiableList(fileItems);
    }

    @Override
    public String getParameter(String name) {
        String[] values = parameters.get(name);
        return values == null || values.length == 0 ? null : values[0];
    }

    @Override
    public Map<String, String[]> getParameterMap() {
        // Names keep insertion order: query parameters first, then form-only names in request
        // order.
        return Collections.unmodifiableMap(parameters);
    }

    @Override
    public Enumeration<String> getParameterNames() {
        return Collections.enumeration(parameters.keySet());
    }

    @Override
    public String[] getParameterValues(String name) {
        String[] values = parameters.get(name);
        // A clone, so callers cannot change the stored values.
        return values == null ? null : values.clone();
    }
}
