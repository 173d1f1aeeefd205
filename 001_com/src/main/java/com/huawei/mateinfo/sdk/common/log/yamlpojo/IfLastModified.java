/*
 * Holds the age condition for deletion, defaulting to seven days, written as 7d.
 */
package com.huawei.mateinfo.sdk.common.log.yamlpojo;

/**
 * IfLastModified class
 */
public class IfLastModified {
    private String age = "7d";

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }
}
