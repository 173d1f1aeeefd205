package com.huawei.security.checkengine.util;

import com.huawei.security.checkengine.bean.BadRequestDefinition;
import com.huawei.security.checkengine.exception.MultipartCheckException;

import java.util.Properties;
import java.util.regex.Pattern;

/**
 * ZIP检测参数信息
 *
 */
public final class ZipCheckParameter {

    /**
     * 所有已解压文件总体积大小最大值
     */
    private long maxSize;

    /**
     * 文件最大数量
     */
    private int maxFileNum;

    /**
     * 文件名称最长长度
     */
    private int maxFileNameLen;

    /**
     * 文件路径最长长度
     */
    private int maxPathLen;

    /**
     * 文件路径最大深度
     */
    private int maxPathDepth;

    /**
     * 文件名称的正则表达式
     */
    private Pattern validFileName;

    /**
     * 文件夹名称的正则表达式
     */
    private Pattern validFolderName;

    /**
     * 无参数的构造方法
     */
    public ZipCheckParameter() {

    }

    /**
     * ZIP检测参数构造方法
     *
     * @param overrideProps
     *            自定义属性
     * @param checkRules
     *            文件检测规则
     * @throws MultipartCheckException
     *             多段校验异常
     */
    public ZipCheckParameter(Properties overrideProps, // NOSONAR
            BadRequestDefinition checkRules) throws MultipartCheckException {
        // 配置值以MB为单位，换算为字节
        this.maxSize = PropertyUtils.getLong("zipBombThresholdTotalSize", overrideProps,
                checkRules.getZipBombThresholdTotalSize()) * 1024L * 1024L;
        // Each limit takes the override property when present and numeric; otherwise it uses the
        // rule definition's value.
        this.maxFileNum = PropertyUtils.getInt("zipBombThresholdFileCount", overrideProps,
                checkRules.getZipBombThresholdFileCount());
        this.maxFileNameLen = PropertyUtils.getInt("zippedFilenameMaxLen", overrideProps,
                checkRules.getZippedFilenameMaxLen());
        this.maxPathLen = PropertyUtils.getInt("zippedPathMaxLen", overrideProps, checkRules.getZippedPathMaxLen());
        this.maxPathDepth = PropertyUtils.getInt("zippedPathMaxDepth", overrideProps,
                checkRules.getZippedPathMaxDepth());
        // A malformed override pattern makes this constructor throw instead of falling back.
        this.validFileName = PropertyUtils.getPattern("zippedValidFileName", overrideProps,
                checkRules.getZippedFileNamePattern());
        this.validFolderName = PropertyUtils.getPattern("zippedValidFolderName", overrideProps,
                checkRules.getZippedFolderNamePattern());
    }

    /**
     * Gets the maximum total size
     *
     * @return max total size
     */
    public long getMaxSize() {
        return maxSize;
    }

    /**
     * Sets the maximum total size
     *
     * @param maxFileSize
     *            maxFileSize
     */
    public void setMaxSize(long maxFileSize) {
        this.maxSize = maxFileSize;
    }

    /**
     * Gets the maximum file number
     *
     * @return max number
     */
    public int getMaxFileNum() {
        return maxFileNum;
    }

    /**
     * Sets the maximum number
     *
     * @param maxFileNum
     *            maxFileNum
     */
    public void setMaxFileNum(int maxFileNum) {
        this.maxFileNum = maxFileNum;
    }

    /**
     * Gets the maximum file name length
     *
     * @return max name length
     */
    public int getMaxFileNameLen() {
        return maxFileNameLen;
    }

    /**
     * Sets the maximum name length
     *
     * @param maxFileNameLen
     *            maxFileNameLen
     */
    public void setMaxFileNameLen(int maxFileNameLen) {
        this.maxFileNameLen = maxFileNameLen;
    }

    /**
     * Gets the maximum file path length
     *
     * @return max path length
     */
    public int getMaxPathLen() {
        return maxPathLen;
    }

    /**
     * Sets the maximum path length
     *
     * @param maxPathLen
     *            maxPathLen
     */
    public void setMaxPathLen(int maxPathLen) {
        this.maxPathLen = maxPathLen;
    }

    /**
     * Gets the maximum path depth
     *
     * @return max deep
     */
    public int getMaxPathDepth() {
        return maxPathDepth;
    }

    /**
     * Sets the maximum depth
     *
     * @param maxPathDepth
     *            maxPathDepth
     */
    public void setMaxPathDepth(int maxPathDepth) {
        this.maxPathDepth = maxPathDepth;
    }

    /**
     * Gets the valid file name
     *
     * @return valid name
     */
    public Pattern getValidFileName() {
        return validFileName;
    }

    /**
     * Sets the valid file name
     *
     * @param zippedValidFileName
     *            validFileName
     */
    public void setValidFileName(Pattern zippedValidFileName) {
        this.validFileName = zippedValidFileName;
    }

    /**
     * Gets the valid folder name
     *
     * @return valid folder name
     */
    public Pattern getValidFolderName() {
        return validFolderName;
    }

    /**
     * Sets the valid folder name
     *
     * @param zippedValidFolderName
     *            validFolderName
     */
    public void setValidFolderName(Pattern zippedValidFolderName) {
        this.validFolderName = zippedValidFolderName;
    }

}
