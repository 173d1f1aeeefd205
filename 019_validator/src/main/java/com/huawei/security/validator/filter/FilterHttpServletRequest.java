/*
 * Wraps a request so its body can be read more than once: the constructor reads the whole body
 * into a byte array, capped by the size limit from FileCache. getInputStream and getReader both
 * read from one shared in-memory stream, so bytes consumed by one are gone for the other, while
 * getBody always decodes the full saved array.
 */
package com.huawei.security.validator.filter;

import com.huawei.security.validator.config.FileCache;
import com.huawei.security.validator.exception.ParseRequestDataException;
import com.huawei.security.validator.util.StreamUtil;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import javax.servlet.ReadListener;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

public class FilterHttpServletRequest extends HttpServletRequestWrapper
{
    public static final String DEFAULT_CHARSET = "utf-8";

    private byte[] body;

    private ServletInputStream servletInputStream = null;

    private ByteArrayInputStream inputStream = null;

    private BufferedReader reader = null;

    public FilterHttpServletRequest(HttpServletRequest request)
        throws IOException, ParseRequestDataException
    {
        super(request);
        long inputStreamMaxSize = FileCache.getInstance().getCommonConfigsBean().getInputStreamMaxSize();
        // The original stream is drained here, so later code must read the body through this
        // wrapper.
        body = StreamUtil.readBytes(request.getInputStream(), inputStreamMaxSize);
        this.inputStream = new ByteArrayInputStream(body);
    }

    @Override
    public BufferedReader getReader()
        throws IOException
    {
        if (reader == null)
        {
            // Created once; the encoding seen on the first call stays fixed for later calls.
            reader = new BufferedReader(new InputStreamReader(inputStream, getCharacterEncoding()));
        }
        return reader;
    }

    @Override
    public ServletInputStream getInputStream()
        throws IOException
    {
        // The same stream object is returned on every call, sharing its read position with the
        // reader.
        if (servletInputStream == null)
        {
            servletInputStream = new ServletInputStream()
            {
                @Override
                public int read()
                    throws IOException
                {
                    return inputStream.read();
                }

                @Override
                public boolean isFinished()
                {
                    // Finished once no bytes remain in the in-memory copy.
                    return inputStream.available() == 0;
                }

                @Override
                public boolean isReady()
                {
                    // Always ready because the data is already in memory; the read listener is
                    // ignored.
                    return true;
                }

                @Override
                public void setReadListener(ReadListener paramReadListener)
                {
                }
            };
        }

        return servletInputStream;
    }

    @Override
    public String getCharacterEncoding()
    {
        // Falls back to utf-8 when the request declares no encoding.
        return super.getCharacterEncoding() == null ? DEFAULT_CHARSET : super.getCharacterEncoding();
    }

    public String getBody()
        throws IOException
    {
        String charset = getCharacterEncoding();
        // An unknown charset name throws UnsupportedEncodingException, an IOException.
        return new String(body, charset);
    }
}
