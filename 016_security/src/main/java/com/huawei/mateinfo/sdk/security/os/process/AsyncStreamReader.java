/*
 * Runnable that drains a process output stream as UTF-8 into a caller-supplied StringBuilder,
 * keeping text up to a character limit and then discarding the rest while still reading to end of
 * stream.
 */
package com.huawei.mateinfo.sdk.security.os.process;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 异步流处理类<br>
 *
 */
public class AsyncStreamReader implements Runnable
{
    private static final Logger LOGGER = LoggerFactory.getLogger(AsyncStreamReader.class);

    private StringBuilder sb;

    /**
     * 5 * 1024 * 1024 = 5,242,880 characters, used when no limit or a limit of 0 is given.
     */
    private static final long MAX_OUTPUT_LENGTH = 5 * 1024 * 1024;

    private static final long MAX_LIMIT_OUTPUT_LENGTH = Integer.MAX_VALUE;

    private long maxOutputLength;
    
    private InputStream is;

    public AsyncStreamReader(InputStream is, StringBuilder sb)
    {
        this.sb = sb;
        this.is = is;
        this.maxOutputLength = MAX_OUTPUT_LENGTH;
    }

    /**
     * 子进程输出流异步写入sb的处理器
     * @param is 输入流
     * @param sb 日志最终输出目标
     * @param maxOutputLength 用户设置的最大输出长度，默认结果信息不超过5M
     */
    public AsyncStreamReader(InputStream is, StringBuilder sb, long maxOutputLength)
    {
        this.sb = sb;
        this.is = is;
        // A limit of 0 picks the default, smaller values are kept as given, negatives included,
        // and Integer.MAX_VALUE or more is capped at Integer.MAX_VALUE.
        if (0L == maxOutputLength)
        {
            this.maxOutputLength = MAX_OUTPUT_LENGTH;
        }
        else if (maxOutputLength < MAX_LIMIT_OUTPUT_LENGTH)
        {
            this.maxOutputLength = maxOutputLength;
        }
        else
        {
            this.maxOutputLength = MAX_LIMIT_OUTPUT_LENGTH;
        }
    }

    @Override
    public void run()
    {
        try (InputStreamReader isReader = new InputStreamReader(is, StandardCharsets.UTF_8);
             BufferedReader processBr = new BufferedReader(isReader))
        {
            char[] buffer = new char[1024];
            int length = IOUtils.read(processBr, buffer);
            boolean tooLarge = false;
            // IOUtils.read fills the buffer unless the stream ends first and returns 0 at the end,
            // which stops the loop.
            while (length > 0)
            {
                if (tooLarge)
                {
                    //防止进程死锁
                    length = IOUtils.read(processBr, buffer);

                }
                else
                {
                    sb.append(buffer, 0, length);
                    length = IOUtils.read(processBr, buffer);

                    // Checked after appending, so text can pass the limit by up to 1024
                    // characters: at 5,242,000 a full chunk gives 5,243,024, the marker is added
                    // once, and later chunks are only read.
                    if (sb.length() > maxOutputLength)
                    {
                        tooLarge = true;
                        sb.append("\nouput too large, skip\n");
                    }
                }
                
            }

        }
        catch (IOException e)
        {
            // A read failure is only logged at debug level, and text already appended stays in sb.
            if (LOGGER.isDebugEnabled())
            {
                LOGGER.debug("Ignored exception :", e);
            }
        }
    }

}
