/*
 * JAXB binding for the "robot-info" root element, which nests one robot, one studio and two plugin
 * lists. Each list is written inside its own wrapper element, "requirements" or "officialPlugins",
 * with every entry as a "plugin" child. Every field is null after the default constructor, and
 * stays null until a setter or the unmarshaller fills it. Callers read and replace the parts
 * through plain getters and setters.
 */
package com.huawei.mateinfo.ipa.common.agent.model;

import com.huawei.mateinfo.ipa.common.agent.dto.Plugin;

import java.util.ArrayList;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * robot-info的元素对象
 */
@XmlType
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "robot-info")
public class RobotInfo {
    /**
     * 流程包信息
     */
    @XmlElement
    private Robot robot;

    /**
     * studio版本信息
     */
    @XmlElement
    private Studio studio;

    /**
     * requirements中的插件列表
     */
    @XmlElementWrapper(name = "requirements")
    @XmlElement(name = "plugin")
    private ArrayList<Plugin> plugins;

    /**
     * officialPlugins中的插件列表
     */
    @XmlElementWrapper(name = "officialPlugins")
    @XmlElement(name = "plugin")
    private ArrayList<Plugin> officialPlugins;

    /**
     * 默认构造方法
     */
    public RobotInfo() {
    }

    /**
     * Leaves studio and both plugin lists null.
     */
    public RobotInfo(Robot robot) {
        this.robot = robot;
    }

    /**
     * Leaves both plugin lists null.
     */
    public RobotInfo(Robot robot, Studio studio) {
        this.robot = robot;
        this.studio = studio;
    }

    public Robot getRobot() {
        return robot;
    }

    public void setRobot(Robot robot) {
        this.robot = robot;
    }

    public Studio getStudio() {
        return studio;
    }

    public void setStudio(Studio studio) {
        this.studio = studio;
    }

    /**
     * Returns the held list itself, so changes the caller makes to it are seen by this object and
     * by any later marshalling.
     */
    public ArrayList<Plugin> getPlugins() {
        return plugins;
    }

    public void setPlugins(ArrayList<Plugin> plugins) {
        this.plugins = plugins;
    }

    /**
     * Like getPlugins, returns the live list, or null when nothing has been set or unmarshalled.
     */
    public ArrayList<Plugin> getOfficialPlugins() {
        return officialPlugins;
    }

    public void setOfficialPlugins(ArrayList<Plugin> officialPlugins) {
        this.officialPlugins = officialPlugins;
    }
}
