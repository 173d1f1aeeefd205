/*
 * Makes close() on this PrintWriter do nothing, so only closeWriter() really closes the wrapped
 * writer.
 */
package com.huawei.springframework.security.web.csrf;

import java.io.PrintWriter;
import java.io.Writer;

class ScriptInjectPrintWriter extends PrintWriter
{
    ScriptInjectPrintWriter(Writer out)
    {
        super(out);
    }
    
    @Override
    public void close()
    {
        // do nothing
    }
    
    public void closeWriter()
    {
        super.close();
    }
    
}
