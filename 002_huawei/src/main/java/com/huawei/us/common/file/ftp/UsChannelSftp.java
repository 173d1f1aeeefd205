package com.huawei.us.common.file.ftp;

import com.jcraft.jsch.ChannelSftp;

/**
 * SFTP channel (JSch {@link ChannelSftp}).
 */
public class UsChannelSftp extends ChannelSftp {
    /**
     * Creates a channel.
     */
    public UsChannelSftp() {
        // Nothing is added or changed, so behaviour is JSch's own.
        super();
    }
}
