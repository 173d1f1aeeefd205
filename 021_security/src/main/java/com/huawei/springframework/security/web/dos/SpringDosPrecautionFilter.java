package com.huawei.springframework.security.web.dos;

import com.huawei.springframework.security.web.access.DefaultAccessDeniedHandlerImpl;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.security.access.AccessDeniedException;
import org.springframework.security.web.access.AccessDeniedHandler;
import org.springframework.web.filter.OncePerRequestFilter;

/**
 * DosPrecaution filter for spring project.
 * 
 * This filter must be used with a DosStatisticsProcess object.
 * 
 */
public class SpringDosPrecautionFilter extends OncePerRequestFilter
{
    private DosStatisticsProcess process = null;
    
    private AccessDeniedHandler accessDeniedHandler = null;
    
    /**
     * Constructs a DosPrecautionFilter.
     * 
     * @param process A DosStatisticsProcess object which will be used in this filter.
     */
    public SpringDosPrecautionFilter(DosStatisticsProcess process)
    {
        // The handler defaults to DefaultAccessDeniedHandlerImpl and can be swapped with
        // setAccessDeniedHandler.
        this(process, null);
    }
    
    /**
     * Constructs a DosPrecautionFilter.
     * 
     * @param process A DosStatisticsProcess object which will be used in this filter.
     * @param conf A DosConfig object, not used by this filter.
     */
    public SpringDosPrecautionFilter(DosStatisticsProcess process, DosConfig conf)
    {
        // conf is ignored; the limits come from the DosConfig already held by process.
        this.process = process;
        setAccessDeniedHandler(new DefaultAccessDeniedHandlerImpl());
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain filterChain)
        throws ServletException, IOException
    {
        try
        {
            // OncePerRequestFilter runs this once per request across dispatches, so a forward or
            // include does not take a second token.
            process.doStatistics(request);
            filterChain.doFilter(request, response);
        }
        catch (DosStatisticsException ex)
        {
            // Wrapping in Spring's AccessDeniedException lets any Spring AccessDeniedHandler deal
            // with rate refusals.
            accessDeniedHandler.handle(request, response, new AccessDeniedException(ex.getMessage(), ex));
        }
        
    }
    
    /**
     * setAccessDeniedHandler.
     * 
     * @param accessDeniedHandler AccessDeniedHandler.
     */
    public final void setAccessDeniedHandler(AccessDeniedHandler accessDeniedHandler)
    {
        this.accessDeniedHandler = accessDeniedHandler;
    }
}
