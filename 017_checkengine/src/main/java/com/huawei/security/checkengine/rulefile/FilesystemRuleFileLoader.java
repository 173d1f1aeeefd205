package com.huawei.security.checkengine.rulefile;

import com.huawei.security.checkengine.exception.RuleLoadingException;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Loads the rule files ({@code *.ce}, Properties format) of a directory of the file system.
 */
public final class FilesystemRuleFileLoader extends AbstractBasedFileRuleFileLoader {
    private static final Logger LOG = LoggerFactory.getLogger(FilesystemRuleFileLoader.class);

    @Override
    public RuleFile[] loadRuleFiles() throws RuleLoadingException {
        // A null path, a missing path and a path that is not a directory all leave files null.
        // They all end in the same exception.
        File directory = path == null ? null : new File(path);
        File[] files = directory == null ? null : directory.listFiles();
        if (files == null) {
            LOG.error("[WSF-CheckEngine] Rule file directory can't be read: {}", path);
            throw new RuleLoadingException("Loading check engine failed.");
        }
        // Sorted by name, so the rules load in the same order on every system.
        Arrays.sort(files);
        List<RuleFile> ruleList = new ArrayList<>();
        for (File file : files) {
            // Subdirectories and files without the rule suffix are skipped silently. A directory
            // with no matching file gives an empty array, not an error.
            if (!file.isFile() || !isMatchingSuffix(file.getName())) {
                continue;
            }
            Properties prop = new Properties();
            try (InputStream input = new BufferedInputStream(Files.newInputStream(file.toPath()))) {
                prop.load(input);
            } catch (IOException e) {
                LOG.error("[WSF-CheckEngine] Failed to read the rule file: {}", file.getName());
                // One unreadable file aborts the whole load, and no partial rule set is returned.
                throw new RuleLoadingException(e);
            }
            // The name keeps its directory, as the definitions are keyed by the part after the separator.
            ruleList.add(new RuleFile(directory.getName() + "/" + file.getName(), prop));
        }
        return ruleList.toArray(new RuleFile[0]);
    }
}
