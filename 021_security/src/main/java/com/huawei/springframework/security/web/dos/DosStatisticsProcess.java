package com.huawei.springframework.security.web.dos;

import javax.servlet.http.HttpServletRequest;

/**
 * Dos Statistics Process.
 * 
 */
public class DosStatisticsProcess
{
    /**
     * This default is always replaced by the constructor argument.
     */
    private DosStatisticsRepository repository = new HttpSessoionDosStatisticsRepository();
    
    private DosConfig config = null;
    
    /**
     * Constructor for {@link DosStatisticsProcess}.
     * 
     * @param repository repository
     * @param config config
     */
    public DosStatisticsProcess(DosStatisticsRepository repository, DosConfig config)
    {
        this.repository = repository;
        this.config = config;
    }
    
    /**
     * Do dos statistics.
     * 
     * @param  request the request
     * @throws DosStatisticsException exception
     */
    public void doStatistics(HttpServletRequest request)
        throws DosStatisticsException
    {
        // Each call takes one token when one is available. Call it exactly once per request, or
        // requests are counted twice.
        TokenBucket bucket = repository.getStatistics(request, config);
        if (!bucket.hasToken())
        {
            throw new DosStatisticsException("Request rate too high.");
        }
    }
}
