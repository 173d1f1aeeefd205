/*
 * Extends the shared parameter settings with decode, data pattern and data source strings and two
 * nested lists of parameter configurations: child parameters and XML entity parameters. All are
 * plain properties with no defaults, so each is null until set.
 */
package com.huawei.security.validator.bean;

import java.util.List;

/**
 * 配置参数的javabean
 */
public class ParameterConfigBean extends BasicParamConfigBean {
    private String decode;

    private String dataPattern;

    private String dataSource;

    /**
     * Setters store the caller's list itself, so later changes to that list show through this
     * bean.
     */
    private List<BasicParamConfigBean> childParamList;

    private List<BasicParamConfigBean> xmlEntityParamList;

    public List<BasicParamConfigBean> getXmlEntityParamList() {
        return xmlEntityParamList;
    }

    public void setXmlEntityParamList(List<BasicParamConfigBean> xmlEntityParamList) {
        this.xmlEntityParamList = xmlEntityParamList;
    }

    public List<BasicParamConfigBean> getChildParamList() {
        return childParamList;
    }

    public void setChildParamList(List<BasicParamConfigBean> childParamList) {
        this.childParamList = childParamList;
    }

    public String getDataPattern() {
        return dataPattern;
    }

    public void setDataPattern(String dataPattern) {
        this.dataPattern = dataPattern;
    }

    public String getDecode() {
        return decode;
    }

    public void setDecode(String decode) {
        this.decode = decode;
    }

    public String getDataSource() {
        return dataSource;
    }

    public void setDataSource(String dataSource) {
        this.dataSource = dataSource;
    }

}
