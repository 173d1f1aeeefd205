package com.huawei.mateinfo.agent.model;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Request of the local web service's showMainWindow operation (/clientAction); it has no
 * arguments.
 */
@XmlRootElement(name = "showMainWindow")
public class ShowWindowSoapBody {
}
