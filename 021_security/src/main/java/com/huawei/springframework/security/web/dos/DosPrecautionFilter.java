/*
 * Servlet filter that rate-limits requests. In init it reads the hits, period, repository and
 * handler settings from filter init parameters and builds a DosStatisticsProcess around the chosen
 * repository. For each request, doFilter asks that process to take a token before passing the
 * request down the chain. When the process throws DosStatisticsException, the chain is skipped and
 * the DosAccessDeniedHandler writes the response instead. The repository and the handler can each
 * be replaced by naming a class that has a no-argument constructor. init must run before doFilter,
 * because process starts out null.
 */
package com.huawei.springframework.security.web.dos;

import com.huawei.springframework.security.web.access.DosAccessDeniedHandler;
import com.huawei.springframework.security.web.access.DosAccessDeniedHandlerImpl;
import com.huawei.springframework.security.web.util.EmptyUtils;
import com.huawei.springframework.security.web.util.RequestUtils;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Precaution for dos attak filter.
 * The dos precaution methods:<br>
 *  1. Use the token bucket algorithm
 * 
 */
public class DosPrecautionFilter implements Filter
{
    /**
     * The filter config key for hits that as the init parameter.
     */
    protected static final String HIT_FILTER_CONFIG = "hits";
    
    /**
     * The filter config key for period that as the init parameter.
     */
    protected static final String PERIOD_FILTER_CONFIG = "period";
    
    /**
     * The filter config key for repository that as the init parameter.
     */
    protected static final String REPOSITORY_FILTER_CONFIG = "repository";
    
    /**
     * The filter config key for accessDeniedHandler that as the init parameter.
     */
    protected static final String ACCESS_DENIED_HANDLER = "access_denied_handler";
    
    /**
     * This default is replaced only when the access_denied_handler init parameter names a class.
     */
    private DosAccessDeniedHandler accessDeniedHandler = new DosAccessDeniedHandlerImpl();
    
    /**
     * Null until init runs and again after destroy; doFilter uses it without a check.
     */
    private DosStatisticsProcess process = null;
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void destroy()
    {
        process = null;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain filterChain)
        throws IOException, ServletException
    {
        HttpServletRequest req = RequestUtils.requestDowncast(request);
        HttpServletResponse res = RequestUtils.responseDowncast(response);
        
        try
        {
            // Only this call can throw DosStatisticsException, because FilterChain.doFilter does
            // not declare it. So a refused request never reaches the chain, and an exception
            // thrown later in the chain is never turned into an access-denied response.
            process.doStatistics(req);
            filterChain.doFilter(request, response);
        }
        catch (DosStatisticsException ex)
        {
            accessDeniedHandler.handle(req, res, ex);
        }
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void init(FilterConfig filterConfig)
        throws ServletException
    {
        DosConfig config = new DosConfig();
        // getInitParameter returns null for a missing parameter. TokenBucket then gets
        // Integer.parseInt(null), which throws NumberFormatException, so it keeps its defaults.
        config.setHits(filterConfig.getInitParameter(HIT_FILTER_CONFIG));
        config.setPeriod(filterConfig.getInitParameter(PERIOD_FILTER_CONFIG));
        
        DosStatisticsRepository dosStatisticsRepository;
        String repository = filterConfig.getInitParameter(REPOSITORY_FILTER_CONFIG);
        if (EmptyUtils.hasText(repository))
        {
            dosStatisticsRepository = creatRepositoryInstance(repository);
        }
        else
        {
            // The default stores one bucket in each client's HTTP session, so limits are counted
            // per session.
            dosStatisticsRepository = new HttpSessoionDosStatisticsRepository();
        }
        
        // Every bucket this repository creates is built from this same config object.
        process = new DosStatisticsProcess(dosStatisticsRepository, config);
        
        String handler = filterConfig.getInitParameter(ACCESS_DENIED_HANDLER);
        if (EmptyUtils.hasText(handler))
        {
            accessDeniedHandler = createHandlerInstance(handler);
        }
    }
    
    private DosStatisticsRepository creatRepositoryInstance(String value)
        throws ServletException
    {
        try
        {
            // Loads the class by its fully qualified name through the default class loader and
            // calls its no-argument constructor.
            Object repositoryInstance = Class.forName(value).newInstance();
            // A class that loads but does not implement DosStatisticsRepository is rejected, and
            // init fails with ServletException.
            if (repositoryInstance instanceof DosStatisticsRepository)
            {
                return (DosStatisticsRepository) (repositoryInstance);
            }
            else
            {
                throw new ServletException("Reflect DosStatisticsRepository failed.");
            }
        }
        catch (InstantiationException | IllegalAccessException | ClassNotFoundException ex)
        {
            // The cause is kept, so the container reports the original loading error.
            throw new ServletException("Reflect DosStatisticsRepository failed! " + ex.getMessage(), ex);
        }
    }
    
    private DosAccessDeniedHandler createHandlerInstance(String handler)
        throws ServletException
    {
        try
        {
            // The handler follows the same rules as the repository: a public no-argument
            // constructor, and the interface implemented, or init fails.
            Object handlerInstance = Class.forName(handler).newInstance();
            if (handlerInstance instanceof DosAccessDeniedHandler)
            {
                return (DosAccessDeniedHandler) (handlerInstance);
            }
            else
            {
                throw new ServletException("Reflect DosAccessDeniedHandler failed.");
            }
        }
        catch (InstantiationException | IllegalAccessException | ClassNotFoundException ex)
        {
            throw new ServletException("Reflect DosAccessDeniedHandler failed! " + ex.getMessage(), ex);
        }
    }
}
