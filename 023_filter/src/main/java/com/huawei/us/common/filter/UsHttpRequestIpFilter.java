/*
 * Lets a request through only if the client address from UsHttpUtils.getRealIP matches an entry of
 * the ip.pattern.white.list setting. An entry matches either exactly, ignoring case, or through
 * UsHttpUtils.isInClusterIPSegment; otherwise the filter logs and throws SecurityException. An
 * empty list turns the check off, and the list is a static field shared by every instance of the
 * filter.
 */
package com.huawei.us.common.filter;

import com.huawei.us.common.http.UsHttpUtils;
import com.huawei.us.common.resource.SystemConfigUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UsHttpRequestIpFilter implements Filter {
    private static final Logger logger = LoggerFactory.getLogger(UsHttpRequestIpFilter.class);

    /**
     * Entries come from splitting the setting on commas with no trimming, so a space after a comma
     * stays part of the next entry.
     */
    private static List<String> whiteIpList = new ArrayList<>();

    private static boolean isInWhiteIpList(final String inIP) {

        // exact match or match against a whitelisted IP segment
        for(String clusterIp : whiteIpList) {
            if (clusterIp.equalsIgnoreCase(inIP)) {
                return true;
            }
            if (UsHttpUtils.isInClusterIPSegment(clusterIp, inIP)) {
                return true;
            }
        }

        return false;
    }

    @Override
    public void init(FilterConfig filterConfig) {
        initConfig();
    }

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
        throws IOException, ServletException {
        // Checked on every request, so an unset or empty setting lets all traffic through.
        if (whiteIpList.size() == 0) {
            chain.doFilter(request, response);
            return;
        }

        HttpServletRequest req = (HttpServletRequest) request;

        String realIp = UsHttpUtils.getRealIP(req);
        if (isInWhiteIpList(realIp)) {
            chain.doFilter(request, response);
        } else {
            logger.error("The requestIp not in whitelist.");
            throw new SecurityException("The requestIp not in whitelist.");
        }
    }

    @Override
    public void destroy() {
        // nothing need to do in destory
    }

    private void initConfig() {
        String whiteList = SystemConfigUtil.getStringValueByName("ip.pattern.white.list", "");
        if (StringUtils.isNotEmpty(whiteList)) {
            // Appends to the shared static list without clearing it, so each init call adds the
            // entries again.
            Collections.addAll(whiteIpList, whiteList.split(","));
        }
    }
}
