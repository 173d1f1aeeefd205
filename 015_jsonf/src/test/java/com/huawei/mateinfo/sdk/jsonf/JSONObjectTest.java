package com.huawei.mateinfo.sdk.jsonf;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.fasterxml.jackson.core.JsonProcessingException;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * JSON objects and arrays over the default org.json provider.
 */
public class JSONObjectTest {
    /**
     * Bean with a date, a list and a map.
     */
    public static class Item {
        private String name;
        private Date created;
        private List<String> tags;
        private Map<String, Integer> counts;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public Date getCreated() {
            return created;
        }

        public void setCreated(Date created) {
            this.created = created;
        }

        public List<String> getTags() {
            return tags;
        }

        public void setTags(List<String> tags) {
            this.tags = tags;
        }

        public Map<String, Integer> getCounts() {
            return counts;
        }

        public void setCounts(Map<String, Integer> counts) {
            this.counts = counts;
        }
    }

    private static Item item() {
        Item item = new Item();
        item.setName("disk");
        item.setCreated(new Date(1700000000000L));
        item.setTags(Arrays.asList("a", "b"));
        item.setCounts(Collections.singletonMap("k", 2));
        return item;
    }

    @Test
    public void parsesReadsModifiesAndWritesNestedObjectAndArray() {
        // The value 12345678901 is above 2147483647, so getLong has to read it as a long.
        JSONObject json = JSONObject.fromString("{\"a\":{\"b\":[1,2,{\"c\":\"x\"}]},\"n\":3.5,\"l\":12345678901}");
        assertEquals(3.5, json.getDouble("n"));
        assertEquals(12345678901L, json.getLong("l"));
        JSONArray array = json.getJSONObject("a").getJSONArray("b");
        assertEquals(2, array.getInt(1));
        assertEquals("x", array.getJSONObject(2).getString("c"));

        // These changes go through objects obtained from json's getters. The check after the
        // reparse shows they reach json's own output.
        array.add(4);
        array.getJSONObject(2).set("c", "y");
        json.set("ok", true);

        // The text is parsed again so that the checks see the written form, not the objects in
        // memory.
        JSONObject written = JSONObject.fromString(json.toString());
        assertEquals("[1,2,{\"c\":\"y\"},4]", written.getJSONObject("a").getJSONArray("b").toString());
        assertEquals(true, written.getBoolean("ok"));
    }

    @Test
    public void beanRoundTripKeepsDateListAndMap() {
        Item back = JSONObject.fromObject(item()).toBean(Item.class);
        assertEquals("disk", back.getName());
        assertEquals(1700000000000L, back.getCreated().getTime());
        assertEquals(Arrays.asList("a", "b"), back.getTags());
        assertEquals(Integer.valueOf(2), back.getCounts().get("k"));
    }

    @Test
    public void valueProcessorChangesOneFieldOutput() {
        JSONConfig config = new JSONConfig();
        // The processor is registered for Date only, so the name field keeps its plain value.
        config.registerJSONValueProcessor(Date.class, value -> "T" + ((Date) value).getTime());
        JSONObject json = JSONObject.fromObject(config, item());
        assertEquals("T1700000000000", json.getString("created"));
        assertEquals("disk", json.getString("name"));
    }

    @Test
    public void arrayIntoTypedArrayKeepsTheCollectionContract() {
        JSONArray array = new JSONArray("[\"a\",\"b\"]");
        assertArrayEquals(new String[] {"a", "b"}, array.toArray(new String[0]));
        // This follows the Collection.toArray rule: a larger array gets null right after the last
        // element, and later slots stay untouched.
        assertArrayEquals(new String[] {"a", "b", null, "w"}, array.toArray(new String[] {"x", "y", "z", "w"}));
    }

    @Test
    public void wholeDoubleBeyondIntKeepsItsValue() {
        // The value 1700000000000.0 is beyond the int range. getLong must return the whole value,
        // not an int-narrowed one.
        JSONObject json = new JSONObject().set("t", Double.valueOf(1700000000000.0));
        assertEquals(1700000000000L, json.getLong("t"));
    }

    @Test
    public void malformedTextGivesParserException() {
        // Parse errors come out as IllegalArgumentException, with Jackson's exception kept as the
        // cause.
        IllegalArgumentException e =
            assertThrows(IllegalArgumentException.class, () -> JSONObject.fromString("{\"a\":"));
        assertInstanceOf(JsonProcessingException.class, e.getCause());
    }
}
