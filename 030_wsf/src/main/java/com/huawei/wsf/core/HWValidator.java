package com.huawei.wsf.core;

import com.huawei.wsf.constants.Constants;
import com.huawei.wsf.util.EmptyUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.util.List;
import java.util.Locale;

import org.owasp.esapi.ESAPI;
import org.owasp.esapi.errors.ConfigurationException;
import org.owasp.esapi.errors.IntrusionException;
import org.owasp.esapi.errors.ValidationException;

/**
 * 验证工具类
 * 
 */
public final class HWValidator
{
    /**
     * Each byte must print as exactly two hex digits; for example 0x0A gives "a", which is padded
     * to "0a".
     */
    private static final int ZERO_STRING_LENGTH = 2;
    
    /**
     * File signatures are compared using the first 20 bytes, which give 40 hex characters.
     */
    private static final int READ_LIMIT = 20;
    
    private HWValidator()
    {
    }
    
    /**
     * 根据正则表达式验证数据
     * 
     * @param input 数据验证
     * @param type 正则表达式的名称
     * @param maxLength 最大规定长度
     * @param allowNull 是否允许为空
     * @return 验证结果
     */
    public static boolean isValidInput(String input, String type, int maxLength, boolean allowNull)
    {
        // An empty context name is passed to ESAPI for all validator calls in this class.
        return ESAPI.validator().isValidInput("", input, type, maxLength, allowNull);
    }
    
    /**
     * 根据正则表达式验证数据
     * 
     * @param input 数据验证
     * @param type 正则表达式的名称
     * @param maxLength 最大规定长度
     * @param allowNull 是否允许为空
     * @param canonicalize 是否需要规范化
     * @return 验证结果
     */
    public static boolean isValidInput(String input, String type, int maxLength, boolean allowNull,
        boolean canonicalize)
    {
        return ESAPI.validator().isValidInput("", input, type, maxLength, allowNull, canonicalize);
    }
    
    /**
     * 验证日期
     * 
     * @param input
     * @param format
     * @return
     */
    public static boolean isValidDate(String input, DateFormat format)
    {
        // Rejects empty input here, before ESAPI sees it.
        if (EmptyUtils.isEmpty(input))
        {
            return false;
        }
        
        return ESAPI.validator().isValidDate("", input, format, false);
    }
    
    /**
     * 验证HTML
     * 
     * @param input
     * @return
     */
    public static String getValidSafeHTML(String input)
    {
        if (null == input)
        {
            return null;
        }
        
        try
        {
            // No length limit. A validation failure gives null, so null means both null input and
            // rejected HTML.
            return ESAPI.validator().getValidSafeHTML("", input, Integer.MAX_VALUE, false);
        }
        catch (ValidationException e)
        {
            return null;
        }
    }

    /**
     * 检查信用卡号
     * 
     * @param input 信用卡编码
     * @return 是否为有效的卡号
     */
    public static boolean isValidCreditCard(String input)
    {
        try
        {
            ESAPI.validator().getValidCreditCard("", input, false);
        }
        catch (ValidationException | IntrusionException e)
        {
            return false;
        }
        
        return true;
    }
    
    /**
     * 验证给定目录是否在指定目录是规范的
     * 
     * @param input 路径名为验证
     * @param parent 有效的目录，有效的文件
     * @return 是否为有效的目录路径
     */
    public static boolean isValidDirectoryPath(String input, File parent)
    {
        return isValidDirectoryPath(input, parent, true);
    }
    
    /**
     * 验证给定目录是否在指定目录是规范的
     * 
     * @param input 路径名为验证
     * @param parent 有效的目录，有效的文件
     * @param needExistDir true or false
     * @return 是否为有效的目录路径
     */
    public static boolean isValidDirectoryPath(String input, File parent, boolean needExistDir)
    {
        try
        {
            // ESAPI checks an existing directory; a directory that need not exist yet gets the same
            // parent, canonical-path and name checks without the existence check.
            File dir = EmptyUtils.isEmpty(input) ? null : new File(input);
            if (needExistDir || dir == null || dir.exists())
            {
                ESAPI.validator().getValidDirectoryPath("", input, parent, false);
            }
            else
            {
                File canonical = dir.getCanonicalFile();
                return canonical.getPath().equals(input) && canonical.toPath().startsWith(parent.getCanonicalFile().toPath())
                    && isValidInput(input, "DirectoryName", 255, false);
            }
        }
        catch (ValidationException | IOException e)
        {
            return false;
        }
        
        return true;
    }
    
    /**
     * 文件名规范化验证 使用ESAPI配置中允许的文件扩展名列表
     * 
     * @param input 文件名为验证
     * @return 文件名是否有效
     */
    public static boolean isValidFileName(String input)
    {
        return isValidFileName(input, ESAPI.securityConfiguration().getAllowedFileExtensions());
    }
    
