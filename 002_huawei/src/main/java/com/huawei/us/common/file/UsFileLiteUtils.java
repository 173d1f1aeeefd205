package com.huawei.us.common.file;

import com.huawei.us.common.string.UsStringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * Path-traversal checks of file names, and file access through them.
 */
public final class UsFileLiteUtils {
    /**
     * A ".." path element, with "/" or "\" as separator.
     */
    private static final Pattern PARENT_ELEMENT = Pattern.compile("(^|[/\\\\])\\.\\.([/\\\\]|$)");

    /**
     * URL-encoded dot, as in "%2e%2e/".
     */
    private static final String ENCODED_DOT = "%2e";

    /**
     * Only static methods, so no instances.
     */
    private UsFileLiteUtils() {
    }

    /**
     * Tells whether a file name is safe to use as a path: not empty, and after Unicode normalization it
     * holds no ".." path element (its dots plain or URL-encoded), no pair of encoded dots and no NUL
     * character.
     *
     * @param fileName file name or path
     * @return true if it is safe
     */
    public static boolean isSecurityFileName(String fileName) {
        // Null and "" are refused here. isNoAttackFileName lets them pass.
        if (StringUtils.isEmpty(fileName)) {
            return false;
        }
        // Normalization comes first, so look-alike characters that normalize to dots or slashes
        // are checked in their plain form.
        String name = UsStringUtils.normalizeString(fileName);
        // Lower case makes "%2E" match the encoded dot as well.
        String lowerName = name.toLowerCase(Locale.ROOT);
        // An encoded dot counts as a dot, so ".%2e/" is a ".." path element too.
        return !PARENT_ELEMENT.matcher(lowerName.replace(ENCODED_DOT, ".")).find() && name.indexOf('\0') < 0
            && !lowerName.contains(ENCODED_DOT + ENCODED_DOT);
    }

    /**
     * Tells whether a value (e.g. a request parameter) carries no path-traversal attack; empty values
     * carry none.
     *
     * @param fileName the value
     * @return true if it carries no attack
     */
    public static boolean isNoAttackFileName(String fileName) {
        // Differs from isSecurityFileName only on null and "", which pass here.
        return StringUtils.isEmpty(fileName) || isSecurityFileName(fileName);
    }

    /**
     * Creates a File for a path that passed {@link #isSecurityFileName(String)}.
     *
     * @param path the path
     * @return the file, of the normalized path
     * @throws IllegalArgumentException if the path is empty or climbs out with ".."
     */
    public static File getFile(String path) {
        if (!isSecurityFileName(path)) {
            throw new IllegalArgumentException("Invalid file path: " + path);
        }
        // The File is made from the normalized path, which is the form that was checked.
        return new File(UsStringUtils.normalizeString(path));
    }

    /**
     * Opens a file for reading, after the checks of {@link #getFile(String)}.
     *
     * @param path the path
     * @return the stream
     * @throws IOException if the file cannot be opened
     */
    public static InputStream getFileInputStream(String path) throws IOException {
        // getFile throws before anything is opened.
        return new FileInputStream(getFile(path));
    }
}
