/*
 * Provides static helpers for key handling: wiping byte and char arrays, overwriting and then
 * deleting a key file, generating random bytes, hex-encoding bytes, and writing or reading UTF-8
 * text through UsFileUtils streams. The class holds no mutable state. FILE_REFRESH_TIME sets the
 * number of wipe passes for both arrays and files, and MAX_STR_LEN caps each line read back. The
 * stream methods close their wrappers in finally blocks, outermost first, and log close failures
 * instead of throwing them.
 */
package com.huawei.mateinfo.sdk.crypto.utils;

import com.huawei.us.common.file.UsFileUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.nio.channels.Channels;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <P>Description: common utils of read and write key, encoding and decoding</p>
 *
 */
public final class KeyUtils
{
    private static final Logger LOGGER = LoggerFactory.getLogger(KeyUtils.class.getName());

    private static final int FILE_REFRESH_TIME = 3;

    private static final int MAX_STR_LEN = 2048;

    /**
     * ZERO serves two purposes: it is the padding digit for hex output, and through charAt(0) it
     * is the fill character '0' (0x30), not '\0'.
     */
    private static final String ZERO = "0";

    private KeyUtils()
    {
    }

    /**
     * <p>Description: clear key in memory(add as three times)</p>
     */
    public static void clearKeyMemory(byte[] keys)
    {
        // Writes byte 0 over the array three times, in place. A null or empty array is a silent
        // no-op rather than an error.
        for (int i = 0; i < FILE_REFRESH_TIME; i++)
        {
            if (null != keys && 0 != keys.length)
            {
                Arrays.fill(keys, (byte) 0);
            }
        }
    }

    public static void clearKeyMemoryChars(char[] keys)
    {
        for (int i = 0; i < FILE_REFRESH_TIME; i++)
        {
            if (null != keys && 0 != keys.length)
            {
                Arrays.fill(keys, ZERO.charAt(0));
            }
        }
    }

    /**
     * overwrite key file with zeros (three times), then delete it
     *
     * @param keyFile - key file
     */
    public static boolean clearKeyFile(File keyFile) throws FileNotFoundException
    {
        // Both a null file and a nonexistent file throw before anything is opened, so no deletion
        // is attempted in either case.
        if (null == keyFile)
        {
            throw new FileNotFoundException("File is null! Please check your input!");
        }

        if (!keyFile.exists())
        {
            throw new FileNotFoundException("File isn't exist! FileName is " + keyFile.getName());
        }

        OutputStreamWriter fw = null;
        OutputStream os = null;
        try
        {
            // The length is read before the output stream is opened.
            long fileSize = keyFile.length();
            // Mode "rw" opens the existing file without truncating it, so the passes overwrite its
            // bytes in place. The length was captured just before opening.
            RandomAccessFile raf = new RandomAccessFile(UsFileUtils.getFile(keyFile.getPath()), "rw");
            os = Channels.newOutputStream(raf.getChannel());
            fw = new OutputStreamWriter(os, StandardCharsets.UTF_8);
            fw.flush();
            char zero = ZERO.charAt(0);
            //only write three times
            for (int i = 0; i < FILE_REFRESH_TIME; i++)
            {
                // Each pass starts again at the beginning and overwrites the original fileSize
                // bytes in place with '0' characters.
                raf.getChannel().position(0);
                // UTF-8 encodes '0' as one byte, so fileSize characters cover exactly fileSize
                // bytes. For example, a 5-byte file gets five '0' bytes per pass, 15 writes in
                // total.
                for (int j = 0; j < fileSize; j++)
                {
                    fw.write(zero);
                }
                // The writer buffers characters, so flushing here pushes this pass's bytes out
                // before the next pass moves the channel back to 0. Without it, buffered bytes
                // would be written after the reset.
                fw.flush();
            }
            fw.flush();
        }
        catch (IOException e)
        {
            // A write failure is only logged. Execution still reaches the delete, so the method
            // can return true even though the overwrite did not complete.
            LOGGER.error("write file error! file name is " + keyFile.getName());
        }
        finally
        {
            if (null != fw)
            {
                try
                {
                    fw.close();
                }
                catch (IOException e)
                {
                    LOGGER.error("Close file error!");
                }
            }
            if (null != os)
            {
                try
                {
                    os.close();
                }
                catch (IOException e)
                {
                    LOGGER.error("Close file error!");
                }
            }
        }

        // Returns File.delete()'s result. A false result means the file remains on disk after it
        // has been overwritten.
        return keyFile.delete();
    }

