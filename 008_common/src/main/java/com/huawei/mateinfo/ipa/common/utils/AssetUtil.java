package com.huawei.mateinfo.ipa.common.utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Checks an asset package chosen for import before it is handed on.
 */
public final class AssetUtil {
    private static final Logger LOGGER = LoggerFactory.getLogger(AssetUtil.class);

    /**
     * The four signature bytes every zip archive starts with.
     */
    private static final byte[] ZIP_HEADER = {0x50, 0x4b, 0x03, 0x04};

    private AssetUtil() {
    }

    /**
     * Hands the asset package to the consumer once it is known to be a zip archive.
     *
     * @param assetFile asset package (a zip of the signed package, its signature and public key)
     * @param consumer  import of the zip asset
     * @throws IOException when the file cannot be read or is not a zip archive
     */
    public static void analyzeAssetPackage(File assetFile, Consumer<File> consumer) throws IOException {
        if (assetFile == null || !assetFile.isFile()) {
            // A missing path and a directory are refused in the same way.
            throw new FileSecurityException(FileErrorCode.FILE_NOT_FOUND);
        }
        byte[] header = new byte[ZIP_HEADER.length];
        try (InputStream in = CommonFileTool.openFileInputStream(assetFile)) {
            // A file shorter than four bytes reads fewer bytes and is refused like a wrong header.
            if (in.read(header) != header.length || !Arrays.equals(header, ZIP_HEADER)) {
                LOGGER.error("The asset package is not a zip archive.");
                throw new IOException("The asset package is not a zip archive.");
            }
        }
        // The consumer runs only after the header stream is closed.
        consumer.accept(assetFile);
    }
}
