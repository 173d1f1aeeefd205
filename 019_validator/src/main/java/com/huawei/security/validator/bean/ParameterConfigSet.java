/*
 * Groups parameter configurations under a name in five lists: note, URL path, XML entity, wildcard
 * and query string. A set starts either with empty lists or with shallow copies of another set's
 * lists. A derived set can therefore add or remove entries without touching its source, while
 * still sharing the same bean objects.
 */
package com.huawei.security.validator.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 配置的配置集
 *
 */
public class ParameterConfigSet {

    private List<BasicParamConfigBean> noteParamList;

    private List<BasicParamConfigBean> urlPathParamList;

    private List<BasicParamConfigBean> xmlEntityParamList;

    private List<BasicParamConfigBean> wildcardParamList;

    private List<BasicParamConfigBean> queryStringParamList;

    private String name;

    /**
     * Starts with five empty lists.
     */
    public ParameterConfigSet(String name) {
        this(name, null);
    }

    /**
     * With a source, each list is a new ArrayList holding the same elements, so editing a shared
     * bean shows in both sets. The source's lists must be non-null: new ArrayList(null) throws
     * NullPointerException, which a setter given null would cause.
     */
    public ParameterConfigSet(String name, ParameterConfigSet parameterConfigSet) {
        this.name = name;
        if (parameterConfigSet == null) {
            noteParamList = new ArrayList<>(10);
            urlPathParamList = new ArrayList<>(10);
            xmlEntityParamList = new ArrayList<>(10);
            wildcardParamList = new ArrayList<>(10);
            queryStringParamList = new ArrayList<>(10);
        } else {
            noteParamList = new ArrayList<>(parameterConfigSet.getNoteParamList());
            urlPathParamList = new ArrayList<>(parameterConfigSet.getUrlPathParamList());
            xmlEntityParamList = new ArrayList<>(parameterConfigSet.getXmlEntityParamList());
            wildcardParamList = new ArrayList<>(parameterConfigSet.getWildcardParamList());
            queryStringParamList = new ArrayList<>(parameterConfigSet.getQueryStringParamList());
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The final getters return the live lists, so adding to them changes this set; setters replace
     * the list reference.
     */
    public final List<BasicParamConfigBean> getNoteParamList() {
        return noteParamList;
    }

    public void setNoteParamList(List<BasicParamConfigBean> noteParamList) {
        this.noteParamList = noteParamList;
    }

    public final List<BasicParamConfigBean> getUrlPathParamList() {
        return urlPathParamList;
    }

    public void setUrlPathParamList(List<BasicParamConfigBean> urlPathParamList) {
        this.urlPathParamList = urlPathParamList;
    }

    public final List<BasicParamConfigBean> getXmlEntityParamList() {
        return xmlEntityParamList;
    }

    public void setXmlEntityParamList(List<BasicParamConfigBean> xmlEntityParamList) {
        this.xmlEntityParamList = xmlEntityParamList;
    }

    public final List<BasicParamConfigBean> getWildcardParamList() {
        return wildcardParamList;
    }

    public void setWildcardParamList(List<BasicParamConfigBean> wildcardParamList) {
        this.wildcardParamList = wildcardParamList;
    }

    public final List<BasicParamConfigBean> getQueryStringParamList() {
        return queryStringParamList;
    }

    public void setQueryStringParamList(List<BasicParamConfigBean> queryStringParamList) {
        this.queryStringParamList = queryStringParamList;
    }

}
