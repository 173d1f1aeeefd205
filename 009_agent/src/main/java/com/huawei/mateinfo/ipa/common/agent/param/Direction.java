/*
 * Pairs each parameter direction with an integer code and a lowercase name, and resolves either
 * form back to the constant. Two static maps are filled once, when the enum class is initialised,
 * and both lookups return null for anything not found.
 */
package com.huawei.mateinfo.ipa.common.agent.param;

import java.util.HashMap;
import java.util.Map;

public enum Direction {
    IN(0, "in"),
    OUT(1, "out");

    private int type;

    private String name;

    private static Map<Integer, Direction> directionTypeMap = new HashMap<>();
    private static Map<String, Direction> directionNameMap = new HashMap<>();

    static {
        // This static block runs after the constants are constructed, so values() already holds IN
        // and OUT when the maps are filled.
        for(Direction direction: Direction.values()) {
            directionTypeMap.put(direction.getType(), direction);
            directionNameMap.put(direction.getName(), direction);
        }
    }

    Direction(int id, String name) {
        this.type = id;
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    public int getType() {
        return this.type;
    }

    /**
     * Matching is exact and case-sensitive: "in" gives IN, while "IN" or null gives null.
     */
    public static Direction getByName(String name) {
        return directionNameMap.get(name);
    }

    /**
     * Looks up the boxed code, so 1 gives OUT, while 2 or null gives null.
     */
    public static Direction getByType(Integer type) {
        return directionTypeMap.get(type);
    }
}
