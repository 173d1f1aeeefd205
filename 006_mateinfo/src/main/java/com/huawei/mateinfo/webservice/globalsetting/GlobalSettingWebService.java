package com.huawei.mateinfo.webservice.globalsetting;

/**
 * GlobalSetting service interface
 *
 */
public interface GlobalSettingWebService {
    /**
     * Get global setting
     * requestMsg example:
     * {@code
     * {
     * "name":""
     * }
     * }
     * 
     * @param requestMsg
     * @return global setting info
     */
    String getGlobalSetting(String requestMsg);

    /**
     * Update global setting
     * requestMsg example:
     * {@code
     * {
     * "name":"",
     * "type":"",
     * "value":""
     * }
     * }
     * 
     * @param requestMsg
     * @return global setting info
     */
    String updateGlobalSetting(String requestMsg);

}
