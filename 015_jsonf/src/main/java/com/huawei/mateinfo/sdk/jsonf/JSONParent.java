package com.huawei.mateinfo.sdk.jsonf;

import java.io.Writer;

/**
 * Interface for both JSONObject and JSONArray, with a set of methods
 * that need to be shared by both JSON-implements
 */
public interface JSONParent {

    /**
     * This interface is implemented by both JSONObject and JSONArray.
     */
    boolean isArray();

    boolean isEmpty();

    int size();

    int length();
    
    String toString(int indentFactor);

    String toString(int indentFactor, int indent);
    
    Writer write(Writer writer);

}
