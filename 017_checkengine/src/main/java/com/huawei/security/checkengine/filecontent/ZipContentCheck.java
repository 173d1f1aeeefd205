/*
 * Checks an uploaded zip stream entry by entry against a request rule before its content is
 * accepted. A ZipCheckParameter is built from the rule and the override properties, and each entry
 * name goes through FileContentCheckUtil.checkFileName. Each non-directory entry is then counted
 * against a file limit and read through skip, so its real uncompressed length adds to a running
 * total. A limit breach, or a header size that disagrees with the bytes read, raises
 * MultipartCheckException; a stream with no entries or a read error raises
 * NotCheckContentException. The caller's stream is closed only when closeInputStream is true.
 */
package com.huawei.security.checkengine.filecontent;

import com.huawei.security.checkengine.bean.BadRequestDefinition;
import com.huawei.security.checkengine.exception.MultipartCheckException;
import com.huawei.security.checkengine.exception.NotCheckContentException;
import com.huawei.security.checkengine.util.FileContentCheckUtil;
import com.huawei.security.checkengine.util.ZipCheckParameter;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.zip.ZipEntry;

import org.apache.commons.compress.archivers.zip.ZipArchiveInputStream;
import org.apache.commons.io.input.CloseShieldInputStream;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 对压缩文件中内部的文件进行检测
 *
 */
public class ZipContentCheck implements FileContentCheckInterface {
    private static final Logger LOG = LoggerFactory.getLogger(ZipContentCheck.class);

    /**
     * Computed once when the class loads and passed to every checkFileName call as the starting
     * path for entry paths.
     */
    private static final String START_PATH = FileContentCheckUtil.getStartPath();

    /**
     * 检查zip输入流中的每一个文件名称和文件大小，如果有规则不符的地方，就抛出异常
     *
     * @param fileContent zip文件流
     * @param checkRule 请求规则定义
     * @param closeInputStream 是否关闭流
     * @param overrideProps 配置文件
     * @throws MultipartCheckException zip文件不符合规则
     * @throws NotCheckContentException zip文件读取失败
     */
    @Override
    public void checkFileContent(InputStream fileContent, BadRequestDefinition checkRule,
                                 boolean closeInputStream, Properties overrideProps)
        throws MultipartCheckException, NotCheckContentException {
        // A null rule is rejected before the try is entered, so the finally block does not run and
        // the stream stays open even when closeInputStream is true.
        if (checkRule == null) {
            throw new NotCheckContentException("Check rules is null.");
        }
        // 创建配置文件参数
        ZipCheckParameter checkParameter = new ZipCheckParameter(overrideProps, checkRule);

        // The shield keeps closing the zip wrapper from closing the caller's stream.
        try (ZipArchiveInputStream zipInputStream = new ZipArchiveInputStream(
            new BufferedInputStream(new CloseShieldInputStream(fileContent)))) {
            ZipEntry entry = null;
            // 初始化文件个数
            int fileNum = 0;
            // 初始化是否为压缩文件
            boolean isZipped = false;
            // 初始化解压后大小
            long uncompressedSize = 0;
            // Entries are handled strictly in stream order, and the loop ends when getNextZipEntry
            // returns null at the end of the archive.
            while ((entry = zipInputStream.getNextZipEntry()) != null) {
                // 被解析到有压缩文件
                isZipped = true;
                // 判断文件是否为文件夹
                boolean isDir = entry.isDirectory();
                // 取得条目名称，并把其中的"?"替换为"_"
                String fileName = entry.getName().replace("?", "_");
                // 对文件名和文件路径进行校验
                FileContentCheckUtil.checkFileName(fileName, isDir, START_PATH, true, checkParameter);

                // 如果是文件就要计算文件个数和下一个文件大小，判断所有文件的总大小
                if (!isDir) {
                    // 文件个数加一
                    fileNum++;
                    // 检查文件个数是否在规定范围之内
                    checkFileNum(fileNum, checkParameter.getMaxFileNum());
                    // 记录允许的最大尺寸
                    long uncompressedMaxSize = checkParameter.getMaxSize();
                    // skip reads through the entry's data, at most maxSize bytes, and returns how
                    // many bytes it really read; because of this cap, an entry larger than the
                    // limit yields exactly maxSize, which the size check then rejects.
                    long realEntrySize = zipInputStream.skip(uncompressedMaxSize);
                    // The total spans all files, so with a limit of 100 and entries of 40 and 70
                    // bytes it goes 40, then 110.
                    uncompressedSize += realEntrySize;
                    checkUncompressedSize(uncompressedSize, uncompressedMaxSize,
                        realEntrySize, entry.getSize());
                }
            }
            // 一个条目都没有解析到，说明不是压缩文件，直接抛出异常
            if (!isZipped) {
                LOG.error("[WSF-CheckEngine] The input stream type is not zip.");
                throw new NotCheckContentException("Reading zip file content failed.");
            }
        } catch (IOException ioException) {
            // 如果流关了或者其他原因读取文件出错，就抛出异常，停止后续验证
            LOG.error("[WSF-CheckEngine] Failed to read the zip file for checking");
            // Read failures from getNextZipEntry or skip, such as a corrupt header or a closed
            // stream, end the check with the cause attached.
            throw new NotCheckContentException("Reading zip file content failed.", ioException);
        } finally {
            // 检查文件完毕后决定是否要关闭流
            if (closeInputStream) {
                // The finally block runs after success and after any exception thrown inside the
                // try, so the close decision applies on all of those paths.
                try {
                    // Only here is the caller's stream closed; a failure on close is logged
                    // and ignored.
                    fileContent.close();
                } catch (IOException ioException) {
                    LOG.error("[WSF-CheckEngine] Failed to close the input stream.");
                }
            }
        }
    }

    /**
     * 检测解压后的文件大小有没有超过文件系统所设定的最大值。
     * 最后，检测文件是否被恶意修改头里面标识的大小
     *
     * @param uncompressedSize 当前解压后的文件大小
     * @param maxSize 所能容纳的最大文件大小
     * @param realSize 真实的文件大小
     * @param markSize 标识的文件大小
     * @throws MultipartCheckException 文件大小超标
     */
    private void checkUncompressedSize(long uncompressedSize, long maxSize,
                                       long realSize, long markSize) throws MultipartCheckException {
        // The comparison is >=, so reaching the limit exactly also fails: with maxSize 100, a
        // running total of 100 is rejected.
        if (uncompressedSize >= maxSize) {
            LOG.error("[WSF-CheckEngine] File being unzipped is too big, the max size is: " + maxSize);
            throw new MultipartCheckException("Checking zip file size failed.");
        }

        // 检查文件是否被恶意修改大小，标识的大小和实际跳过的大小不匹配
        if (markSize != -1L && realSize != markSize || markSize < -1L) {
            LOG.error("[WSF-CheckEngine] File size is tampered.");
            throw new MultipartCheckException("Checking zip file size failed.");
        }
    }

    /**
     * 检测文件个数有没有超过文件系统所设定的最大值
     *
     * @param fileNum 输出流中真实的文件个数
     * @param maxFileNum 设定的最大值
     * @throws MultipartCheckException 文件个数超标
     */
    private void checkFileNum(int fileNum, int maxFileNum) throws MultipartCheckException {
        // The test is strictly greater than, so exactly maxFileNum files pass: with a maximum of
        // 3, the fourth file fails as soon as it is counted.
        if (fileNum > maxFileNum) {
            LOG.error("[WSF-CheckEngine] Too many files to unzip, the max file number is {}", maxFileNum);
            throw new MultipartCheckException("Checking zip file numbers failed.");
        }
    }
}
