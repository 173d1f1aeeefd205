package com.huawei.security.checkengine.filecontent;

import com.huawei.security.checkengine.exception.MultipartCheckException;
import com.huawei.security.checkengine.exception.NotCheckContentException;

import com.github.junrar.Archive;
import com.github.junrar.exception.RarException;
import com.github.junrar.exception.UnsupportedRarV5Exception;
import com.github.junrar.rarfile.FileHeader;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Checks the entries of a RAR archive (format 4 and older, read with junrar): names and path escape,
 * entry count and total unpacked size. RAR 5 archives cannot be read and are refused, unless the
 * override property {@code missedRarV5} is "true", which lets them through unchecked.
 */
public class RarContentCheck extends AbstractArchiveContentCheck {
    /**
     * Override property: "true" lets RAR 5 archives, which cannot be checked, through.
     */
    public static final String KEY_MISSED_RAR_V5 = "missedRarV5";

    private static final Logger LOG = LoggerFactory.getLogger(RarContentCheck.class);

    @Override
    protected void checkArchive(InputStream input, EntryCounter counter, Properties overrideProps)
        throws IOException, MultipartCheckException, NotCheckContentException {
        try (Archive archive = new Archive(input)) {
            FileHeader header;
            while ((header = archive.nextFileHeader()) != null) {
                boolean isDir = header.isDirectory();
                // RAR names may use backslashes. Turning them into slashes makes a name like ..\x
                // meet the same path checks as ../x.
                counter.checkEntry(header.getFileName().replace('\\', '/'), isDir);
                if (!isDir) {
                    // The limit is what is left of the total, so a single huge entry is stopped
                    // while unpacking, not afterwards.
                    LimitedCountingOutputStream out = new LimitedCountingOutputStream(counter.remaining());
                    try {
                        archive.extractFile(header, out);
                    } catch (RarException e) {
                        // A stop by the limit stream may surface as a RarException. It is ignored
                        // here so that addSize reports the size failure instead.
                        if (!out.isLimitReached()) {
                            throw new NotCheckContentException("Reading rar file content failed.", e);
                        }
                    }
                    // After a stop the count is cut short, so the header size is not compared, but
                    // the count has reached remaining and addSize fails on size. Example: max 100,
                    // total 30, limit 70; a stop at count 70 makes the total 100.
                    counter.addSize(out.getCount(), out.isLimitReached() ? -1L : header.getFullUnpackSize());
                }
            }
        } catch (UnsupportedRarV5Exception e) {
            // Only "true", in any letter case, lets a RAR 5 archive through.
            if (overrideProps != null && "true".equalsIgnoreCase(overrideProps.getProperty(KEY_MISSED_RAR_V5))) {
                LOG.warn("[WSF-CheckEngine] RAR5 archive is not checked, as {} is true.", KEY_MISSED_RAR_V5);
                // Nothing was read, so the archive is marked as accepted despite having zero
                // entries.
                counter.acceptUnchecked();
                return;
            }
            LOG.error("[WSF-CheckEngine] RAR5 archive can't be checked.");
            throw new NotCheckContentException("Reading rar file content failed.", e);
        } catch (RarException e) {
            throw new NotCheckContentException("Reading rar file content failed.", e);
        }
    }

    @Override
    protected String getTypeName() {
        return "rar";
    }

    /**
     * Counts the unpacked bytes and stops the unpacking once the limit is reached.
     */
    private static final class LimitedCountingOutputStream extends OutputStream {
        private final long limit;

        private long count;

        LimitedCountingOutputStream(long limit) {
            this.limit = limit;
        }

        @Override
        public void write(int b) throws IOException {
            write(new byte[] {(byte) b}, 0, 1);
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            count += len;
            // Fails on reaching the limit, matching addSize, which refuses a total equal to the
            // maximum. Bytes are only counted, never kept.
            if (count >= limit) {
                throw new IOException("Unpacked size limit reached.");
            }
        }

        long getCount() {
            return count;
        }

        boolean isLimitReached() {
            return count >= limit;
        }
    }
}
