/*
 * Tracks a working key's state: usable for encryption and decryption, usable for decryption only,
 * or disabled. Each state has a one-letter abbreviation and a description.
 */
package com.huawei.us.kms.api.enumeration;

public enum WorkingKeyStatusEnum {
    FULL_ACTIVE("Y", "working key can be used for both encryption and decryption"),
    MONO_ACTIVE("N", "working key can be used only for decryption"),
    NOT_ACTIVE("D", "working key is disabled");

    private final String abbr;

    private final String description;

    /**
     * Matches the abbreviation linearly and case-sensitively, so "N" yields MONO_ACTIVE, while
     * null or any unlisted letter yields null, which callers must handle.
     */
    public static WorkingKeyStatusEnum getStatusFromAbbr(String abbr){
        WorkingKeyStatusEnum[] keyStatusEnums = WorkingKeyStatusEnum.values();
        for(WorkingKeyStatusEnum keyStatusEnum : keyStatusEnums){
            if(keyStatusEnum.abbr.equals(abbr)){
                return keyStatusEnum;
            }
        }
        return null;
    }

    WorkingKeyStatusEnum(final String abbr,final String description){
        this.abbr = abbr;
        this.description = description;
    }

    public String getAbbr(){
        return this.abbr;
    }

    public String getDescription(){
        return this.description;
    }

}
