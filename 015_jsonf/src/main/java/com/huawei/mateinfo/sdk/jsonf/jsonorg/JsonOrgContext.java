package com.huawei.mateinfo.sdk.jsonf.jsonorg;

import java.util.EventObject;

/**
 * Event object carrying the state for one conversion call. The source selects how strings are
 * parsed, and the input and constructor flag refine that choice.
 */
public class JsonOrgContext extends EventObject {
    /**
     * 序列化版本号
     */
    private static final long serialVersionUID = 6906784051253938883L;

    /**
     * Set when converting constructor arguments, so quoted scalar strings get their quotes
     * stripped even when the source is not a JsonOrgJSONObject.
     */
    private boolean constructor = false;

    private Object input;

    /**
     * Constructs a prototypical Event.
     *
     * @param source The object on which the Event initially occurred.
     * @throws IllegalArgumentException if source is null.
     */
    public JsonOrgContext(Object source) {
        super(source);
    }

    public boolean isConstructor() {
        return constructor;
    }

    public JsonOrgContext setConstructor(boolean constructor) {
        this.constructor = constructor;
        return this;
    }

    public Object getInput() {
        return input;
    }

    public JsonOrgContext setInput(Object input) {
        this.input = input;
        return this;
    }

}
