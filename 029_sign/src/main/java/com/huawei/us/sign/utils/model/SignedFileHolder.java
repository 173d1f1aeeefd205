/*
 * Pairs signature bytes with the file holding the extracted source content. The byte array is
 * copied on construction and on each get, so callers cannot change the stored signature.
 */
package com.huawei.us.sign.utils.model;

import java.io.File;

public class SignedFileHolder {
    private byte[] signedData;

    private File sourceFile;

    public SignedFileHolder(byte[] signedData, File sourceFile) {
        this.signedData = new byte[signedData.length];
        System.arraycopy(signedData, 0, this.signedData, 0, signedData.length);
        this.sourceFile = sourceFile;
    }

    public byte[] getSignedData() {
        byte[] res = new byte[signedData.length];
        System.arraycopy(signedData, 0, res, 0, signedData.length);
        return res;
    }

    public File getSourceFile() {
        return sourceFile;
    }
}
