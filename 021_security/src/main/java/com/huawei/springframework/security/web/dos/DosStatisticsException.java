package com.huawei.springframework.security.web.dos;

/**
 * Checked exception indicating that the an exception occurred with dos statistics.
 * 
 */
public class DosStatisticsException extends Exception
{
    
    private static final long serialVersionUID = 1L;
    
    /**
     * Constructs with a message.
     * 
     * @param message the message
     */
    public DosStatisticsException(String message)
    {
        // Signals a refused or failed rate check. Both filters catch it and hand the request to
        // their access-denied handler.
        super(message);
    }
}
