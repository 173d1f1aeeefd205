/*
 * Stateless serializable class with a fixed serialVersionUID.
 */
package com.huawei.springframework.security.web.util;

import java.io.Serializable;

public class SerializeLock implements Serializable {
    private static final long serialVersionUID = 8773852700554963495L;
}
