package com.huawei.security.checkengine.filecontent;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.compress.compressors.gzip.GzipCompressorInputStream;

/**
 * Checks the entries of a gzip-compressed tar archive (tar.gz) like TarContentCheck.
 */
public class TargzContentCheck extends TarContentCheck {
    @Override
    protected InputStream open(InputStream input) throws IOException {
        // Gzip is undone before the tar reader sees the data; everything else is done by
        // TarContentCheck.
        return new GzipCompressorInputStream(new BufferedInputStream(input));
    }

    @Override
    protected String getTypeName() {
        return "tar.gz";
    }
}
