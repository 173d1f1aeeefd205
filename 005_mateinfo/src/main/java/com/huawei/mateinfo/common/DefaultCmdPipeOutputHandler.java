/*
 * Shared handler that ignores every output line and decodes with the JVM default charset.
 * ProcessUtils uses it wherever the caller gives no handler, so that output is only logged.
 */
package com.huawei.mateinfo.common;

import java.nio.charset.Charset;

public class DefaultCmdPipeOutputHandler implements CmdPipeOutputHandler {
    private static final DefaultCmdPipeOutputHandler OUTPUT_HANDLER = new DefaultCmdPipeOutputHandler();

    public static CmdPipeOutputHandler getInstance() {
        return OUTPUT_HANDLER;
    }

    @Override
    public void handle(String output) {

    }

    @Override
    public Charset getCharset() {
        return Charset.defaultCharset();
    }
}
