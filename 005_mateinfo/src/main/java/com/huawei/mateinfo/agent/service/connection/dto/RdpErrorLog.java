/*
 * Holds fixed RDP log markers: one success marker string, and a lookup map from error marker
 * strings to readable failure messages, built once when the class loads.
 */
package com.huawei.mateinfo.agent.service.connection.dto;

import java.util.HashMap;
import java.util.Map;

public class RdpErrorLog {
    // rdp 链接成功日志
    public static final String RDP_SUCCESS_MSG = "Loaded fake backend for rdpsnd";
    // rdp 错误日志
    private static Map<String, String> RDP_ERROR_MAP = initURLMap();

    private static Map<String, String> initURLMap() {
        Map<String, String> rdpMap = new HashMap<>();
        rdpMap.put("[0x00020006]", "Failed to connect,because ip/port unable to reach!");
        rdpMap.put("[0x0002000D]", "Failed to connect,because ip/port unable to reach!");
        rdpMap.put("[0x00020014]", "Failed to connect,because username error or password error!");
        rdpMap.put("mf_init failure", "Failed to connect because lack of media package!");
        return rdpMap;
    }

    /**
     * Returns the shared HashMap itself, so a put or remove by any caller changes the lookup for
     * every other caller.
     */
    public static Map<String, String> getMap() {
        return RDP_ERROR_MAP;
    }
}
