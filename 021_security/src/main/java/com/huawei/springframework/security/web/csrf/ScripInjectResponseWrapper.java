/*
 * Wraps a servlet response so that any attempt to set Content-Length, whether through a header
 * setter, addHeader or setContentLength, is recorded here and never reaches the wrapped response.
 * Other headers pass straight through. The output stream and writer are wrapped in ScriptInject
 * types, each created once on first request and reused after that. The useWriter flag records
 * which of the two was asked for last, and isSetContentLength and getContentLength report the held
 * length.
 */
package com.huawei.springframework.security.web.csrf;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

class ScripInjectResponseWrapper extends HttpServletResponseWrapper
{
    /**
     * Matched with equalsIgnoreCase, so "content-length" in any letter case is intercepted too.
     */
    private static final String CONTENT_LENGTH = "Content-Length";
    
    /**
     * Becomes true once any length-setting method runs, so callers can tell an explicit length of
     * 0 from no length at all.
     */
    private boolean setContentLen = false;
    
    /**
     * The length the caller asked for, held back from the wrapped response; it stays 0 until one
     * is set.
     */
    private long contentLen = 0L;
    
    private ScriptInjectOutputStream stream = null;
    
    private ScriptInjectPrintWriter writer = null;
    
    private boolean useWriter = false;
    
    ScripInjectResponseWrapper(HttpServletResponse response)
    {
        super(response);
    }
    
    @Override
    public void addHeader(String name, String value)
    {
        // A non-numeric value makes Long.parseLong throw NumberFormatException before the flag is
        // set.
        if (name.equalsIgnoreCase(CONTENT_LENGTH))
        {
            // Unlike a real addHeader, a second Content-Length overwrites the first recorded value
            // instead of adding another.
            contentLen = Long.parseLong(value);
            setContentLen = true;
        }
        else
        {
            super.addHeader(name, value);
        }
    }
    
    @Override
    public void addIntHeader(String name, int value)
    {
        if (name.equalsIgnoreCase(CONTENT_LENGTH))
        {
            contentLen = value;
            setContentLen = true;
        }
        else
        {
            super.addIntHeader(name, value);
        }
    }
    
    public long getContentLength()
    {
        return contentLen;
    }
    
    @Override
    public void setContentLength(int length)
    {
        contentLen = length;
        setContentLen = true;
    }
    
    @Override
    public ScriptInjectOutputStream getOutputStream()
        throws IOException
    {
        // The flag follows the last accessor called, so calling getOutputStream after getWriter
        // clears it.
        useWriter = false;
        if (null == stream)
        {
            // Built only on the first call, so every later caller writes through the same wrapper
            // object.
            stream = new ScriptInjectOutputStream(super.getOutputStream());
        }
        return stream;
    }
    
    @Override
    public PrintWriter getWriter()
        throws IOException
    {
        // Set before the wrapper is returned, so isUseWriter reports the writer even when it
        // already existed.
        useWriter = true;
        if (null == writer)
        {
            writer = new ScriptInjectPrintWriter(super.getWriter());
        }
        return writer;
    }
    
    public boolean isSetContentLength()
    {
        return setContentLen;
    }
    
    public boolean isUseWriter()
    {
        return useWriter;
    }
    
    public void setUseWriter(boolean useWriter)
    {
        this.useWriter = useWriter;
    }
    
    @Override
    public void setContentLengthLong(long length)
    {
        // The long variant keeps lengths beyond the int range that setContentLength(int) cannot
        // take.
        contentLen = length;
        setContentLen = true;
    }
    
    @Override
    public void setHeader(String name, String value)
    {
        if (name.equalsIgnoreCase(CONTENT_LENGTH))
        {
            contentLen = Long.parseLong(value);
            setContentLen = true;
        }
        else
        {
            super.setHeader(name, value);
        }
    }
    
    @Override
    public void setIntHeader(String name, int value)
    {
        if (name.equalsIgnoreCase(CONTENT_LENGTH))
        {
            contentLen = value;
            setContentLen = true;
        }
        else
        {
            super.setIntHeader(name, value);
        }
    }
    
}
