/*
 * Composite header reader that runs a fixed sequence of readers in array order; the first one to
 * throw ends the pass.
 */
package com.huawei.springframework.security.header.readers;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class MutipleHeaderReader implements HeaderReader {
    private HeaderReader[] readers = null;

    public MutipleHeaderReader(final HeaderReader[] headerReaders) {
        if (headerReaders != null) {
            readers = new HeaderReader[headerReaders.length];
            // Copying keeps later changes to the caller's array out; a null array leaves readers
            // null, which makes readHeader a no-op.
            System.arraycopy(headerReaders, 0, readers, 0, headerReaders.length);
        }
    }

    @Override
    public void readHeader(final HttpServletRequest request, final HttpServletResponse response) {
        if (readers != null) {
            for (HeaderReader reader : readers) {
                reader.readHeader(request, response);
            }
        }
    }

}
