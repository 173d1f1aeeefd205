/*
 * Reads a decrypted licence text file line by line and fills a License from its key=value lines.
 * extractLicense skips lines without '=', cuts each value at the first '=', and passes it with the
 * whole line to parseContent, which matches keys by substring and sets the related fields. I/O and
 * date parse failures are wrapped in IPARuntimeException. Integer.parseInt failures on the count
 * keys are not caught here and propagate as NumberFormatException. Fields whose key never appears
 * keep the License defaults.
 */
package com.huawei.mateinfo.ipa.common.agent.utils;

import com.huawei.mateinfo.ipa.common.agent.dto.License;
import com.huawei.mateinfo.ipa.common.utils.CommonFileTool;
import com.huawei.mateinfo.ipa.exception.IPARuntimeException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;

import org.apache.commons.lang3.StringUtils;

/**
 * ExtractLicense
 * 解析授权bin文件,获取全部内容的值
 */
public class ExtractLicense {

    /**
     * 全限定设备唯一性编码
     */
    private static final String ALLOW_ESN = "allow_esn";

    /**
     * 全限定过期时间
     */
    private static final String EXPIRED_AT = "expired_at";

    /**
     * 全限定授权id
     */
    private static final String LICENSE_ID = "license_id";

    /**
     * 全限定有授权值的有人值守数量
     */
    private static final String ATTENDED_EXECUTOR_COUNT = "allow_attended_robot";

    /**
     * 全限定授权值的无人值守数量
     */
    private static final String UNATTENDED_EXECUTOR_COUNT = "allow_unattended_robot";

    /**
     * 全限定授权值的工作台数量
     */
    private static final String STUDIO_COUNT = "allow_studio";

    /**
     * 全限制授权类型,试用,正式,虚拟
     */
    private static final String LIC_TYPE = "lic_type";

    /**
     * 临时指标,获取对应value
     */
    private static final int TEMP_INDEX = 1;

    /**
     * 判断标识
     */
    private static final String OPERATOR = "=";

    /**
     * 解析授权文件
     *
     * @param binFile 解密后的bin文件
     * @return License 对象
     */
    public static License extractLicense(final File binFile) {
        // One License is filled across all lines; a key seen twice leaves the later line's value
        // for most fields.
        License license = new License();
        try (FileInputStream fileInputStream = CommonFileTool.openFileInputStream(binFile);
             BufferedReader br = CommonFileTool.newBufferedReader(fileInputStream, StandardCharsets.UTF_8)) {
            String licenseFileContent;
            while ((licenseFileContent = br.readLine()) != null) {
                if (!licenseFileContent.contains(OPERATOR)) {
                    continue;
                }
                // The value is everything after the first '=', untrimmed: "a=b=c" gives "b=c", and
                // "allow_studio=5" gives "5".
                String value = licenseFileContent.substring(licenseFileContent.indexOf(OPERATOR) + TEMP_INDEX);
                parseContent(license, value, licenseFileContent);
            }
        } catch (IOException exception) {
            // Both failures are wrapped with distinct message keys so callers can tell a read
            // error from a bad expiry date.
            throw new IPARuntimeException("error.license.invalid.IOException", exception);
        } catch (ParseException exception) {
            throw new IPARuntimeException("error.license.invalid.ParseException", exception);
        }
        return license;
    }

    /**
     * 获取参数信息
     *
     * @param license            授权对象
     * @param value              本行value
     * @param licenseFileContent 本行内容
     * @throws ParseException 过期时间解析异常
     */
    private static void parseContent(final License license, final String value, final String licenseFileContent)
            throws ParseException {
        // 去掉前后的空格
        String content = licenseFileContent.trim();
        // Keys are matched with contains on the trimmed line, and every check below runs
        // independently, so a line can set more than one field if its text holds several key
        // names.
        if (content.contains(ALLOW_ESN)) {
            // The ESN value is stored both as description and as ESN.
            license.setDescription(value);
            license.setEsn(value);
        }
        // lic_type is stored even when blank, unlike the id and counts below.
        if (content.contains(LIC_TYPE)) {
            license.setLicType(value);
        }
        if (content.contains(EXPIRED_AT)) {
            if (StringUtils.isBlank(value)) {
                // 永久有效
                license.setExpireTime(null);
            } else {
                // The expiry is read as "yyyy-MM-dd HH:mm:ss" in UTC and stored as epoch
                // milliseconds.
                long expireTime = AgentDateFormatter.defaultParseUtc(value);
                license.setExpireTime(expireTime);
            }
        }
        // A blank license_id or count value is ignored, leaving any earlier value in place.
        if (content.contains(LICENSE_ID) && StringUtils.isNotBlank(value)) {
            license.setLicenseId(value);
        }
        if (content.contains(ATTENDED_EXECUTOR_COUNT) && StringUtils.isNotBlank(value)) {
            // parseInt accepts only bare digits with an optional sign, so a value with spaces
            // after '=' throws NumberFormatException.
            Integer attendedExecutorCount = Integer.parseInt(value);
            license.setAttendedExecutorCount(attendedExecutorCount);
        }
        // "allow_unattended_robot" does not contain "allow_attended_robot", so the two counts
        // never overwrite each other.
        if (content.contains(UNATTENDED_EXECUTOR_COUNT) && StringUtils.isNotBlank(value)) {
            Integer unattendedExecutorCount = Integer.parseInt(value);
            license.setUnattendedExecutorCount(unattendedExecutorCount);
        }
        if (content.contains(STUDIO_COUNT) && StringUtils.isNotBlank(value)) {
            Integer studioCount = Integer.parseInt(value);
            license.setStudioCount(studioCount);
        }
    }
}
