/*
 * Multipart upload parser that checks every part before its content is accepted. The constructor
 * copies limits and switches from the configuration and registers a suffix filter. parseRequest
 * walks the parts and sends each one to parseFileItem. That method checks file names against the
 * filters, creates the item and checks the file-header bytes before copying the content. Content
 * validation runs per item when validatorNow is set, or over all items once parsing has finished.
 * If anything fails, every item already created is deleted.
 */
package com.huawei.security.upload;

import com.huawei.security.upload.exception.SecureValidatorException;
import com.huawei.security.upload.util.EmptyUtils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileItemFactory;
import org.apache.commons.fileupload.FileItemHeaders;
import org.apache.commons.fileupload.FileItemIterator;
import org.apache.commons.fileupload.FileItemStream;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.InvalidFileNameException;
import org.apache.commons.fileupload.RequestContext;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.fileupload.util.Streams;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 上传业务类
 */
public final class SecureServletFileUpload extends ServletFileUpload {
    private static final Logger LOG = LoggerFactory.getLogger(SecureServletFileUpload.class);

    /**
     * 初始数组容量
     */
    private static final int DEFAULT_CAPACITY = 10;

    /**
     * 过滤集合.
     */
    private List<SecureFileNameFilter> filters = new LinkedList<>();

    /**
     * Read both by the suffix filter lambda and by checkFileIsNull, so one setting decides how an
     * empty file name is treated in both places.
     */
    private boolean isPermissionFileNull;

    /**
     * 文件后缀与允许的文件头的对应关系
     */
    private Map<String, List<String>> fileHeaderMap;

    /**
     * 文件头长度
     */
    private int readLimit;


    /**
     * 文件校验器.
     */
    private SecureFileContentValidator validator = null;

    /**
     * When true, content is validated right after each item is written. When false, it is
     * validated only after all parts have been parsed.
     */
    private boolean validatorNow = false;

    /**
     * 校验器覆盖配置文件.
     */
    private Properties overrideCheckEngineProp;

    /**
     * 设置默认的文件名过滤器，其他文件名过滤可以通过addFileNameFilter()添加.
     *
     * @param fileItemFactory 文件项
     * @param defaultConfig     安全默认配置
     */
    public SecureServletFileUpload(final FileItemFactory fileItemFactory, final SecurityConfiguration defaultConfig) {
        super(fileItemFactory);
        // The filter reads isPermissionFileNull at call time, so the value assigned a few lines
        // later is the one that applies.
        setAcceptFileSuffix(defaultConfig.getPermitFileSuffix(), defaultConfig.isAllowNoFileExtension());
        setFileSizeMax(defaultConfig.getFileSizeMax());
        setSizeMax(defaultConfig.getTotalSizeMax());
        setHeaderEncoding(defaultConfig.getDefaultCharset());
        // This always installs a validator; content checks are off only if
        // setSecureFileContentValidator later sets null.
        setSecureFileContentValidator(new SecureFileContentValidator(defaultConfig));
        validatorNow = defaultConfig.isValidatorNow();
        isPermissionFileNull = defaultConfig.isPermissionFileNull();
        overrideCheckEngineProp = defaultConfig.getOverrideCheckEngineProp();
        // parseFileItem calls isEmpty on this map, so the configuration must supply a map, even an
        // empty one.
        fileHeaderMap = defaultConfig.getFileHeaderMap();
        readLimit = defaultConfig.getHeaderReadLimit();
    }

    /**
     * 添加过滤器类.
     *
     * @param filter 过滤器
     */
    public void addFileNameFilter(SecureFileNameFilter filter) {
        // Filters run in the order they were added, and the first one that rejects a name fails
        // the upload.
        filters.add(filter);
    }

