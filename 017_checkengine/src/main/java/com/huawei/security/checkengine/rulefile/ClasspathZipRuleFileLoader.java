/*
 * Loads rule files from a zip found on the classpath. Each non-directory entry whose name has the
 * configured suffix is read as a Properties file and returned as a RuleFile named after the entry.
 * A missing class loader, a missing resource or a read failure raises RuleLoadingException.
 */
package com.huawei.security.checkengine.rulefile;

import com.huawei.security.checkengine.exception.RuleLoadingException;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 从classpath下zip文件加载以.ce的规则文件
 *
 */
public final class ClasspathZipRuleFileLoader extends AbstractBasedFileRuleFileLoader {
    // 缺省的规则文件的classpath路径（zip文件）
    private static final String DEFAULT = "com/huawei/security/checkengine/rules.zip";

    private static final Logger LOG = LoggerFactory.getLogger(ClasspathZipRuleFileLoader.class);

    @Override
    public RuleFile[] loadRuleFiles() throws RuleLoadingException {
        // setPath already maps blank values to this same default; this check covers a loader whose
        // setPath was never called.
        if (path == null) {
            path = DEFAULT;
        }
        ClassLoader classLoader = getClass().getClassLoader();
        if (classLoader == null) {
            LOG.error("[WSF-CheckEngine] Unable to load zipped rule file, because can't get classloader.");
            throw new RuleLoadingException("Loading check engine failed.");
        }
        // Resource names are resolved from the classpath root and take no leading slash.
        InputStream input = (classLoader.getResourceAsStream(path));
        if (input == null) {
            LOG.error("[WSF-CheckEngine] Unable to load zipped rule file on classpath:{}", path);
            throw new RuleLoadingException("Loading check engine failed.");
        }
        // Closing the zip stream also closes the resource stream it wraps.
        try (ZipInputStream zipInputStream = new ZipInputStream(new BufferedInputStream(input))) {
            List<RuleFile> ruleList = new ArrayList<>();
            ZipEntry entry;
            while ((entry = zipInputStream.getNextEntry()) != null) {
                String entryName = entry.getName();
                // Directories and entries without the rule suffix are ignored.
                if (entry.isDirectory() || entryName == null || !isMatchingSuffix(entryName)) {
                    zipInputStream.closeEntry();
                    continue;
                }

                // A leading slash is dropped, so "/sql.ce" becomes "sql.ce"; a lone "/" is left as
                // it is.
                if (entryName.startsWith("/") && entryName.length() > 1) {
                    entryName = entryName.substring(1);
                }
                Properties prop = new Properties();
                // Properties.load reads until the stream reports end of data, and ZipInputStream
                // reports that at the end of the current entry, so each Properties object holds
                // exactly one entry's content.
                prop.load(zipInputStream);
                ruleList.add(new RuleFile(entryName, prop));
                zipInputStream.closeEntry();
            }

            // An archive with no matching entries yields an empty array, not an error.
            return ruleList.toArray(new RuleFile[0]);
        } catch (FileNotFoundException ex) {
            LOG.error("[WSF-CheckEngine] Loading rule files failed, class zip file have not found.");
            throw new RuleLoadingException("Loading check engine failed.");
        } catch (IOException ex) {
            throw new RuleLoadingException(ex);
        }
    }
}
