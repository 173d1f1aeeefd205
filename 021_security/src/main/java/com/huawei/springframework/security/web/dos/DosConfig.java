/*
 * Carries the rate-limit settings as raw strings, and TokenBucket parses them itself.
 */
package com.huawei.springframework.security.web.dos;

/**
 * Precaution for dos attak filter configure object.
 * 
 */
public class DosConfig
{
    /**
     * If this value does not parse as a positive integer, TokenBucket keeps its own default of 10.
     */
    private String hits = "";
    
    private String period = "";
    
    /**
     * Init in the filters shown never sets this, so it stays null there.
     */
    private String errorPage = null;

    public String getHits()
    {
        return hits;
    }

    public void setHits(String hits)
    {
        this.hits = hits;
    }

    public String getPeriod()
    {
        return period;
    }

    public void setPeriod(String period)
    {
        this.period = period;
    }

    public String getErrorPage()
    {
        return errorPage;
    }

    public void setErrorPage(String errorPage)
    {
        this.errorPage = errorPage;
    }
}
