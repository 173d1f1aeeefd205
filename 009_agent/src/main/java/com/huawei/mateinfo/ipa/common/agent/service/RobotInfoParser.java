/*
 * Finds a project's Robot.xml regardless of letter case and unmarshals it into a Robot.
 * getRobotXmlFile goes through getFileIgnoreCase, which lists the directory with
 * IgnoreCaseFileFilter and takes the first entry; parseRobotInfo then reads the chosen file via
 * XmlUtils into a RobotInfo wrapper and returns its Robot. getRobotXmlFile may return null, so
 * callers check before parsing.
 */
package com.huawei.mateinfo.ipa.common.agent.service;

import com.huawei.mateinfo.ipa.common.agent.model.Robot;
import com.huawei.mateinfo.ipa.common.agent.model.RobotInfo;
import com.huawei.mateinfo.ipa.common.utils.XmlUtils;
import com.huawei.mateinfo.ipa.exception.IPAXmlUnmarshalException;

import java.io.File;
import java.io.FileFilter;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * RobotInfoParser
 */
public class RobotInfoParser {
    /**
     * 解析机器人信息
     *
     * @param robotXml robotXml
     * @return Robot
     * @throws IPAXmlUnmarshalException 解析异常
     */
    public static Robot parseRobotInfo(File robotXml) throws IPAXmlUnmarshalException {
        // Unmarshal errors surface as IPAXmlUnmarshalException; the Robot is taken from the
        // RobotInfo root element.
        RobotInfo robotInfo = XmlUtils.unmarshal(robotXml, RobotInfo.class);
        return robotInfo.getRobot();
    }

    /**
     * 获取机器人xml文件,不处理名称大小写
     *
     * @param procedureDir 项目目录
     * @return 机器人xml文件
     */
    public static File getRobotXmlFile(File procedureDir) {
        return getFileIgnoreCase(procedureDir, "Robot.xml");
    }

    /**
     * 忽略大写获取文件
     *
     * @param parent   parent
     * @param fileName fileName
     * @return File
     */
    static File getFileIgnoreCase(File parent, String fileName) {
        File[] files = parent.listFiles(new IgnoreCaseFileFilter(fileName));
        // listFiles returns null when parent is not a directory or cannot be read, so both null
        // and an empty result lead to null.
        if (files != null && ArrayUtils.isNotEmpty(files)) {
            // If several entries differ only in case, e.g. "robot.xml" and "ROBOT.XML" on a
            // case-sensitive file system, whichever the listing gives first wins.
            return files[0];
        } else {
            return null;
        }
    }

    /**
     * 忽略文件名大小写
     */
    static class IgnoreCaseFileFilter implements FileFilter {
        private String fileName;

        public IgnoreCaseFileFilter(String fileName) {
            this.fileName = fileName;
        }

        /**
         * 名称比较
         *
         * @param pathname pathname
         * @return boolean
         */
        @Override
        public boolean accept(File pathname) {
            // Only the last path component is compared, and directories are not excluded, so a
            // folder named that way also matches.
            return StringUtils.equalsIgnoreCase(pathname.getName(), fileName);
        }
    }
}
