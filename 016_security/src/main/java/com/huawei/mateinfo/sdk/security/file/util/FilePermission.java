/*
 * Enum whose nine constants carry exactly the names of PosixFilePermission's constants, so
 * conversion is a valueOf lookup by name and needs both enums to stay aligned.
 */
package com.huawei.mateinfo.sdk.security.file.util;

import java.nio.file.attribute.PosixFilePermission;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Support PosixFilePermission.class
 */
public enum FilePermission {
    OWNER_READ,
    OWNER_WRITE,
    OWNER_EXECUTE,
    GROUP_READ,
    GROUP_WRITE,
    GROUP_EXECUTE,
    OTHERS_READ,
    OTHERS_WRITE,
    OTHERS_EXECUTE;


    public static FilePermission parseFromPosixFilePermission(PosixFilePermission permission){
        return valueOf(permission.toString());
    }

    /**
     * Always returns a new HashSet. Null or empty input yields an empty set rather than an
     * exception, and each element is converted individually.
     */
    public static Set<FilePermission> parseFromPosixFilePermission(Set<PosixFilePermission> permissions){
        Set<FilePermission> filePermissions = new HashSet<>();
        if(permissions == null || permissions.isEmpty()){
            return filePermissions;
        }
        Iterator<PosixFilePermission> iter = permissions.iterator();
        while(iter.hasNext()){
            filePermissions.add(parseFromPosixFilePermission(iter.next()));
        }
        return filePermissions;
    }


}
