package com.huawei.wsf.core;

import com.huawei.wsf.util.EmptyUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.List;

class SecureObjectInputStream extends ObjectInputStream {

    private List<String> whitelistClassList;

    public SecureObjectInputStream(InputStream in, List<String> classList)
            throws IOException {
        // The superclass constructor reads the stream header here, so a malformed stream fails at
        // construction.
        super(in);
        this.whitelistClassList = classList;
    }

    /**
     * Resolves only classes named in the whitelist; any other class is left
     * unresolved, so no instance of it is created.
     */
    @Override
    protected Class<?> resolveClass(ObjectStreamClass desc)
            throws IOException, ClassNotFoundException {
        String className = desc.getName();
        // A null or empty whitelist resolves no class at all, so every class in the stream falls
        // through to null.
        if (!EmptyUtils.isEmpty(whitelistClassList)) {
            for (String cn : whitelistClassList) {
                // Names match regardless of case, so a whitelist entry also admits classes that
                // differ only in letter case.
                if (cn.equalsIgnoreCase(className)) {
                    return super.resolveClass(desc);
                }
            }
        }
        return null;
    }
}
