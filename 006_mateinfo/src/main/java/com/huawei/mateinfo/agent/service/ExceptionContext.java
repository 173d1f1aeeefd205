package com.huawei.mateinfo.agent.service;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The context a server attaches to a failed response. Its entries are kept as sent, so they are
 * written back unchanged when the response is serialized again.
 */
public class ExceptionContext {
    /**
     * LinkedHashMap keeps arrival order, so entries are written back in the order the server sent
     * them.
     */
    private final Map<String, Object> values = new LinkedHashMap<>();

    @JsonAnyGetter
    public Map<String, Object> getValues() {
        return values;
    }

    @JsonAnySetter
    public void setValue(String name, Object value) {
        // A repeated name replaces the earlier value but keeps its original position.
        values.put(name, value);
    }
}
