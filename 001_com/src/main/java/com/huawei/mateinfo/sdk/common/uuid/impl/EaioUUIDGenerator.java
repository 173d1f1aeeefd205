/*
 * Produces time-based (version 1) UUIDs with the Java UUID Generator library, using a local
 * network interface's hardware address as the node part.
 */
package com.huawei.mateinfo.sdk.common.uuid.impl;

import com.fasterxml.uuid.EthernetAddress;
import com.fasterxml.uuid.Generators;
import com.huawei.mateinfo.sdk.common.spi.api.MateInfoSpi;
import com.huawei.mateinfo.sdk.common.uuid.UUIDGenerator;

/**
 * UUID v1 generate
 */
@MateInfoSpi(name = "eaio", priority = 1)
public class EaioUUIDGenerator implements UUIDGenerator {
    /**
     * Resolved once at class load and reused by every call.
     */
    private static final EthernetAddress ETHERNET_ADDRESS = EthernetAddress.fromInterface();

    @Override
    public String generate() {
        return Generators.timeBasedGenerator(ETHERNET_ADDRESS).generate().toString();
    }
}
