package com.huawei.mateinfo.sdk.jsonf.spi;

import com.huawei.mateinfo.sdk.jsonf.JSONConfig;

public interface IJSON {

    /**
     * Make a prettyprinted JSON text of this JSON.
     *
     * @param indentFactor The number of spaces to add to each level of indentation.
     * @return a printable, displayable, and transmittable string representation of this JSON.
     */
    public String toString(int indentFactor);

    /**
     * indentBase is the starting indentation, and indentFactor is added for each nesting level.
     */
    public String toString(int indentFactor, int indentBase);


    /**
     * The provider that created this instance, which is used to build nested values and the JSON
     * null.
     */
    public JSONProvider getJSONProvider();

    public JSONConfig getJSONConfig();

}
