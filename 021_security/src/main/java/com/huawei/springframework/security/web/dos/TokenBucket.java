/*
 * Token-bucket rate limiter. It holds up to maxTokenNum tokens and refills them at maxTokenNum per
 * period milliseconds; hasToken takes one token per call and returns false when none are left. The
 * constructor parses hits and period from DosConfig and falls back to 10 tokens and 10000 ms when
 * a value is missing, non-numeric or not positive. The bucket starts full. Refill and take both
 * happen under one lock, so requests sharing a bucket update count consistently.
 */
package com.huawei.springframework.security.web.dos;

import com.huawei.springframework.security.web.util.SerializeLock;

import java.io.Serializable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * TokenBucket for http.
 * 
 */
public class TokenBucket implements Serializable
{
    private static final long serialVersionUID = 1567868875894230569L;
    
    private static final Logger LOG = LoggerFactory.getLogger(TokenBucket.class);
    
    private final SerializeLock lockObj = new SerializeLock();
    
    private int maxTokenNum = 10;
    
    private int count;
    
    /**
     * Time in milliseconds from which the next refill is measured.
     */
    private Long lastUpdateTime;
    
    /**
     * Held in milliseconds, while the configured period is given in seconds.
     */
    private int period = 10000;
    
    /**
     * Constructor for {@link TokenBucket}.
     * 
     * @param conf config
     */
    public TokenBucket(DosConfig conf)
    {
        setMaxTokenNum(conf.getHits());
        setPeriod(conf.getPeriod());
        count = maxTokenNum;
        lastUpdateTime = System.currentTimeMillis();
    }
    
    /**
     * Check token bucket has token.
     * 
     * @return flag
     */
    public boolean hasToken()
    {
        synchronized (lockObj)
        {
            long now = System.currentTimeMillis();
            long interval = now - lastUpdateTime;
            if (interval > 0)
            {
                // With 10 tokens per 10000 ms, a gap of 2500 ms gives 25000 / 10000 = 2 tokens,
                // and lastUpdateTime jumps to now, so the remaining 500 ms are not carried over.
                // The product is computed in long.
                long addTokenNum = (interval * maxTokenNum) / period;
                if (addTokenNum > 0)
                {
                    // move the update time on only when tokens are added, so short intervals accumulate
                    lastUpdateTime = now;
                    // Refill stops at capacity: with count 9 and 5 tokens added, count becomes 10.
                    // The sum is compared as a long before the cast.
                    if (count + addTokenNum > maxTokenNum)
                    {
                        count = maxTokenNum;
                    }
                    else
                    {
                        count = count + (int) addTokenNum;
                    }
                }
            }
            else
            {
                // An interval of zero or less, for example a clock set back, moves the reference
                // time to now, so later refills are measured from the current clock.
                lastUpdateTime = now;
            }
            // A token is taken only on success, so a refused call leaves count at 0 rather than
            // going negative.
            if (count > 0)
            {
                count--;
                return true;
            }
            else
            {
                return false;
            }
        }
    }
    
    private void setMaxTokenNum(String hits)
    {
        try
        {
            // A null or non-numeric hits value throws NumberFormatException, which is caught below
            // and keeps the default.
            int result = Integer.parseInt(hits);
            if (result > 0)
            {
                maxTokenNum = result;
            }
            else
            {
                LOG.info("[WSF-Core] The parameter hits config error, Use the default value: {}.", maxTokenNum);
            }
        }
        catch (NumberFormatException ex)
        {
            LOG.info("[WSF-Core] The parameter hits config error, Use the default value: {}.", maxTokenNum);
        }
    }
    
    private void setPeriod(String period)
    {
        try
        {
            int result = Integer.parseInt(period);
            if (result > 0)
            {
                // Seconds become milliseconds here, so "30" gives a period of 30000.
                this.period = result * 1000;
            }
            else
            {
                LOG.info("[WSF-Core] The parameter period config error, Use the default value: {}.", this.period);
            }
        }
        catch (NumberFormatException ex)
        {
            LOG.info("[WSF-Core] The parameter period config error, Use the default value: {}.", this.period);
        }
    }
}
