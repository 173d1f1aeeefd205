package com.huawei.us.common.file.ftp;

import org.apache.commons.net.ftp.FTPClient;

/**
 * FTP client: Apache Commons Net {@link FTPClient}, which by default checks that data connections come
 * from the host of the control connection.
 */
public class UsFtpClient extends FTPClient {
    /**
     * Creates a client.
     */
    public UsFtpClient() {
        // No setting is changed here, so every FTPClient default stays in force.
        super();
    }
}
