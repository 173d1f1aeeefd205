package com.huawei.security.checkengine.filecontent;

import com.huawei.security.checkengine.exception.MultipartCheckException;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;

/**
 * Checks the entries of a tar archive: names and path escape, entry count and total size.
 */
public class TarContentCheck extends AbstractArchiveContentCheck {
    @Override
    protected void checkArchive(InputStream input, EntryCounter counter, Properties overrideProps)
        throws IOException, MultipartCheckException {
        try (TarArchiveInputStream tarInputStream = new TarArchiveInputStream(open(input))) {
            TarArchiveEntry entry;
            while ((entry = tarInputStream.getNextTarEntry()) != null) {
                boolean isDir = entry.isDirectory();
                counter.checkEntry(entry.getName(), isDir);
                if (!isDir) {
                    // Skipping reads the entry's data, so the size counted is the real one.
                    long realEntrySize = tarInputStream.skip(counter.remaining());
                    counter.addSize(realEntrySize, entry.getSize());
                }
            }
        }
    }

    /**
     * Opens the stream the tar entries are read from.
     *
     * @param input archive content
     * @return stream of the tar data
     * @throws IOException when the content cannot be opened
     */
    protected InputStream open(InputStream input) throws IOException {
        // TargzContentCheck overrides this to add decompression.
        return new BufferedInputStream(input);
    }

    @Override
    protected String getTypeName() {
        return "tar";
    }
}
