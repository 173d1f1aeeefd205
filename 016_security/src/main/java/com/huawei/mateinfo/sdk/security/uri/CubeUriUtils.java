package com.huawei.mateinfo.sdk.security.uri;

import com.huawei.us.common.url.UsUriUtils;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;

/**
 * 描述:安全的URI
 */
public enum CubeUriUtils {
    /**
     * enum的单一实例
     */
    INSTANCE;

    /**
     * 方法描述：获取servletPath(校验，去除非ASCII码字符和..)
     * @param request
     * @return String
     */
    public String getServletPath(HttpServletRequest request)
    {
        // The servlet path goes through the same normalization as getRequestURI.
        return normalize(request.getServletPath());
    }

    /**
     * 方法描述：获取请求的路径（不含？后面的参数|不区分servlet版本）
     * @param request
     * @return String
     */
    public String getRequestPath(HttpServletRequest request)
    {
        // Unlike getRequestURI, this result is not passed through normalize here.
        return UsUriUtils.getRequestPath(request);
    }

    /**
     * 方法描述：获取requestURI(校验，去除非ASCII码字符和..)
     *
     * @param request
     * @return String
     */
    public String getRequestURI(HttpServletRequest request)
    {
        return normalize(request.getRequestURI());
    }

    /**
     * 方法描述：获取requestURL
     *
     * @param request
     * @return String
     */
    public String getRequestURL(HttpServletRequest request)
    {
        return UsUriUtils.getRequestURL(request);
    }

    /**
     * 方法描述：规范化不合法的url地址（去除非ASCII码字符和..）
     *
     * @param path String
     * @return String
     */
    public String normalize(String path)
    {
        return UsUriUtils.normalize(path);
    }

    /**
     * 将URL地址后带增添的参数去除（如: ?userId=demo001）
     * @param urlStr 需要处理的URL内容
     * @return 返回去除参数后的URL内容
     */
    public String removeGetParamForURL(String urlStr)
    {
        if (StringUtils.isBlank(urlStr))
        {
            // null, empty and whitespace-only input come back unchanged, not as an empty string.
            return urlStr;
        }
        if (urlStr.contains("?"))
        {
            // The URL is cut at the first '?': "/a/b?userId=demo001&x=1" gives "/a/b". Without a
            // '?', a '#' fragment stays.
            return urlStr.substring(0, urlStr.indexOf("?"));
        }
        return urlStr;
    }

}
