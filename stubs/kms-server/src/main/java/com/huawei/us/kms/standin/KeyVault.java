/*
 * Stand-in for the key store of the key management server (KMS): it keeps one root key and the
 * working keys (ids, aliases, namespaces, versions) in memory, built on 025's key core, and writes
 * the workspace files that the SDK reads.
 */
package com.huawei.us.kms.standin;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.huawei.us.kms.adapter.KmsCoreAdapter;
import com.huawei.us.kms.api.enumeration.WorkingKeyStatusEnum;
import com.huawei.us.kms.api.model.config.CryptoAlgConfig;
import com.huawei.us.kms.api.model.rootkey.RootKey;
import com.huawei.us.kms.api.model.workingkey.WorkingKeyVersion;
import com.huawei.us.kms.key.factory.RootKeyFactory;
import com.huawei.us.kms.key.factory.WorkingKeyFactory;
import com.huawei.us.kms.util.KmsCoreConfigUtil;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

/**
 * Root key and working keys of the stand-in. The default working key {@code kms_default} is made
 * at start with the id the SDK knows.
 */
final class KeyVault {

    static final String DEFAULT_ALIAS = "kms_default";

    static final String DEFAULT_ID = "324b85d5-17ac-48ac-929b-59d0995e1b93";

    private static final ObjectMapper MAPPER = new ObjectMapper();

    private final RootKey rootKey = RootKeyFactory.createDefault();

    private final Map<String, StoredKey> keysById = new LinkedHashMap<>();

    KeyVault() {
        add(DEFAULT_ID, DEFAULT_ALIAS, "", 256, null);
    }

    /**
     * One working key: its versions are kept as ciphers under the root key, version n at index n-1.
     */
    static final class StoredKey {
        final String id;
        final String alias;
        final String namespace;
        final int keyLength;
        final List<String> versionCiphers = new ArrayList<>();

        StoredKey(String id, String alias, String namespace, int keyLength) {
            this.id = id;
            this.alias = alias;
            this.namespace = namespace;
            this.keyLength = keyLength;
        }

        int latestVersion() {
            return versionCiphers.size();
        }
    }

    private StoredKey add(String id, String alias, String namespace, int keyLength, String importedContent) {
        StoredKey key = new StoredKey(id, alias, namespace, keyLength);
        key.versionCiphers.add(WorkingKeyFactory.createInstance(rootKey, config(keyLength), importedContent));
        keysById.put(id, key);
        return key;
    }

    /**
     * Registers a working key; null when the alias is already taken in the namespace.
     */
    synchronized StoredKey create(String alias, String namespace, int keyLength, String importedContent) {
        if (find(null, alias, namespace) != null) {
            return null;
        }
        return add(UUID.randomUUID().toString(), alias, Objects.toString(namespace, ""), keyLength,
            importedContent);
    }

    /**
     * Adds a new version to a working key; false when the key is unknown.
     */
    synchronized boolean rotate(String alias, String namespace) {
        StoredKey key = find(null, alias, namespace);
        if (key == null) {
            return false;
        }
        key.versionCiphers.add(WorkingKeyFactory.createInstance(rootKey, config(key.keyLength)));
        return true;
    }

    /**
     * Finds a working key by id, else by alias within the namespace (no namespace: the default one).
     */
    synchronized StoredKey find(String id, String alias, String namespace) {
        if (id != null && !id.isEmpty()) {
            return keysById.get(id);
        }
        String ns = DEFAULT_ALIAS.equals(alias) ? "" : Objects.toString(namespace, "");
        return keysById.values().stream()
            .filter(key -> key.alias.equals(alias) && key.namespace.equals(ns))
            .findFirst().orElse(null);
    }

    /**
     * Plain content (Base64) of a version, unwrapped with the root key; null for an unknown version.
     */
    synchronized String plainKey(StoredKey key, int version) {
        if (version < 1 || version > key.latestVersion()) {
            return null;
        }
        WorkingKeyVersion workingKeyVersion = WorkingKeyVersion.builder().version(version)
            .keyStatus(WorkingKeyStatusEnum.FULL_ACTIVE).keyContent(key.versionCiphers.get(version - 1)).build();
        return KmsCoreAdapter.getBase64EncodedPlainKey(workingKeyVersion, config(key.keyLength), rootKey);
    }

    static CryptoAlgConfig config(int keyLength) {
        return KmsCoreConfigUtil.getCryptoAlgConfigByIndex(KmsCoreConfigUtil.DEFAULT_ALGORITHM_INDEX, keyLength);
    }

    /**
     * Writes xms-base.cfg (root key), xms-default.cfg (default working key versions, wrapped) and
     * xms-updateinfo.json (latest version and length of every key).
     */
    synchronized void writeWorkspace(Path dir) throws IOException {
        Map<String, Object> base = new LinkedHashMap<>();
        base.put("derivationAlgorithm", rootKey.getDerivationAlg());
        base.put("iterationCount", rootKey.getIterationCount());
        base.put("keyLength", rootKey.getKeyLength());
        base.put("keyMaterial", rootKey.getKeyMaterial());
        base.put("keySalt", rootKey.getKeySalt());
        MAPPER.writeValue(dir.resolve("xms-base.cfg").toFile(), base);

        StoredKey defaultKey = keysById.get(DEFAULT_ID);
        List<Map<String, Object>> defaults = new ArrayList<>();
        for (int version = 1; version <= defaultKey.latestVersion(); version++) {
            Map<String, Object> entry = new LinkedHashMap<>();
            entry.put("version", version);
            entry.put("id", defaultKey.id);
            entry.put("alias", defaultKey.alias);
            entry.put("keyContent", defaultKey.versionCiphers.get(version - 1));
            defaults.add(entry);
        }
        MAPPER.writeValue(dir.resolve("xms-default.cfg").toFile(), defaults);

        List<Map<String, Object>> updateInfo = new ArrayList<>();
        for (StoredKey key : keysById.values()) {
            Map<String, Object> entry = new LinkedHashMap<>();
            entry.put("alias", key.alias);
            entry.put("version", key.latestVersion());
            entry.put("keyLength", key.keyLength);
            updateInfo.add(entry);
        }
        MAPPER.writeValue(dir.resolve("xms-updateinfo.json").toFile(), updateInfo);
    }
}
