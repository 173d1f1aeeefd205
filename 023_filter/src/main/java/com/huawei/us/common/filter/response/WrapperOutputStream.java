/*
 * A servlet output stream that writes each byte into the ByteArrayOutputStream given at
 * construction, so the output can be read back from that buffer.
 */
package com.huawei.us.common.filter.response;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;

/**
 * 将输出写入ByteArrayOutputStream的ServletOutputStream
 *
 */
public class WrapperOutputStream extends ServletOutputStream {
    private ByteArrayOutputStream bos = null;

    public WrapperOutputStream(ByteArrayOutputStream bos) {
        this.bos = bos;
    }

    @Override
    public void write(int b) throws IOException {
        // Only the single-byte write is overridden. Array writes inherited from OutputStream route
        // through it.
        bos.write(b);
    }

    @Override
    public boolean isReady() {
        return false;
    }

    @Override
    public void setWriteListener(WriteListener writeListener) {

    }
}
