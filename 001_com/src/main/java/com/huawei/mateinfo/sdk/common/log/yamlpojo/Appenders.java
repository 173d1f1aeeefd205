package com.huawei.mateinfo.sdk.common.log.yamlpojo;

import java.util.ArrayList;
import java.util.List;

/**
 * appenders section: the rolling files and the log counter appender the root refers to
 */
public class Appenders {
    /**
     * The getter names become the yaml keys, so renaming a property renames the section log4j
     * reads.
     */
    private List<RollingFile> rollingFile = new ArrayList<>();
    /**
     * Created with defaults so the root can refer to the counter without any extra setup.
     */
    private MateinfoLogCounterAppender mateinfoLogCounterAppender = new MateinfoLogCounterAppender();

    public List<RollingFile> getRollingFile() {
        return rollingFile;
    }

    public void setRollingFile(List<RollingFile> rollingFile) {
        this.rollingFile = rollingFile;
    }

    public MateinfoLogCounterAppender getMateinfoLogCounterAppender() {
        return mateinfoLogCounterAppender;
    }

    public void setMateinfoLogCounterAppender(MateinfoLogCounterAppender mateinfoLogCounterAppender) {
        this.mateinfoLogCounterAppender = mateinfoLogCounterAppender;
    }
}
