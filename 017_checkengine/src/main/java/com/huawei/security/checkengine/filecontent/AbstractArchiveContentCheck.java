package com.huawei.security.checkengine.filecontent;

import com.huawei.security.checkengine.bean.BadRequestDefinition;
import com.huawei.security.checkengine.exception.MultipartCheckException;
import com.huawei.security.checkengine.exception.NotCheckContentException;
import com.huawei.security.checkengine.util.FileContentCheckUtil;
import com.huawei.security.checkengine.util.ZipCheckParameter;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.commons.io.input.CloseShieldInputStream;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Common part of the archive checks (tar, tar.gz, rar): the same limits as ZipContentCheck, namely
 * entry names and path escape, entry count and total unpacked size (zip bomb), over the entries an
 * archive format reports.
 */
abstract class AbstractArchiveContentCheck implements FileContentCheckInterface {
    private static final Logger LOG = LoggerFactory.getLogger(AbstractArchiveContentCheck.class);

    /**
     * Computed once and shared by all checks.
     */
    private static final String START_PATH = FileContentCheckUtil.getStartPath();

    @Override
    public void checkFileContent(InputStream fileContent, BadRequestDefinition checkRule, boolean closeInputStream,
        Properties overrideProps) throws MultipartCheckException, NotCheckContentException {
        if (checkRule == null) {
            throw new NotCheckContentException("Check rules is null.");
        }
        // Limits come from the rule unless overrideProps overrides them.
        EntryCounter counter = new EntryCounter(new ZipCheckParameter(overrideProps, checkRule));
        try {
            // The shield keeps the archive readers from closing the caller's stream.
            checkArchive(new CloseShieldInputStream(fileContent), counter, overrideProps);
            // No entry at all means the stream was not this archive type or held nothing. After
            // acceptUnchecked the count is -1, so this test passes.
            if (counter.entries == 0) {
                LOG.error("[WSF-CheckEngine] The input stream type is not {}.", getTypeName());
                throw new NotCheckContentException("Reading " + getTypeName() + " file content failed.");
            }
        } catch (IOException ioException) {
            LOG.error("[WSF-CheckEngine] Failed to read the {} file for checking", getTypeName());
            throw new NotCheckContentException("Reading " + getTypeName() + " file content failed.", ioException);
        } finally {
            // The stream is closed even when the check failed, if asked. A close failure is only
            // logged, so it does not hide the check result.
            if (closeInputStream) {
                try {
                    fileContent.close();
                } catch (IOException ioException) {
                    LOG.error("[WSF-CheckEngine] Failed to close the input stream.");
                }
            }
        }
    }

    /**
     * Walks the archive's entries, passing each to the counter.
     *
     * @param input archive content (closing it leaves the caller's stream open)
     * @param counter limits and running totals
     * @param overrideProps values that override the rule's, may be null
     */
    protected abstract void checkArchive(InputStream input, EntryCounter counter, Properties overrideProps)
        throws IOException, MultipartCheckException, NotCheckContentException;

    /**
     * Name of the archive type, for messages.
     */
    protected abstract String getTypeName();

    /**
     * Running totals of one archive, checked against the limits after each entry.
     */
    protected static final class EntryCounter {
        private final ZipCheckParameter parameter;

        private int entries;

        private int fileNum;

        private long totalSize;

        EntryCounter(ZipCheckParameter parameter) {
            this.parameter = parameter;
        }

        /**
         * Lets an archive through whose entries could not be walked and that the settings allow.
         */
        void acceptUnchecked() {
            // -1 keeps the zero-entry test in checkFileContent from refusing the archive.
            entries = -1;
        }

        /**
         * Checks the name of an entry and, for a file, the entry count.
         */
        void checkEntry(String entryName, boolean isDir) throws IOException, MultipartCheckException {
            // Directories count here but not toward fileNum.
            entries++;
            FileContentCheckUtil.checkFileName(entryName.replace("?", "_"), isDir, START_PATH, true, parameter);
            // With a maximum of 10, the 11th file fails; the test runs before any of that file's
            // data is read.
            if (!isDir && ++fileNum > parameter.getMaxFileNum()) {
                LOG.error("[WSF-CheckEngine] Too many files to unpack, the max file number is {}",
                    parameter.getMaxFileNum());
                throw new MultipartCheckException("Checking archive file numbers failed.");
            }
        }

        /**
         * Bytes that may still be unpacked before the total size limit is reached.
         */
        long remaining() {
            // Example: max 100 and total 30 give 70. The result is never negative, even once the
            // total has passed the limit.
            return Math.max(0L, parameter.getMaxSize() - totalSize);
        }

        /**
         * Adds the unpacked size of a file, refusing a total that reaches the limit or an entry whose
         * header gives another size than its data.
         */
        void addSize(long realSize, long markSize) throws MultipartCheckException {
            // The size is added before the comparison, so reaching the limit exactly fails: with
            // max 100, a total of 99 passes and 100 fails.
            totalSize += realSize;
            if (totalSize >= parameter.getMaxSize()) {
                LOG.error("[WSF-CheckEngine] File being unpacked is too big, the max size is: {}",
                    parameter.getMaxSize());
                throw new MultipartCheckException("Checking archive file size failed.");
            }
            // A negative markSize means the header size is not compared, which skips the tamper
            // test.
            if (markSize >= 0L && realSize != markSize) {
                LOG.error("[WSF-CheckEngine] File size is tampered.");
                throw new MultipartCheckException("Checking archive file size failed.");
            }
        }
    }
}
