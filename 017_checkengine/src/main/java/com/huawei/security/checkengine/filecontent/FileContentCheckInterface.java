package com.huawei.security.checkengine.filecontent;

import com.huawei.security.checkengine.bean.BadRequestDefinition;
import com.huawei.security.checkengine.exception.MultipartCheckException;
import com.huawei.security.checkengine.exception.NotCheckContentException;

import java.io.InputStream;
import java.util.Properties;

/**
 * A check of the content of one kind of uploaded file against its rule.
 */
public interface FileContentCheckInterface {
    /**
     * Checks the content of the stream.
     *
     * @param fileContent file content
     * @param checkRule rule the content is checked against
     * @param closeInputStream whether the stream is closed after the check
     * @param overrideProps values that override the rule's, may be null
     * @throws MultipartCheckException the content breaks the rule
     * @throws NotCheckContentException the content cannot be read or checked
     */
    void checkFileContent(InputStream fileContent, BadRequestDefinition checkRule, boolean closeInputStream,
        Properties overrideProps) throws MultipartCheckException, NotCheckContentException;
}
