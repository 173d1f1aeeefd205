package com.huawei.mateinfo.sdk.security;

import com.huawei.mateinfo.sdk.security.crt.Crt;
import com.huawei.mateinfo.sdk.security.crt.impl.X509CertificateUtils;
import com.huawei.mateinfo.sdk.security.file.CubeFileSystemUtils;
import com.huawei.mateinfo.sdk.security.file.CubeFileUtils;
import com.huawei.mateinfo.sdk.security.file.CubeZipUtils;
import com.huawei.mateinfo.sdk.security.os.CubeOSUtils;
import com.huawei.mateinfo.sdk.security.sensitive.CubeSensitiveUtils;
import com.huawei.mateinfo.sdk.security.sql.CubeSQLUtils;
import com.huawei.mateinfo.sdk.security.ssl.CubeSslConfigUtils;
import com.huawei.mateinfo.sdk.security.ssl.SslUtils;
import com.huawei.mateinfo.sdk.security.string.CubeStringUtils;
import com.huawei.mateinfo.sdk.security.uri.CubeIPUtils;
import com.huawei.mateinfo.sdk.security.uri.CubeUriUtils;
import com.huawei.mateinfo.sdk.security.xml.CubeXmlUtils;
import com.huawei.mateinfo.sdk.security.xss.CubeXSSUtils;

/**
 * Single access point that exposes each security helper as a field, so callers write
 * SecurityUtils.INSTANCE.FILE and similar. Each enum helper field holds that helper's own
 * singleton; CRT holds one shared certificate checker.
 */
public enum SecurityUtils {

    /**
     * A single enum constant, so the JVM creates this holder once and it cannot be instantiated
     * again.
     */
    INSTANCE;

    /**
     * Initialising INSTANCE reads each helper's INSTANCE, so it loads every helper class listed
     * here.
     */
    public final CubeFileUtils FILE = CubeFileUtils.INSTANCE;

    public final CubeZipUtils ZIP = CubeZipUtils.INSTANCE;

    public final CubeFileSystemUtils FILESYSTEM = CubeFileSystemUtils.INSTANCE;

    public final CubeOSUtils OS = CubeOSUtils.INSTANCE;

    public final CubeXSSUtils XSS = CubeXSSUtils.INSTANCE;

    public final CubeSQLUtils SQL = CubeSQLUtils.INSTANCE;

    public final CubeStringUtils STRING = CubeStringUtils.INSTANCE;

    public final CubeSensitiveUtils SENSITIVE = CubeSensitiveUtils.INSTANCE;

    public final CubeUriUtils URI = CubeUriUtils.INSTANCE;

    public final CubeIPUtils IP = CubeIPUtils.INSTANCE;

    public final CubeXmlUtils XML = CubeXmlUtils.INSTANCE;

    public final SslUtils SSL = SslUtils.INSTANCE;

    public final CubeSslConfigUtils SSLCONFIG = CubeSslConfigUtils.INSTANCE;

    /**
     * This is a new checker created with INSTANCE and shared through it. It is a separate object
     * from the one CrtUtils holds.
     */
    public final Crt CRT = new X509CertificateUtils();

}
