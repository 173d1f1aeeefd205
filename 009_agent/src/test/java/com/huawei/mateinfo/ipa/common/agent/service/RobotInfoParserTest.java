package com.huawei.mateinfo.ipa.common.agent.service;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.huawei.mateinfo.ipa.common.agent.model.Robot;
import com.huawei.mateinfo.ipa.common.agent.model.RobotInfo;
import com.huawei.mateinfo.ipa.common.utils.XmlUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Reading a procedure's Robot.xml.
 */
class RobotInfoParserTest {
    @TempDir
    Path dir;

    @Test
    void parsesRobotXml() throws Exception {
        // The upper-case ".XML" suffix checks that the file lookup ignores case.
        Files.write(dir.resolve("robot.XML"), ("<robot-info><robot><name>invoice</name><version>1.0.2</version>"
            + "<run_mode>1</run_mode></robot><studio><version>2.14.0</version></studio>"
            + "<requirements><plugin><name>excel</name><version>1.2</version></plugin></requirements>"
            + "</robot-info>").getBytes(StandardCharsets.UTF_8));
        File xml = RobotInfoParser.getRobotXmlFile(dir.toFile());
        Robot robot = RobotInfoParser.parseRobotInfo(xml);
        assertEquals("invoice", robot.getName());
        assertEquals("1.0.2", robot.getVersion());
        assertEquals(1, robot.getRunMode());

        // The same file is read a second time to check the studio and plugin sections, which Robot
        // does not carry.
        RobotInfo info = XmlUtils.unmarshal(xml, RobotInfo.class);
        assertEquals("2.14.0", info.getStudio().getVersion());
        assertEquals("excel", info.getPlugins().get(0).getName());
    }
}
