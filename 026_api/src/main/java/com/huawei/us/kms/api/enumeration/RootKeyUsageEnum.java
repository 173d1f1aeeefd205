/*
 * Labels what a root key is for, either symmetric encryption or MAC, and pairs each label with a
 * one-letter abbreviation and a description.
 */
package com.huawei.us.kms.api.enumeration;

public enum RootKeyUsageEnum {

    SYM_ALG_KEY("S", "root key for symmetric key algorithm"),
    MAC_KEY("M", "root key for mac algorithm");

    private final String abbr;

    private final String description;

    RootKeyUsageEnum(final String abbr,final String description){
        this.abbr = abbr;
        this.description = description;
    }

    /**
     * Scans the constants in declaration order and returns the one whose abbreviation matches
     * exactly, case included, so "M" gives MAC_KEY while "m", null or any unknown value gives
     * null.
     */
    public static RootKeyUsageEnum getUsageFromAbbr(String abbr){
        RootKeyUsageEnum[] rootKeyUsages = RootKeyUsageEnum.values();
        for(RootKeyUsageEnum rootKeyUsage : rootKeyUsages){
            if(rootKeyUsage.abbr.equals(abbr)){
                return rootKeyUsage;
            }
        }
        return null;
    }

    public String getAbbr(){
        return abbr;
    }

    public String getDescription(){
        return description;
    }
}