    /**
     * 文件名规范化验证
     * 
     * @param input 文件名为验证
     * @param allowedFileExtensions 允许的文件扩展名列表
     * @return 文件名是否有效
     */
    public static boolean isValidFileName(String input, List<String> allowedFileExtensions)
    {
        return ESAPI.validator().isValidFileName("", input, allowedFileExtensions, false);
    }
    
    /**
     * 验证数值范围 验证给定的数值是否在最小和最大规定范围
     * 
     * @param input 要验证的数据
     * @param minValue 规定的最小值
     * @param maxValue 规定的最大值
     * @return 是否在规定范围内
     */
    public static boolean isValidNumber(String input, long minValue, long maxValue)
    {
        try
        {
            ESAPI.validator().getValidNumber("", input, minValue, maxValue, false);
        }
        catch (ValidationException e)
        {
            return false;
        }
        return true;
    }
    
    /**
     * 验证双精度类型数据 验证数值是否在范围内
     * 
     * @param input 数据因该验证
     * @param minValue 规定的最小值
     * @param maxValue 规定的最大值
     * @return 如果数据在最大值和最小值之间返回true，否则返回false
     */
    public static boolean isValidDouble(String input, double minValue, double maxValue)
    {
        try
        {
            ESAPI.validator().getValidDouble("", input, minValue, maxValue, false);
        }
        catch (ValidationException | IntrusionException e)
        {
            return false;
        }
        return true;
    }
    
    /**
     * 验证整型数据 验证数值是否在范围内
     * 
     * @param input 数据因该验证
     * @param minValue 规定的最小值
     * @param maxValue 规定的最大值
     * @return 如果数据在最大值和最小值之间返回true，否则返回false
     */
    public static boolean isValidInteger(String input, int minValue, int maxValue)
    {
        try
        {
            ESAPI.validator().getValidInteger("", input, minValue, maxValue, false);
        }
        catch (ValidationException e)
        {
            return false;
        }
        return true;
    }
    
    /**
     * 判断文件类型是否安全使用<br/>
     * 判断上传文件类型(根据文件流判断)
     * 
     * @param is
     * @return
     */
    public static boolean isSafeFileTypeForUpload(BufferedInputStream is)
    {
        // Allowed codes come from configuration as a comma-separated list of hex prefixes.
        String types;
        try
        {
            types = ESAPI.securityConfiguration().getStringProp(Constants.PropertiesKey.FILE_UPLOAD_ALLOWED_TYPE_CODE);
        }
        catch (ConfigurationException e)
        {
            types = null;
        }
        return isSafeFileTypeForUpload(is, types);
    }
    
    /**
     * 判断文件类型(根据文件流判断)是否符合，参数传递的类型，多个类型以逗号分隔
     * 
     * @param is
     * @return
     */
    public static boolean isSafeFileTypeForUpload(BufferedInputStream is, String allowedTypeCode)
    {
        String code = getFileTypeCode(is);
        
        // A stream shorter than 20 bytes gives a null code and is rejected. A missing
        // configuration also rejects every file.
        if (code == null || EmptyUtils.isEmpty(allowedTypeCode))
        {
            return false;
        }
        
        String[] typeArray = allowedTypeCode.split(",");
        
        // 判断文件类型是否在列表中
        for (String t : typeArray)
        {
            // Prefix match: each configured entry must be upper-case hex, because the code it is
            // compared with is upper case. Spaces around commas are not trimmed.
            if (code.startsWith(t))
            {
                return true;
            }
        }
        
        return false;
    }
    
    /**
     * 判断文件头校验，获取文件流的前20个字节作为标识
     * 
     * @param is
     * @return
     */
    public static String getFileTypeCode(BufferedInputStream is)
    {
        byte[] fileType = new byte[READ_LIMIT];
        try
        {
            // Mark and reset leave the stream at its start, so the caller can still read the whole
            // file.
            is.mark(fileType.length);
            int result = is.read(fileType, 0, fileType.length);
            is.reset();
            String re = null;
            // A single read may return fewer bytes than asked for; in that case the result is null
            // and no partial code is produced.
            if (result == fileType.length)
            {
                re = bytesToHexString(fileType).toUpperCase(Locale.ENGLISH);
            }
            return re;
        }
        catch (IOException e)
        {
            return null;
        }
    }
    
    /**
     * byte转16进制
     * 
     * @param bytes
     * @return
     */
    private static String bytesToHexString(byte[] bytes)
    {
        // 结果缓冲区
        StringBuilder buf = new StringBuilder();
        if (bytes == null || bytes.length == 0)
        {
            return buf.toString();
        }
        
        // 逐个字节转换为十六进制
        for (byte aByte : bytes)
        {
            // 取无符号字节值
            int vbyte = aByte & 0xFF;
            // 返回参数的字符串为十六进制
            String hexStr = Integer.toHexString(vbyte);
            
            // 如果该字符串长度小于2
            if (hexStr.length() < ZERO_STRING_LENGTH)
            {
                // 补前导0
                buf.append(0);
            }
            
            buf.append(hexStr);
        }
        return buf.toString();
    }
    
}
