package com.huawei.springframework.security.web.csrf;

import java.io.IOException;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;

/**
 * Output stream of {@link ScripInjectResponseWrapper}: passes the body to the wrapped stream and
 * keeps it open on {@link #close()}, so the anti-CSRF script can still be appended after the chain.
 */
class ScriptInjectOutputStream extends ServletOutputStream {
    private final ServletOutputStream out;

    ScriptInjectOutputStream(ServletOutputStream out) {
        this.out = out;
    }

    @Override
    public void write(int b) throws IOException {
        out.write(b);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        out.write(b, off, len);
    }

    @Override
    public void flush() throws IOException {
        out.flush();
    }

    /**
     * Ignored, so the chain closing its stream cannot end the response before the script is
     * appended. The wrapped stream stays open.
     */
    @Override
    public void close() {
        // do nothing
    }

    /**
     * Readiness and the write listener are those of the wrapped stream, so async writes behave as
     * unwrapped.
     */
    @Override
    public boolean isReady() {
        return out.isReady();
    }

    @Override
    public void setWriteListener(WriteListener writeListener) {
        out.setWriteListener(writeListener);
    }
}
