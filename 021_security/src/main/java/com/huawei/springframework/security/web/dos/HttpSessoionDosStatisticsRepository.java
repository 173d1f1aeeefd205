/*
 * Keeps one TokenBucket in each HTTP session under a fixed attribute name, creating it from the
 * given config on first lookup. getStatistics is the only method here that creates buckets.
 * saveStatistics does nothing, so the refills and takes made by hasToken are kept only through the
 * object the session already holds. removeStatistics deletes the bucket and throws
 * DosStatisticsException when there is no session or no bucket.
 */
package com.huawei.springframework.security.web.dos;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * HttpSessoion Dos Statistics Repository.
 * 
 */
public class HttpSessoionDosStatisticsRepository implements DosStatisticsRepository
{
    
    private static final Logger LOG = LoggerFactory.getLogger(HttpSessoionDosStatisticsRepository.class);
    
    private static final String DOS_STATISTICS_SESSION_KEY = "DOS_STATISTICS_SESSION_KEY";
    
    /**
     * One lock per repository instance, shared by all sessions, so bucket creation for every
     * session served by this instance is serialized.
     */
    private final Object lock = new Object();
    
    /**
    * Get TokenBucket object.
    * @param  bucket Object
    * @param <T> Object
    * @return  TokenBucket TokenBucket
    */
    public static <T> TokenBucket getTokenBucket(T bucket)
    {
        // Returns null for a null attribute or any value that is not a TokenBucket, so such a
        // value is treated as absent and overwritten.
        TokenBucket tokenbucket = null;
        if (bucket instanceof TokenBucket)
        {
            tokenbucket = (TokenBucket) bucket;
        }
        return tokenbucket;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public TokenBucket getStatistics(HttpServletRequest request, DosConfig config)
        throws DosStatisticsException
    {
        
        // Passing true creates a session when none exists, so every limited request gets a
        // session, and with it a bucket.
        HttpSession session = request.getSession(true);
        
        TokenBucket bucket = HttpSessoionDosStatisticsRepository.getTokenBucket(session.getAttribute(DOS_STATISTICS_SESSION_KEY));
        // First read without the lock keeps the common case lock-free. The second read inside the
        // lock stops two concurrent first requests of one session from each storing a fresh full
        // bucket.
        if (null == bucket)
        {
            synchronized (lock)
            {
                bucket = HttpSessoionDosStatisticsRepository.getTokenBucket(session.getAttribute(DOS_STATISTICS_SESSION_KEY));
                if (null == bucket)
                {
                    bucket = new TokenBucket(config);
                    session.setAttribute(DOS_STATISTICS_SESSION_KEY, bucket);
                }
            }
        }
        
        return bucket;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void saveStatistics(HttpServletRequest request, TokenBucket bucket)
        throws DosStatisticsException
    {
        // do nothing
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void removeStatistics(HttpServletRequest request, TokenBucket bucket)
        throws DosStatisticsException
    {
        // Passing false avoids creating a session just to remove something from it.
        HttpSession session = request.getSession(false);
        if (null != session)
        {
            if (null != session.getAttribute(DOS_STATISTICS_SESSION_KEY))
            {
                session.removeAttribute(DOS_STATISTICS_SESSION_KEY);
            }
            else
            {
                // Both failure paths log and then throw, so the caller sees a missing bucket as an
                // error.
                LOG.error("[WSF-Core] Fail to remove TokenBucket, because TokenBucket object dose not exist.");
                throw new DosStatisticsException("Fail to remove TokenBucket.");
            }
        }
        else
        {
            LOG.error("[WSF-Core] Fail to remove TokenBucket, because session and TokenBucket object do not exist.");
            throw new DosStatisticsException("Fail to remove TokenBucket.");
        }
    }
    
}
