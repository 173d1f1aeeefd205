/*
 * Reads and sets POSIX permissions of files resolved through CubeFileUtils. Reads go through
 * Files.readAttributes and render the permission set in one of three forms: an enum set, a
 * nine-character rwx string, or a three-digit octal string, each built by filling a fixed template
 * position by position. Setters accept either form: the octal setter expands each digit into an
 * rwx triplet and delegates to the string setter, which validates and calls
 * Files.setPosixFilePermissions. Read methods return an empty set or null for a missing file, and
 * the string setter does nothing for one.
 */
package com.huawei.mateinfo.sdk.security.file.util;

import com.huawei.mateinfo.sdk.common.exception.MateInfoRuntimeException;
import com.huawei.mateinfo.sdk.security.file.CubeFileUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFileAttributes;
import java.nio.file.attribute.PosixFilePermission;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class FilePermissionTool {
    /**
     * Owner-only mode in the octal form setFilePermissonByNum accepts; it expands to rwx------.
     */
    public static final String TEMP_DIR_PERMISSION = "700";

    private static final Logger LOGGER = LoggerFactory.getLogger(FilePermissionTool.class);

    /**
     * Bit marker that replaceNumCode writes into the binary template for each permission present.
     */
    private static final String PERMISSION_FLAG = "1";

    private FilePermissionTool(){}

    /**
     * Returns an empty set both for a missing file and when reading attributes throws IOException,
     * so callers cannot tell those cases from a file with no permission bits.
     */
    public static Set<FilePermission> getFilePermisson(String filePath){
        File file = CubeFileUtils.INSTANCE.getFile(filePath);
        if(!file.exists()){
            return new HashSet<>();
        }
        Path path = file.toPath();

        try {
            PosixFileAttributes attrs = Files.readAttributes(path, PosixFileAttributes.class);
            Set<PosixFilePermission> posixPermissions = attrs.permissions();
            return FilePermission.parseFromPosixFilePermission(posixPermissions);
        } catch (IOException e) {
            LOGGER.error("get file permission failed",e);
        }
        return new HashSet<>();
    }

    /**
     * Yields null only for a missing file; a failed attribute read leaves the all-dash template,
     * which looks the same as mode 000.
     */
    public static String getFilePermissionStr(File file) {
        if (!file.exists()) {
            return null;
        }
        Path path = file.toPath();

        // Positions 0-2 are owner, 3-5 group and 6-8 others, each in r, w, x order. Only granted
        // permissions overwrite a dash, e.g. OWNER_READ, OWNER_WRITE and GROUP_READ give
        // rw-r-----.
        StringBuffer pCode = new StringBuffer("---------");
        try {
            //get permission posix string code
            replaceStrCode(path, pCode);

        } catch (IOException e) {
            //If IOException exception, return String default
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Ignored exception", e);
            }
        }
        return pCode.toString();

    }

    /**
     * Iteration order of the permission set does not matter, because every constant writes to its
     * own fixed index.
     */
    private static void replaceStrCode(Path path, StringBuffer pCode) throws IOException {
        PosixFilePermission pfp = null;
        PosixFileAttributes attrs = Files.readAttributes(path, PosixFileAttributes.class);
        Set<PosixFilePermission> posixPermissions = attrs.permissions();
        Iterator<PosixFilePermission> iter = posixPermissions.iterator();
        while (iter.hasNext()) {
            pfp = iter.next();
            switch (pfp) {
                case OWNER_READ:
                    pCode.replace(0,1,"r");
                    break;
                case OWNER_WRITE:
                    pCode.replace(1,2,"w");
                    break;
                case OWNER_EXECUTE:
                    pCode.replace(2,3,"x");
                    break;
                case GROUP_READ:
                    pCode.replace(3,4,"r");
                    break;
                case GROUP_WRITE:
                    pCode.replace(4,5,"w");
                    break;
                case GROUP_EXECUTE:
                    pCode.replace(5,6,"x");
                    break;
                case OTHERS_READ:
                    pCode.replace(6,7,"r");
                    break;
                case OTHERS_WRITE:
                    pCode.replace(7,8,"w");
                    break;
                case OTHERS_EXECUTE:
                    pCode.replace(8,9,"x");
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * Resolves the path through CubeFileUtils, then follows the File overload's null and fallback
     * rules.
     */
    public static String getFilePermissionStr(String filePath) {
        File file = CubeFileUtils.INSTANCE.getFile(filePath);
        return getFilePermissionStr(file);
    }

    /**
     * Returns null for a missing file or an IOException; otherwise returns three octal digits such
     * as 644.
     */
    public static String getFilePermissionNum(File file) {
        if (!file.exists()) {
            return null;
        }
        Path path = file.toPath();

        // Binary template in which each character is one permission bit, in the same owner, group,
        // others order as the rwx string.
        StringBuffer pCode = new StringBuffer("000000000");
        try {
            replaceNumCode(path, pCode);
        } catch (IOException e) {
            LOGGER.error("get file permission failed",e);
            return null;
        }
        StringBuffer result = new StringBuffer();
        // Each three-bit slice is parsed in base 2 to one octal digit: 111101101 becomes 7, 5, 5,
        // giving 755. A slice of 000 still appends 0, so a successful result always has three
        // digits.
        result.append(Integer.parseInt(pCode.substring(0, 3), 2));
        result.append(Integer.parseInt(pCode.substring(3, 6), 2));
        result.append(Integer.parseInt(pCode.substring(6, 9), 2));
        return result.toString();


    }

    /**
     * Same index layout as replaceStrCode, but writes PERMISSION_FLAG instead of a letter so the
     * buffer stays parseable as binary.
     */
    private static void replaceNumCode(Path path, StringBuffer pCode) throws IOException {

        PosixFileAttributes attrs = Files.readAttributes(path, PosixFileAttributes.class);
        Set<PosixFilePermission> posixPermissions = attrs.permissions();
        PosixFilePermission pfp = null;
        Iterator<PosixFilePermission> iter = posixPermissions.iterator();
        while (iter.hasNext()) {
            pfp = iter.next();
            switch (pfp) {
                case OWNER_READ:
                    pCode.replace(0,1,PERMISSION_FLAG);
                    break;
                case OWNER_WRITE:
                    pCode.replace(1,2,PERMISSION_FLAG);
                    break;
                case OWNER_EXECUTE:
                    pCode.replace(2,3,PERMISSION_FLAG);
                    break;
                case GROUP_READ:
                    pCode.replace(3,4,PERMISSION_FLAG);
                    break;
                case GROUP_WRITE:
                    pCode.replace(4,5,PERMISSION_FLAG);
                    break;
                case GROUP_EXECUTE:
                    pCode.replace(5,6,PERMISSION_FLAG);
                    break;
                case OTHERS_READ:
                    pCode.replace(6,7,PERMISSION_FLAG);
                    break;
                case OTHERS_WRITE:
                    pCode.replace(7,8,PERMISSION_FLAG);
                    break;
                case OTHERS_EXECUTE:
                    pCode.replace(8,9,PERMISSION_FLAG);
                    break;
                default:
                    break;
            }
        }

    }

    public static String getFilePermissionNum(String filePath) {
        File file = CubeFileUtils.INSTANCE.getFile(filePath);
        return getFilePermissionNum(file);
    }


    /**
     * set the file permission String example rw---x--x in linux
     *
     * @param file
     * @param permissionStr
     */
    public static void setFilePermissonByStr(File file, String permissionStr) {
        // A missing file returns here before the pattern check, so a malformed string is not
        // rejected when the file does not exist.
        if (!file.exists()) {
            return;
        }
        //check the permission available
        if (!permissionStr.matches("[r-][w-][x-][r-][w-][x-][r-][w-][x-]")) {
            // Only an exact nine-character string passes, with r, w, x or a dash in their fixed
            // slots. Anything else, such as wrx------ or an eight-character string, throws.
            throw new MateInfoRuntimeException("Illgeal permission :" + permissionStr);
        }
        Path path = file.toPath();
        // PosixFilePermissions.fromString maps each non-dash slot to its constant, so rw-r-----
        // yields OWNER_READ, OWNER_WRITE and GROUP_READ.
        Set<PosixFilePermission> perms =
                PosixFilePermissions.fromString(permissionStr);
        // setPosixFilePermissions replaces the whole permission set rather than adding to it. Any
        // failure is only logged, and the method returns normally.
        try {
            //replace the original permission with a new one
            Files.setPosixFilePermissions(path, perms);
        } catch (Exception e) {
            //If exception is occurred, only log it
            LOGGER.error("Setting file permissions failed");
        }
    }

    public static void setFilePermissonByStr(String filePath,String permissonStr){
        File file = CubeFileUtils.INSTANCE.getFile(filePath);
        setFilePermissonByStr(file,permissonStr);
    }

    /**
     * Delegates after resolving the path; validation and the missing-file handling happen in the
     * File overloads.
     */
    public static void setFilePermissonByNum(String filePath,String permissonNum){
        File file = CubeFileUtils.INSTANCE.getFile(filePath);
        setFilePermissonByNum(file,permissonNum);
    }

    /**
     * set the file permission number example 765 in linux: the owner has rwx
     * permissions, the group has rw and others have rx
     *
     * @param file
     * @param permissonNum
     */
    public static void setFilePermissonByNum(File file, String permissonNum) {

        //check permission available
        if (!permissonNum.matches("[0-7][0-7][0-7]")) {
            // Validation runs before any file check, so an invalid number throws even when the
            // file is missing. A valid number for a missing file reaches the string overload,
            // which then returns silently.
            throw new MateInfoRuntimeException("Illgeal permission :" + permissonNum);
        }
        StringBuffer permissionStr = new StringBuffer();
        // Each digit expands to a fixed rwx triplet, read as binary with 4 = r, 2 = w, 1 = x. For
        // 640, 6 gives rw-, 4 gives r-- and 0 gives ---, so rw-r----- is passed on.
        for (int i = 0; i < permissonNum.length(); i++) {
            char charAt = permissonNum.charAt(i);
            switch (charAt) {
                case '0':
                    permissionStr.append("---");
                    break;
                case '1':
                    permissionStr.append("--x");
                    break;
                case '2':
                    permissionStr.append("-w-");
                    break;
                case '3':
                    permissionStr.append("-wx");
                    break;
                case '4':
                    permissionStr.append("r--");
                    break;
                case '5':
                    permissionStr.append("r-x");
                    break;
                case '6':
                    permissionStr.append("rw-");
                    break;
                case '7':
                    permissionStr.append("rwx");
                    break;
                // Not reachable after the 0-7 pattern check, so the built string always has
                // exactly nine characters.
                default:
                    break;
            }
        }
        setFilePermissonByStr(file, permissionStr.toString());
    }
}
