package com.huawei.mateinfo.sdk.common.log.yamlpojo;

import java.util.ArrayList;
import java.util.List;

/**
 * properties section: the ${name} variables the rest of the file uses
 */
public class Properties {
    /**
     * Names must be unique. Other sections refer to each one as ${name}.
     */
    private List<Property> property = new ArrayList<>();

    public List<Property> getProperty() {
        return property;
    }

    public void setProperty(List<Property> property) {
        this.property = property;
    }
}
