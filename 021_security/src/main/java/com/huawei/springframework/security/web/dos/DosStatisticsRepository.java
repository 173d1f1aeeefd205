package com.huawei.springframework.security.web.dos;

import javax.servlet.http.HttpServletRequest;

/**
 * DosStatistics Repository.
 * 
 */
public interface DosStatisticsRepository
{
    /**
     * Get statistics Object.
     * 
     * @param request HttpServletRequest
     * @param config DosConfig
     * @return TokenBucket
     * @throws DosStatisticsException exception
     */
    public TokenBucket getStatistics(HttpServletRequest request, DosConfig config)
        throws DosStatisticsException;
    
    /**
     * Save statistics Object.
     * 
     * @param request HttpServletRequest
     * @param bucket TokenBucket
     * @throws DosStatisticsException exception
     */
    public void saveStatistics(HttpServletRequest request, TokenBucket bucket)
        throws DosStatisticsException;
    
    /**
     * Remove statistics Object.
     * 
     * @param request HttpServletRequest
     * @param bucket TokenBucket
     * @throws DosStatisticsException exception
     */
    public void removeStatistics(HttpServletRequest request, TokenBucket bucket)
        throws DosStatisticsException;
}