    public static byte[] randomByte(int length)
    {
        // Creates a new SecureRandom on each call. A length of 0 yields an empty array, and a
        // negative length throws NegativeArraySizeException.
        SecureRandom sr = new SecureRandom();
        byte[] bytes = new byte[length];
        sr.nextBytes(bytes);

        return bytes;
    }

    /**
     * <P>Description: bytes to hex string</p>
     */
    public static String bytes2HexString(byte[] bts)
    {
        StringBuilder sbDes = new StringBuilder();
        int byteLength = bts.length;
        for (int i = 0; i < byteLength; i++)
        {
            // Masking with 0xFF maps the signed byte to 0..255. For example, byte -1 becomes 255
            // and so "ff" instead of "ffffffff". A null array fails earlier, with
            // NullPointerException at bts.length.
            String tmp = Integer.toHexString(bts[i] & 0xFF);
            // Pads single-digit values so each byte gives exactly two lowercase characters. For
            // example, 10 gives "a", which is padded to "0a".
            if (1 == tmp.length())
            {
                sbDes.append(ZERO);
            }
            sbDes.append(tmp);
        }
        return sbDes.toString();
    }

    public static void writeStringToFile(File file, String data) throws IOException
    {
        // Rejects null or empty data before any stream is opened, so the target file is not
        // touched in that case.
        if (null == data || data.isEmpty())
        {
            throw new IOException("Data is null!");
        }
        OutputStream os = null;
        OutputStreamWriter osw = null;
        BufferedWriter bw = null;

        try
        {
            os = UsFileUtils.getFileOutputStream(file);
            osw = new OutputStreamWriter(os, StandardCharsets.UTF_8);
            bw = new BufferedWriter(osw);
            // Writes the data exactly as given, with no line separator appended.
            bw.write(data);
            bw.flush();
        }
        finally
        {
            // Close failures are logged and swallowed, but an exception from the write itself
            // still propagates to the caller.
            if (null != bw)
            {
                try
                {
                    bw.close();
                }
                catch (IOException e)
                {
                    LOGGER.error("Close file error!");
                }
            }
            if (null != osw)
            {
                try
                {
                    osw.close();
                }
                catch (IOException e)
                {
                    LOGGER.error("Close file error!");
                }
            }
            if (null != os)
            {
                try
                {
                    os.close();
                }
                catch (IOException e)
                {
                    LOGGER.error("Close file error!");
                }
            }
        }
    }

    public static List<String> readFileToString(File file) throws IOException
    {
        InputStream is = null;
        InputStreamReader isr = null;
        BufferedReader br = null;

        // A missing file returns an empty list, while an existing file with no lines throws "File
        // is null!" below. Callers must handle both outcomes.
        if (!file.exists())
        {
            return new ArrayList<>();
        }

        try
        {
            is = UsFileUtils.getFileInputStream(file);
            isr = new InputStreamReader(is, StandardCharsets.UTF_8);
            br = new BufferedReader(isr);
            String line;
            List<String> result = new ArrayList<String>();
            // readLine strips line terminators, so each list element holds only the line's
            // content.
            while ((line = br.readLine()) != null)
            {
                // A single line of 2049 or more characters aborts the whole read with IOException,
                // and the lines already collected are discarded.
                if (line.length() > MAX_STR_LEN)
                {
                    throw new IOException("input too long");
                }
                result.add(line);
            }
            if (result.isEmpty())
            {
                throw new IOException("File is null!");
            }
            return result;
        }
        finally
        {
            // Closes the reader chain outermost first, logging each close failure. A read
            // exception thrown above still reaches the caller.
            if (null != br)
            {
                try
                {
                    br.close();
                }
                catch (IOException e)
                {
                    LOGGER.error("Close file error!");
                }
            }
            if (null != isr)
            {
                try
                {
                    isr.close();
                }
                catch (IOException e)
                {
                    LOGGER.error("Close file error!");
                }
            }
            if (null != is)
            {
                try
                {
                    is.close();
                }
                catch (IOException e)
                {
                    LOGGER.error("Close file error!");
                }
            }
        }
    }
}
