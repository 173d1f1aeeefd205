/*
 * Adds a URL pattern and a forbidden flag to the shared parameter settings; both are plain
 * properties, null and false until set.
 */
package com.huawei.security.validator.bean;

public class HeaderParam extends BasicParamConfigBean {

    private String urlPattern;

    private boolean forbidden;

    public String getUrlPattern() {
        return urlPattern;
    }

    public void setUrlPattern(String urlPattern) {
        this.urlPattern = urlPattern;
    }

    public boolean isForbidden() {
        return forbidden;
    }

    public void setForbidden(boolean forbidden) {
        this.forbidden = forbidden;
    }

}
