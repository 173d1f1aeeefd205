/*
 * Resolves working keys and registers new ones with the key service. queryWorkKey tries, in order,
 * a local default working key, then, only in escape mode, the working key cache, then the remote
 * query endpoint, caching remote results for the local namespace. registerWorkingKey calls the
 * create endpoint and counts an already-registered reply as success. getKeyLength turns the
 * metadata loader's -1 into an exception.
 */
package com.huawei.us.kms.sdk.service.handler;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.huawei.us.kms.api.exception.KmsException;
import com.huawei.us.kms.api.model.workingkey.request.WorkingKeyIdWithVersion;
import com.huawei.us.kms.api.model.workingkey.request.WorkingKeyRegisterRequest;
import com.huawei.us.kms.api.model.workingkey.response.WorkingKeyQueryDto;
import com.huawei.us.kms.api.response.ResponseObj;
import com.huawei.us.kms.sdk.cache.KmsWorkingKeyCache;
import com.huawei.us.kms.sdk.config.KmsGlobalConfig;
import com.huawei.us.kms.sdk.key.DefaultWorkingKeyUtil;
import com.huawei.us.kms.sdk.scheduler.KmsWorkingKeyMetaInfoLoader;
import com.huawei.us.kms.sdk.service.WorkingKeyInterface;
import com.huawei.us.kms.sdk.util.KmsSdkCommonUtil;
import com.huawei.us.sdk.common.httpclient.RetrofitClientUtil;
import com.huawei.us.sdk.common.utils.ResourceUtil;

import java.io.IOException;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Call;

/**
 * description: WorkingKeyHandler
 */
public class WorkingKeyHandler {
    private static final Logger log = LoggerFactory.getLogger(WorkingKeyHandler.class);

    public static WorkingKeyQueryDto queryWorkKey(WorkingKeyIdWithVersion workKeyIdWithVersion) {
        // A locally held default working key is served offline; a missing requested version
        // throws, with the latest offline version in the message.
        if (KmsSdkCommonUtil.isLocalDefaultWorkingKeyExisted(workKeyIdWithVersion)) {
            return Optional.ofNullable(
                    DefaultWorkingKeyUtil.getDefaultWorkingKeyOffline(workKeyIdWithVersion.getVersion()))
                    .orElseThrow(() -> new KmsException(
                            String.format(
                                    Locale.ENGLISH,
                                    "get default working key failed, request version: %d, latest version: %d",
                                    workKeyIdWithVersion.getVersion(),
                                    DefaultWorkingKeyUtil.getDefaultWorkingKeyOffline(null).getVersion())));
        }

        // Outside escape mode nothing is fetched and null is returned; DekHandler treats null as a
        // cue to generate the derived key remotely.
        if (!KmsGlobalConfig.getInstance().isEscapeMode()) {
            return null;
        }

        // The cache is consulted only for requests with no namespace or the local one.
        if (StringUtils.isEmpty(workKeyIdWithVersion.getNamespace())
                || StringUtils.equals(workKeyIdWithVersion.getNamespace(),
                ResourceUtil.getLocalNamespace())) {
            WorkingKeyQueryDto workingKey = KmsWorkingKeyCache.getIfPresent(
                    KmsWorkingKeyCache.getCacheKey(workKeyIdWithVersion));
            if (Objects.nonNull(workingKey)) {
                return workingKey;
            }
        }

        WorkingKeyInterface workingKeyInterface = WorkingKeyInterfaceSingleton.getInstance();
        try {
            // When the service takes no namespace, a copy with only id, version and alias is sent.
            WorkingKeyIdWithVersion workKeyIdVer = ResourceUtil.needNamespaceParam() ?
                    workKeyIdWithVersion :
                    WorkingKeyIdWithVersion.builder()
                            .id(workKeyIdWithVersion.getId())
                            .version(workKeyIdWithVersion.getVersion())
                            .alias(workKeyIdWithVersion.getAlias())
                            .build();
            Call<WorkingKeyQueryDto> callSync = workingKeyInterface.queryWorkKey(workKeyIdVer);
            WorkingKeyQueryDto workingKeyQueryDto = RetrofitClientUtil.callExecute(callSync);
            log.debug("queryWorkingKey success alias:{}, id: {}", workingKeyQueryDto.getAlias(),
                    workingKeyQueryDto.getId());

            // Results for other namespaces are returned but never cached, matching the lookup
            // condition above.
            if (StringUtils.isEmpty(workKeyIdWithVersion.getNamespace())
                    || StringUtils.equals(workKeyIdWithVersion.getNamespace(),
                    ResourceUtil.getLocalNamespace())) {
                KmsWorkingKeyCache.put(workingKeyQueryDto);
            }

            return workingKeyQueryDto;
        } catch (IOException e) {
            // Transport failures become a KmsException with the IOException as cause.
            throw new KmsException("query working key failed", e);
        }
    }

    public static boolean registerWorkingKey(WorkingKeyRegisterRequest workingKeyRegisterRequest) {
        try {
            WorkingKeyInterface workingKeyInterface = WorkingKeyInterfaceSingleton.getInstance();
            Call<Void> callSync = workingKeyInterface.createWorkingKey(workingKeyRegisterRequest);
            RetrofitClientUtil.callExecute(callSync);
            // Success means the call finished without an IOException; the response body is not
            // used.
            return true;
        } catch (IOException e) {
            // The IOException message is parsed as a JSON ResponseObj; a code of "0004" is logged
            // as already registered and returns true, while any other failure returns false.
            ResponseObj responseObj = marshalResMsg(e.getLocalizedMessage());
            if (Objects.nonNull(responseObj) && "0004".equals(responseObj.getCode())) {
                log.info("this key alias {} is already registered, skip",
                        workingKeyRegisterRequest.getAlias());
                return true;
            }
            log.error("register working key failed", e);
            return false;
        }
    }

    private static ResponseObj marshalResMsg(String unformattedMsg) {
        try {
            ObjectMapper objectMapper = new ObjectMapper();
            return objectMapper.readValue(unformattedMsg, ResponseObj.class);
        } catch (JsonProcessingException e) {
            // A message that is not JSON yields null, which the caller treats as an ordinary
            // failure.
            return null;
        }
    }

    public static int getKeyLength(String keyName) {
        int keyLen = KmsWorkingKeyMetaInfoLoader.getKeyLenByAlias(keyName);
        // Unknown or empty names, for which the loader returns -1, throw instead of returning a
        // negative length.
        if (keyLen < 0) {
            throw new KmsException("cannot get key length by key name: " + keyName);
        }
        return keyLen;
    }
}
