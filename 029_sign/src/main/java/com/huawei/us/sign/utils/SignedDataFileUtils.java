/*
 * Reads and writes a signed-file format in which a source file's content is followed by a trailer:
 * the signature, an extend string, the source length and an 8-byte marker at the very end.
 * writeSignedData produces this format. signOrNot detects it by the marker. readSignedData parses
 * it back from the end and returns the signature with a temp copy of the content. isZip separately
 * checks a file's leading bytes for a ZIP signature. The methods share only the marker constant.
 */
package com.huawei.us.sign.utils;

import com.huawei.us.common.file.UsFileUtils;
import com.huawei.us.sign.exception.SignException;
import com.huawei.us.sign.exception.VerifyException;
import com.huawei.us.sign.utils.model.SignedFileHolder;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.util.Arrays;

class SignedDataFileUtils {

    /**
     * Magic SIGNATURE_CODE.
     */
    private static final long SIGNATURE_CODE = -3794432143019772740L;

    /**
     * Detects if the file is signature by check the specific location.
     *
     * @param file file to detect
     * @return is this file signature or not
     * @throws IOException IOException
     */
    static boolean signOrNot(File file) throws IOException {
        try (InputStream in = UsFileUtils.getFileInputStream(file)) {
            long fileLen = file.length();
            byte[] buff = new byte[8];
            // Files shorter than the 8-byte marker cannot carry a trailer, so they are reported as
            // unsigned instead of failing the skip.
            if (fileLen < 8) {
                return false;
            }
            // Positions the stream on the final 8 bytes, where writeSignedData writes the marker
            // last.
            if (in.skip(fileLen - 8) != fileLen - 8) {
                throw new IOException("Failed to skip");
            }
            int n = in.read(buff, 0, 8);
            if (n != 8) {
                throw new IOException("Failed to read");
            }
            long code = ByteUtils.bytes2Long(buff, 0);
            if (code == SIGNATURE_CODE) {
                return true;
            }
        } catch (IOException e) {
            throw e;
        }
        return false;
    }

    /**
     * Detect the file is ZIP format or not.
     *
     * @param file file to detect
     * @return is this file in ZIP format or not
     * @throws IllegalArgumentException IllegalArgumentException
     */
    static boolean isZip(File file) throws IllegalArgumentException {
        if (file == null) {
            return false;
        }
        if (file.isDirectory()) {
            return false;
        }
        // These are the well-known ZIP local file header and end-of-central-directory signatures;
        // the second one matches an empty archive.
        byte[] typePat1 = {0x50, 0x4b, 0x03, 0x04};
        byte[] typePat2 = {0x50, 0x4b, 0x05, 0x06};
        try (InputStream input = UsFileUtils.getFileInputStream(file)) {
            byte[] tmp = new byte[4];
            int n = input.read(tmp, 0, 4);
            // A file shorter than 4 bytes gives a short read and falls through to false.
            if (4 == n) {
                return ((Arrays.equals(typePat1, tmp)) || (Arrays.equals((typePat2), tmp)));
            }
        } catch (IOException e) {
            throw new IllegalArgumentException();
        }
        return false;
    }

    /**
     * Write the signed message to the file.
     *
     * @param sourceFile    source file to be signed
     * @param signedFile    signature file to be stored
     * @param signedMessage signature message
     * @throws SignException SignException
     */
    static void writeSignedData(File sourceFile, File signedFile, byte[] signedMessage, String extend)
        throws SignException {
        try (InputStream in = UsFileUtils.getFileInputStream(sourceFile);
             OutputStream out = UsFileUtils.getFileOutputStream(signedFile)) {
            byte[] buf = new byte[4096];
            int bufferLen;
            while ((bufferLen = in.read(buf)) != -1) {
                out.write(buf, 0, bufferLen);
            }
            // The trailer after the copied content holds a 4-byte signature length, the signature,
            // the extend length, the extend bytes, an 8-byte source length and the 8-byte marker;
            // readSignedData parses it starting from the end.
            out.write(ByteUtils.int2Bytes(signedMessage.length));
            out.write(signedMessage);
            // OutputStream.write(int) emits only the low-order byte, so the extend length takes a
            // single byte here.
            out.write(extend.getBytes(Charset.defaultCharset()).length);
            out.write(extend.getBytes(Charset.defaultCharset()));
            out.write(ByteUtils.long2Bytes(sourceFile.length()));
            out.write(ByteUtils.long2Bytes(SIGNATURE_CODE));
        } catch (IOException e) {
            throw new SignException(e);
        }
    }

    /**
     * Read the signed message and source data from a signature file.
     *
     * @param file file to be read
     * @return SignedFileHolder, contains signed message and source data
     * @throws VerifyException VerifyException
     */
    static SignedFileHolder readSignedData(File file) throws VerifyException {
        byte[] signedData = null;
        long off = 0;
        byte[] tmp = new byte[4096];
        try (InputStream in = UsFileUtils.getFileInputStream(file)) {
            // The last 16 bytes are the source length followed by the marker. For example, a
            // 100-byte source with a 256-byte signature and an empty extend gives a
            // 100+4+256+1+0+8+8 = 377 byte file, so 361 bytes are skipped and off becomes 100.
            if ((in.skip(file.length() - 16) != file.length() - 16) || (in.read(tmp, 0, 16) != 16)) {
                throw new IOException("Failed to skip or read");
            }
            off = ByteUtils.bytes2Long(tmp, 0);
            if (off == -1) {
                throw new ArrayIndexOutOfBoundsException("Failed to convert bytes array to long-type data");
            }
            if (off < 0 || off > file.length() - 16) {
                throw new IOException("Invalid source data length");
            }
            if ((in.skip(-file.length()) != -file.length()) || (in.skip(off) != off)) {
                throw new IOException("Failed to skip");
            }
            if (in.read(tmp, 0, 4) != 4) {
                throw new IOException("Failed to read");
            }
            int signedLen = ByteUtils.bytes2Int(tmp, 0);
            if (signedLen == -1) {
                throw new ArrayIndexOutOfBoundsException("Failed to convert bytes array to int-type data");
            }
            // The signature may not run past the end of the file; in the example, 256 fits within
            // 377 - 100 - 4 = 273.
            if (signedLen < 0 || signedLen > file.length() - off - 4) {
                throw new IOException("Invalid signed data length");
            }
            signedData = new byte[signedLen];
            if (in.read(signedData, 0, signedLen) != signedLen) {
                throw new IOException("Failed to read");
            }
        } catch (IOException | ArrayIndexOutOfBoundsException e) {
            throw new VerifyException(e);
        }
        // The extracted content goes to a temp file whose name is built from the current time, a
        // random number below 1000000 and the input file's name.
        File sourceFile = UsFileUtils.getFile(System.getProperty("java.io.tmpdir") + File.separator
            + System.currentTimeMillis() + "_" + (new SecureRandom()).nextInt(1000000) + "_" + file.getName()
        );
        // A fresh stream is opened so the channel copy starts from the first byte, independent of
        // where the first stream stopped.
        try (FileChannel inChannel = UsFileUtils.getFileInputStream(file).getChannel();
             FileChannel outChannel = UsFileUtils.getFileOutputStream(sourceFile).getChannel()) {
            // Only the first off bytes are copied, which strips the whole trailer; the extend
            // bytes are not returned.
            outChannel.transferFrom(inChannel, 0, off);
        } catch (IOException e) {
            throw new VerifyException(e);
        }
        return new SignedFileHolder(signedData, sourceFile);
    }
}
