package com.huawei.security.upload;

/**
 * Decides whether the name of an uploaded file is accepted by {@link SecureServletFileUpload}.
 */
@FunctionalInterface
public interface SecureFileNameFilter {
    /**
     * @param fileName name of the uploaded file, may be empty
     * @return true if the file name is accepted
     */
    boolean accept(String fileName);
}