    /**
     * 校验文件的正确性.
     *
     * @param fileItem      文件项
     * @param validatorNow 是否进入安全校验
     * @throws SecureValidatorException 安全校验异常
     */
    private void checkFileContent(FileItem fileItem, boolean validatorNow)
        throws SecureValidatorException, IOException {
        // Form fields carry no file, so they are never content-checked.
        if (!validatorNow || fileItem.isFormField()) {
            return;
        }
        String fileName = fileItem.getName();
        int pos = 0;
        // ".tar.gz" is tested before the last-dot rule; otherwise "a.tar.gz" would be checked as
        // "gz".
        if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".tar.gz")) {
            // 当用户上传文件为xx.tar.gz格式时，按照targz进行检查
            validator.validate("targz", fileItem.getInputStream(), overrideCheckEngineProp);
        } else if ((pos = fileName.lastIndexOf('.')) >= 0) {
            // The suffix is whatever follows the last dot, for example "PDF" from "report.PDF".
            // The validator lowercases it for its lookup, and a name ending in "." gives an empty
            // suffix.
            validator.validate(fileName.substring(pos + 1), fileItem.getInputStream(), overrideCheckEngineProp);
        } else {
            LOG.warn("[WSF-Upload] File name should be x.suffix.");
        }
    }

    /**
     * 解析单个上传项，检查文件名和文件头后写入文件项.
     *
     * @param fileItems     文件项集合
     * @param fileItemFactory 文件项工厂
     * @param iterator        上传项
     * @throws FileUploadException 上传异常
     * @throws IOException         IO异常
     */
    private void parseFileItem(List<FileItem> fileItems, final FileItemFactory fileItemFactory,
        FileItemStream iterator)
        throws FileUploadException, IOException {
        String fileName = null;
        try {
            // A file name containing a NUL character is turned into a plain FileUploadException.
            fileName = iterator.getName();
        } catch (InvalidFileNameException iex) {
            throw new FileUploadException("Verify the filename error, the upload file name contains a NULL character.");
        }

        // Only file parts go through the suffix filters; form fields are not checked by name.
        if (!iterator.isFormField()) {
            // 非表单字段时检查文件名
            checkFileName(fileName);
        }
        final FileItem fileItem = fileItemFactory
            .createItem(iterator.getFieldName(), iterator.getContentType(), iterator.isFormField(), fileName);
        // The item is added before its content is copied, so if the copy fails parseRequest can
        // still delete it.
        fileItems.add(fileItem);
        // Try-with-resources closes the buffered stream, the output stream and the input stream in
        // reverse order, even when the header check throws.
        try (final InputStream inputStream = iterator.openStream();
             OutputStream outputStream = fileItem.getOutputStream();
             final BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream)) {
            // The header check runs before the copy and rewinds the buffered stream, so the header
            // bytes are still written to the item.
            if (!fileHeaderMap.isEmpty() && !iterator.isFormField()) {
                checkFileHeaderNumber(fileName, bufferedInputStream);
            }
            Streams.copy(bufferedInputStream, outputStream, true);
        } catch (FileUploadIOException e) {
            if (e.getCause() == null) {
                throw new FileUploadException(e.getMessage(), e);
            } else {
                throw new FileUploadException(e.getCause().getMessage(), e.getCause());
            }
        } catch (IOException e) {
            // Any other IO failure is reported with the multipart content type in its message.
            throw new IOFileUploadException(String
                .format(Locale.ENGLISH, "Processing of %s request failed. %s",
                    MULTIPART_FORM_DATA, e.getMessage()), e);
        }

        // Immediate validation happens only when both the flag and a validator are present.
        // Otherwise parseRequest handles it after the loop.
        checkFileContent(fileItem, (validatorNow && validator != null));
        final FileItemHeaders itemHeaders = iterator.getHeaders();
        fileItem.setHeaders(itemHeaders);
    }

    /**
     * 检查文件头类型
     *
     * @param fileName 文件名
     * @param bufferedInputStream 文件流
     */
    private void checkFileHeaderNumber(String fileName, BufferedInputStream bufferedInputStream)
        throws FileUploadException {
        // An empty name, when permitted, skips the header check; when not permitted,
        // checkFileIsNull throws.
        if (checkFileIsNull(fileName)) {
            return;
        }
        List<String> headerList;
        // The index is -1 when the name has no dot.
        int index = fileName.lastIndexOf('.');
        headerList = getHeaderList(fileName, index);
        // If getHeaderList found no list, the result is an empty list, and isSafeFileTypeForUpload
        // accepts any header for that name.
        if (!CheckFileHeader.isSafeFileTypeForUpload(bufferedInputStream, headerList, readLimit)) {
            throw new FileUploadException("Verify the file header error.");
        }
    }

    /**
     * 获取对应头文件
     *
     * @param fileName 文件名字
     * @param index    后缀名下标
     * @return 头文件列表
     */
    private List<String> getHeaderList(String fileName, int index) {
        List<String> headerList = new ArrayList<>();
        // A name without a dot uses the list stored under ".AllowNoExtension", in this branch and
        // in the final else.
        if (fileHeaderMap.size() == 1 && fileHeaderMap.get(".AllowNoExtension") != null
            && index < 0) {
            headerList = fileHeaderMap.get(".AllowNoExtension");
        } else if (index >= 0) {
            // The first key that the lowercased name ends with is used, in the map's iteration
            // order. Keys must be lowercase to match; for example, "photo.JPG" becomes "photo.jpg"
            // and matches ".jpg".
            for (String ext : fileHeaderMap.keySet()) {
                if (fileName.toLowerCase(Locale.ENGLISH).endsWith(ext)) {
                    headerList = fileHeaderMap.get(ext.toLowerCase(Locale.ENGLISH));
                    break;
                }
            }
        } else {
            headerList = fileHeaderMap.get(".AllowNoExtension");
        }
        return headerList;
    }

    /**
     * 检查文件名是否为空
     *
     * @param fileName 文件名
     */
    private boolean checkFileIsNull(String fileName) throws FileUploadException {
        // An empty name either fails the upload or returns true, in which case the caller skips
        // the header check.
        if (EmptyUtils.isEmpty(fileName) && !isPermissionFileNull) {
            throw new FileUploadException("[WSF-Upload] File name is empty, and permissionFileNull is false.");
        } else if (EmptyUtils.isEmpty(fileName) && isPermissionFileNull) {
            LOG.info("[WSF-Upload] File name is empty, and permissionFileNull is true.");
            return true;
        }
        return false;
    }

    /**
     * 检查文件名是否合法.
     *
     * @param filename 文件名
     */
    private void checkFileName(String filename) throws FileUploadException {

        // 检查文件后缀名是否满足要求
        for (SecureFileNameFilter filter : filters) {
            if (!filter.accept(filename)) {
                LOG.error("[WSF-Upload] Filename extension:{} is not allowed for the defined permitFileSuffix and "
                    + "permitNoFileExtension settings.", filename);
                throw new FileUploadException("Verify the filename error.");
            }
        }
    }

    /**
     * 该方法不支持.
     */
    public FileItemIterator getItemIterator(HttpServletRequest request)
        throws FileUploadException, IOException {
        // Only the request-based overload is blocked; parseRequest uses the inherited
        // RequestContext overload instead.
        throw new FileUploadException("Secure servlet upload module doesn't support.");
    }

    /**
     * 处理安全相关的校验逻辑.
     */
    public List<FileItem> parseRequest(final RequestContext ctx)
        throws FileUploadException {
        // Initialize the results
        List<FileItem> items = new ArrayList<FileItem>(DEFAULT_CAPACITY);
        FileItemIterator iter;
        // This stays false until every part has been parsed and validated, so the finally block
        // can tell success from failure.
        boolean successful = false;
        try {
            iter = getItemIterator(ctx);
            FileItemFactory fac = getFileItemFactory();
            if (fac == null) {
                throw new FileUploadException("FileItemFactory is null.");
            }
            while (iter.hasNext()) {
                final FileItemStream item = iter.next();
                parseFileItem(items, fac, item);
            }
            // In deferred mode every item, form fields included, is passed with the flag forced to
            // true, and form fields still return early.
            if (!validatorNow && validator != null) {
                LOG.info("[WSF-Upload] All file upload end, validate file content now.");

                for (FileItem fileItem : items) {
                    checkFileContent(fileItem, true);
                }
            }
            successful = true;
            return items;
        } catch (IOException e) {
            if (e.getCause() == null) {
                throw new FileUploadException(e.getMessage(), e);
            } else {
                throw new FileUploadException(e.getCause().getMessage(), e.getCause());
            }
        } finally {
            // Any exception, including one thrown by a check, deletes every item created so far.
            if (!successful) {
                for (FileItem fileItem : items) {
                    fileItem.delete();
                }
            }
        }
    }

    /**
     * 设置允许的文件后缀.
     *
     * @param acceptFileSuffix 文件后缀
     * @param isAllowNoSuffix       是否允许没有后缀
     */
    public void setAcceptFileSuffix(String acceptFileSuffix, boolean isAllowNoSuffix) {
        // With a null suffix list no filter is added, so file names are not filtered by suffix.
        if (null == acceptFileSuffix) {
            return;
        }
        String lowerAcceptFileSuffix = acceptFileSuffix.toLowerCase(Locale.ENGLISH);
        // StringTokenizer skips empty tokens, so countTokens matches the number of loop
        // iterations; for example, ".jpg,,.PNG " gives ".jpg" and ".png".
        StringTokenizer st = new StringTokenizer(lowerAcceptFileSuffix, ",", false);
        // Suffixes are lowercased, split on commas and trimmed.
        String[] arrAcceptFileSuffix = new String[st.countTokens()];
        for (int i = 0; st.hasMoreElements(); i++) {
            arrAcceptFileSuffix[i] = st.nextToken().trim();
        }

        addFileNameFilter(fileName -> {
            // An empty name is accepted only when isPermissionFileNull is set.
            if (EmptyUtils.isEmpty(fileName)) {
                LOG.info("[WSF-Upload] File name is empty, and permissionFileNull is {}.", isPermissionFileNull);
                return isPermissionFileNull;
            }
            int index = fileName.lastIndexOf('.');
            // A name with no dot at all is decided by isAllowNoSuffix alone.
            if (index < 0) {
                LOG.info("[WSF-Upload] File name has no extension, and allowNoFileExtension is {}.", isAllowNoSuffix);
                return isAllowNoSuffix;
            }

            // Matching is a plain endsWith test, so an entry written without a dot, such as "jpg",
            // also accepts "ajpg".
            String lowerFileName = fileName.toLowerCase(Locale.ENGLISH);
            for (String fileSuffix : arrAcceptFileSuffix) {
                if (lowerFileName.endsWith(fileSuffix)) {
                    return true;
                }
            }
            return false;
        });
    }

    /**
     * 设置文件内容检查器
     *
     * @param secureFileContentValidator SecureFileContentValidator对象
     */
    public void setSecureFileContentValidator(SecureFileContentValidator secureFileContentValidator) {
        // Passing null turns off content validation in both the immediate and the deferred mode.
        this.validator = secureFileContentValidator;
    }

}
