/*
 * Callback that receives each line of a child process's output and supplies the charset used to
 * decode it.
 */
package com.huawei.mateinfo.common;

import java.nio.charset.Charset;

public interface CmdPipeOutputHandler {
    void handle(String output);
    Charset getCharset();
}
