/*
 * Uploads asset packages to a release center over HTTPS and deletes them again, turning each
 * outcome into a ResultInfo whose description depends on the HTTP code. An upload takes either a
 * scene file and an item file directly, or one zip that is unpacked into /tmp/unzip_temp. For a
 * zip, the inner archives are opened and their version.properties entries read, so that files can
 * be grouped by domainId, name and version into scene/item pairs that are posted one by one. A
 * zip-based delete reads the same properties to build one AssetVersions per domainId and sends one
 * DELETE for each. The unpacked files are removed in finally blocks, and a 500 on upload refreshes
 * the token and schedules an asynchronous retry.
 */
package com.huawei.gtscloud.alarmsdk.sender;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.huawei.gtscloud.alarmsdk.entity.AlarmConfig;
import com.huawei.gtscloud.alarmsdk.entity.AssetVersions;
import com.huawei.gtscloud.alarmsdk.entity.ResultInfo;
import com.huawei.gtscloud.alarmsdk.task.AgainReleaseAssetPackageTask;
import com.huawei.gtscloud.alarmsdk.util.AlarmUtils;
import com.huawei.gtscloud.alarmsdk.util.AlmSdkException;
import com.huawei.gtscloud.alarmsdk.util.BusinessTools;
import com.huawei.gtscloud.alarmsdk.util.HttpResponseDAO;
import com.huawei.gtscloud.alarmsdk.util.SendAlarmThreadPoolManager;
import com.huawei.us.common.file.UsFileUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.lang3.StringUtils;
import org.apache.hc.client5.http.entity.mime.ContentBody;
import org.apache.hc.client5.http.entity.mime.FileBody;
import org.apache.hc.client5.http.entity.mime.StringBody;
import org.apache.hc.core5.http.ContentType;
import org.apache.hc.core5.http.HttpStatus;
import org.apache.hc.core5.http.io.entity.StringEntity;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Instances come only from this package, through the package-private constructor, which passes
 * both configs to SenderBase.
 */
public class AssetPackageReleaseImpl extends SenderBase implements AssetPackageRelease {
    private static final Logger logger = LoggerFactory.getLogger(AssetPackageReleaseImpl.class);

    /**
     * Map key for an inner archive whose file name contains this text.
     */
    private static final String FILE_TYPE_ITEMS = "Items";

    /**
     * Map key for every inner archive whose name does not contain the Items text.
     */
    private static final String FILE_TYPE_SCENES = "Scenes";

    /**
     * Size of each read while extracting, and also the step used in the total-size check.
     */
    private static final int BUFFER_SIZE = 512;

    /**
     * 100 × 1024 × 1024 bytes, a cap on the bytes written across all entries of one archive, not
     * on each entry.
     */
    private static final int MAX_TOTAL_SIZE = 104857600;

    /**
     * Counts only non-directory entries, so the 1025th file entry throws an IllegalStateException.
     */
    private static final int MAX_ENTRY_COUNT = 1024;

    AssetPackageReleaseImpl(SenderConfig senderConfig, AlarmConfig alarmConfig) throws AlmSdkException {
        super(senderConfig, alarmConfig);
    }

    @Override
    public ResultInfo uploadAssetPackage(String sceneFile, String itemFile, String projectId) {
        // The operation label is put into the success and failure descriptions that
        // createResultInfo builds.
        String operationString = "上传";
        // Rejects the call, before any token or post, when either file fails the check.
        if (!BusinessTools.isValidFile(sceneFile) || !BusinessTools.isValidFile(itemFile)) {
            logger.error("asset package:{},{} , is not exist or readable! please check...", sceneFile, itemFile);
            return createResultInfo(HttpStatus.SC_BAD_REQUEST, null, operationString);
        }

        Map<String, String> headers = new HashMap<>();
        // Without a token the call returns 500 and sends nothing.
        if (!getHeaders(headers)) {
            return createResultInfo(HttpStatus.SC_INTERNAL_SERVER_ERROR, null, operationString);
        }

        String url = "https://" + alarmUrl.getReleaseCenter() + alarmUrl.getAssetPackageUrl();
        FileBody sceneFileBody = new FileBody(new File(sceneFile));
        FileBody itemFileBody = new FileBody(new File(itemFile));
        // The project id goes as a plain text part beside the two file parts.
        StringBody projectIdBody = new StringBody(projectId, ContentType.MULTIPART_FORM_DATA);

        try {
            logger.warn("release url is:{}", url);
            HttpResponseDAO httpResponseDAO = HTTP_CLIENT_TOOL_V2.post(url, headers, sceneFileBody, itemFileBody, projectIdBody);
            // checkHttpCode returns the server's code and may schedule a background retry on 500,
            // so a 500 here can still be followed by a successful upload.
            return checkHttpCode(sceneFileBody, itemFileBody, projectIdBody, headers, url, httpResponseDAO, operationString);
        } catch (IOException e) {
            logger.error("Release assetPackage:{},{} failed, exception:{}.", sceneFile, itemFile, e.getMessage());
            // Only an IOException from the post is mapped to 500 here.
            return createResultInfo(HttpStatus.SC_INTERNAL_SERVER_ERROR, null, operationString);
        }
    }

    /**
     * Zip upload: unpack, group the inner archives by version, then post each group.
     */
    @Override
    public ResultInfo uploadAssetPackage(String zipFileName, String projectId) {
        String operationString = "上传";
        if (!BusinessTools.isValidFile(zipFileName)) {
            logger.error("asset package zip:{} , is not exist or readable! please check...", zipFileName);
            return createResultInfo(HttpStatus.SC_BAD_REQUEST, null, operationString);
        }

        // filePaths is filled as entries are extracted, so the finally block can remove whatever
        // was written even when unzipping stops partway.
        List<String> filePaths = new ArrayList<>();
        try {
            // An IllegalStateException from the size or entry limits is not an IOException, so it
            // leaves this method, after the finally block has deleted the extracted files.
            boolean unzipFlag = unzipFile(zipFileName, filePaths);
            if (!unzipFlag || filePaths.isEmpty()) {
                logger.error("file unzipped faile!");
                return createResultInfo(HttpStatus.SC_BAD_REQUEST, null, operationString);
            }

            List<Map<String, FileBody>> files = new ArrayList<>();
            // When dealAssetPackage returns false it has added nothing to files, so releaseData
            // gets an empty list and answers 400.
            dealAssetPackage(filePaths, files);
            logger.info("file unzipped success!{}", files);
            return releaseData(files, projectId, operationString);
        } catch (IOException e) {
            logger.error("read file:filePath error!");
            return createResultInfo(HttpStatus.SC_INTERNAL_SERVER_ERROR, null, operationString);
        } finally {
            deleteTemporaryFile(filePaths);
        }
    }

    /**
     * Zip-based delete: the zip is unpacked only to read the version properties of its inner
     * archives, and no files are sent.
     */
    @Override
    public ResultInfo deleteAssetPackage(String zipFileName, String projectId) {
        String operationString = "删除";
        if (!BusinessTools.isValidFile(zipFileName)) {
            logger.error("old asset package zip:{} , is not exist or readable! please check...", zipFileName);
            return createResultInfo(HttpStatus.SC_BAD_REQUEST, null, operationString);
        }

        Map<String, String> headers = new HashMap<>();
        if (!getHeaders(headers)) {
            return createResultInfo(HttpStatus.SC_INTERNAL_SERVER_ERROR, null, operationString);
        }

        // This endpoint is the same one the single-AssetVersions overload below uses.
        String url = "https://" + alarmUrl.getReleaseCenter() + alarmUrl.getDeleteAssetPackageUrl();
        List<String> filePaths = new ArrayList<>();
        try {
            logger.warn("delete assetPackage url is:{}", url);
            List<AssetVersions> params = new ArrayList<>();
            boolean unzipFlag = unzipFile(zipFileName, filePaths);
            // The short-circuit keeps generateParam from running unless extraction succeeded and
            // produced at least one path.
            boolean flag = unzipFlag && !filePaths.isEmpty() && generateParam(filePaths, params);
            if (flag) {
                // Sends one DELETE per domainId and returns the first non-200 code it gets, so
                // deletions already sent for earlier domains stay in effect.
                for (AssetVersions param : params) {
                    param.setProjectId(projectId);
                    HttpResponseDAO httpResponseDAO = HTTP_CLIENT_TOOL_V2.delete(url, headers,
                            new StringEntity(AlarmUtils.getAssetVersionsString(param),
                                    ContentType.APPLICATION_JSON));
                    logger.info("response code : {}, response message:{}", httpResponseDAO.getHttpCode(), httpResponseDAO.getResponseBody());
                    if (httpResponseDAO.getHttpCode() != HttpStatus.SC_OK) {
                        return createResultInfo(httpResponseDAO.getHttpCode(), null, operationString);
                    }
                }
                return createResultInfo(HttpStatus.SC_OK, null, operationString);
            }
        } catch (IOException e) {
            // Errors thrown while building the body or sending the request fall through to the 500
            // result below.
            logger.error("delete assetPackage failed, exception:{}, skip try to again delete assetPackage.");
        } finally {
            deleteTemporaryFile(filePaths);
        }
        // Also reached when extraction or generateParam failed, so those cases return 500 rather
        // than 400.
        logger.error("delete assetPackage failed!");
        return createResultInfo(HttpStatus.SC_INTERNAL_SERVER_ERROR, null, operationString);
    }

    @Override
    public ResultInfo deleteAssetPackage(AssetVersions assetVersions) {
        String operationString = "删除";
        if (null != assetVersions) {
            Map<String, String> headers = new HashMap<>();
            boolean getHeadersFlag = getHeaders(headers);
            if (!getHeadersFlag) {
                return createResultInfo(HttpStatus.SC_INTERNAL_SERVER_ERROR, null, operationString);
            }
            String url = "https://" + alarmUrl.getReleaseCenter() + alarmUrl.getDeleteAssetPackageUrl();
            try {
                logger.warn("delete assetPackage url is:{}", url);
                HttpResponseDAO httpResponseDAO = HTTP_CLIENT_TOOL_V2.delete(url, headers,
                        new StringEntity(AlarmUtils.getAssetVersionsString(assetVersions),
                                ContentType.APPLICATION_JSON));
                logger.info("response code : {}, response message:{}", httpResponseDAO.getHttpCode(), httpResponseDAO.getResponseBody());
                return createResultInfo(httpResponseDAO.getHttpCode(), null, operationString);
            } catch (IOException e) {
                logger.error("delete assetPackage failed!");
                return createResultInfo(HttpStatus.SC_INTERNAL_SERVER_ERROR, null, operationString);
            }
        }
        logger.error("delete assetPackage param is null!");
        return createResultInfo(HttpStatus.SC_BAD_REQUEST, null, operationString);
    }

    /**
     * Extracts every entry of the zip into the fixed directory /tmp/unzip_temp and records each
     * path in filePaths. It returns false when the directory cannot be created or an IOException
     * occurs, which includes an entry path rejected by getFilePaths. It throws
     * IllegalStateException when the size or count limit is exceeded.
     */
    private boolean unzipFile(String zipFileName, List<String> filePaths) {
        FileInputStream fileInputStream = null;
        BufferedInputStream bufferedInputStream = null;

        ZipInputStream zipInputStream = null;
        File unzipTemp = new File("/tmp/unzip_temp");
        BufferedOutputStream destination = null;
        FileOutputStream fileOutputStream = null;

        String filePath;
        int entries = 0;
        int total = 0;
        boolean isMkdirs = true;
        // An existing directory is reused, so files from earlier calls stay beside the new ones,
        // and equal entry names overwrite them.
        if (!unzipTemp.exists()) {
            isMkdirs = unzipTemp.mkdirs();
        }

        if (isMkdirs) {
            try {
                fileInputStream = new FileInputStream(zipFileName);
                bufferedInputStream = new BufferedInputStream(fileInputStream);
                zipInputStream = new ZipInputStream(bufferedInputStream);

                ZipEntry entry;
                int count;
                byte data[] = new byte[BUFFER_SIZE];
                while ((entry = zipInputStream.getNextEntry()) != null) {
                    // The path is recorded and checked before the directory test, so directory
                    // entries are validated and listed too, although nothing is written for them.
                    filePath = getFilePaths(entry, unzipTemp, filePaths);
                    if (entry.isDirectory()) {
                        continue;
                    }

                    fileOutputStream = UsFileUtils.getFileOutputStream(filePath);
                    destination = new BufferedOutputStream(fileOutputStream, BUFFER_SIZE);
                    // Guard against zip bombs: cap the total unpacked size and the number of entries
                    while (total + BUFFER_SIZE <= MAX_TOTAL_SIZE
                            && (count = zipInputStream.read(data, 0, BUFFER_SIZE)) != -1) {
                        destination.write(data, 0, count);
                        total += count;
                    }
                    // Incremented after the entry has been written, so the file that breaks the
                    // limit is already on disk when the exception is thrown, and the caller's
                    // finally block removes it.
                    entries++;
                    if (entries > MAX_ENTRY_COUNT) {
                        throw new IllegalStateException("Too many files to unzip.");
                    }

                    if (total + BUFFER_SIZE > MAX_TOTAL_SIZE) {
                        throw new IllegalStateException("File being unzipped is too big.");
                    }

                    // Closes this entry's output and advances past the entry. The variables are
                    // reused for the next entry, and the finally block closes only the last set.
                    closeDataStream(destination, fileOutputStream, zipInputStream);
                }
            } catch (IOException e) {
                logger.error("exception:{}, File decompression failed.");
                return false;
            } finally {
                closeStream(destination, fileOutputStream, zipInputStream, bufferedInputStream, fileInputStream);
            }
        } else {
            logger.error("temporary file directory: mkdir failed");
            return false;
        }
        return true;
    }

    /**
     * Resolves an entry name against the temp directory and rejects names containing ../ or ..\ as
     * well as any whose canonical path leaves the directory. The separator added to the base stops
     * a sibling such as /tmp/unzip_temp2/x from passing the prefix test. An accepted path is
     * appended to filePaths before it is returned.
     */
    private String getFilePaths(ZipEntry entry, File unzipTemp, List<String> filePaths) throws IOException {
        String filePath;
        String entryName = entry.getName();

        File target = new File(unzipTemp, entryName);
        String basePath = unzipTemp.getCanonicalPath() + File.separator;
        if (entryName.contains("../") || entryName.contains("..\\")
                || !target.getCanonicalPath().startsWith(basePath)) {
            throw new IOException("unsecurity zipfile!");
        }
        // Returns the path as built from the temp directory and the entry name, not the canonical
        // form.
        filePath = target.getPath();
        filePaths.add(filePath);
        return filePath;
    }

    /**
     * Flushes and closes the buffered writer and its file stream, then closes the current zip
     * entry without closing the archive stream.
     */
    private void closeDataStream(BufferedOutputStream destination, FileOutputStream fileOutputStream,
            ZipInputStream zipInputStream) throws IOException {
        if (destination != null) {
            destination.flush();
            destination.close();
            fileOutputStream.close();
        }
        if (zipInputStream != null) {
            zipInputStream.closeEntry();
        }
    }

    /**
     * Opens each extracted path as a zip in its own right and lets getPropertiesFileData collect
     * one AssetVersions per domainId from the version.properties entries. The first path that
     * fails the file check makes the whole call return false. An IOException is logged and returns
     * false.
     */
    private boolean generateParam(List<String> filePaths, List<AssetVersions> assetVersionsList) {
        Map<String, Map<String, String>> paramMap = new HashMap<>();
        ZipInputStream zipInputStream = null;
        FileInputStream inputStream = null;
        try {
            if (null == filePaths || filePaths.isEmpty()) {
                logger.info("generate param failed!");
                return false;
            }

            for (String filePath : filePaths) {
                if (!BusinessTools.isValidFile(filePath)) {
                    logger.error("file is not exist or readable!");
                    return false;
                }
                inputStream = UsFileUtils.getFileInputStream(filePath);
                zipInputStream = new ZipInputStream(new BufferedInputStream(inputStream));
                if (zipInputStream != null) {
                    ZipEntry entry;
                    while ((entry = zipInputStream.getNextEntry()) != null) {
                        String fileName = entry.getName();
                        getPropertiesFileData(fileName, zipInputStream, assetVersionsList, paramMap);
                    }
                    // Each inner stream is closed here, and the finally block closes the last one
                    // again.
                    zipInputStream.close();
                }
            }
        } catch (IOException e) {
            logger.error("temporary file processing failed!");
            return false;
        } finally {
            closeStream(zipInputStream, inputStream);
        }
        logger.info("generate param success, param:{}", assetVersionsList);
        return true;
    }

    /**
     * Matching uses startsWith, so an entry named version.properties.bak is read as well. The
     * bundle is loaded straight from the zip stream, positioned at the current entry.
     */
    private void getPropertiesFileData(String fileName, ZipInputStream zipInputStream,
            List<AssetVersions> assetVersionsList, Map<String, Map<String, String>> paramMap) throws IOException {
        if (fileName.startsWith("version.properties")) {
            ResourceBundle resource = new PropertyResourceBundle(zipInputStream);
            // A missing key throws IllegalStateException, which generateParam does not catch, so
            // it propagates out of deleteAssetPackage.
            if (!resource.containsKey("name_zh") || !resource.containsKey("version")
                    || !resource.containsKey("domainId")) {
                throw new IllegalStateException("asset package is abnormal!");
            }
            Map<String, String> paramData = new HashMap<>();
            String domainId = resource.getString("domainId");
            String name = resource.getString("name_en");
            String version = resource.getString("version");
            paramData.put("domainId", domainId);
            paramData.put("name", name);
            paramData.put("version", version);
            // The same domainId seen again must have the same name and version, or the package is
            // rejected. For example, domain D with version 1.0 in one archive and 1.1 in another
            // throws. Identical repeats are skipped, so each AssetVersions holds a single version.
            if (paramMap.containsKey(domainId)) {
                if (!paramMap.get(domainId).equals(paramData)) {
                    throw new IllegalStateException("asset package is abnormal!");
                }
            } else {
                paramMap.put(domainId, paramData);
                AssetVersions assetVersions = new AssetVersions();
                assetVersions.setDomainId(domainId);
                assetVersions.setName(name);
                assetVersions.getVersions().add(version);
                assetVersionsList.add(assetVersions);
            }
        }
    }

    /**
     * Deletes only the paths that pass the file check. A failed deletion is logged and the rest
     * are still tried.
     */
    private void deleteTemporaryFile(List<String> filePaths) {
        if (filePaths == null || filePaths.isEmpty()) {
            return;
        }
        for (String filePath : filePaths) {
            if (BusinessTools.isValidFile(filePath)) {
                if (!UsFileUtils.getFile(filePath).delete()) {
                    logger.error("temporary file deletion failed!");
                }
            }
        }
    }

    /**
     * Fills the caller's map with the Accept and token headers. On a null or empty token it
     * returns false and leaves the map untouched.
     */
    private boolean getHeaders(Map<String, String> headers) {
        String token = getToken();
        if (StringUtils.isEmpty(token)) {
            logger.error("Get token failed! please check...");
            return false;
        }

        headers.put("Accept", "application/json");
        headers.put("X-Auth-Token", token);
        return true;
    }

    /**
     * Groups the extracted archives into upload units keyed by domainId + name + version, each
     * unit holding an Items and/or a Scenes FileBody. For example, ItemsA.zip and SceneA.zip with
     * equal properties end up as one unit with both keys. The results reach files only after every
     * path has been read.
     */
    private boolean dealAssetPackage(List<String> filePaths, List<Map<String, FileBody>> files) {
        Map<String, Map<String, FileBody>> dataMap = new HashMap<>();
        ZipInputStream zipInputStream = null;
        FileInputStream inputStream = null;
        try {
            if (null == filePaths || filePaths.isEmpty()) {
                logger.info("process asset packages failed!");
                return false;
            }

            String key;
            for (String filePath : filePaths) {
                if (!BusinessTools.isValidFile(filePath)) {
                    logger.error("file is not exist or readable!");
                    return false;
                }
                File file = UsFileUtils.getFile(filePath);
                key = "";
                // Classification is by file name alone: any name containing Items counts as items,
                // and everything else counts as a scene.
                if (file.getName().contains(FILE_TYPE_ITEMS)) {
                    key = FILE_TYPE_ITEMS;
                } else {
                    key = FILE_TYPE_SCENES;
                }
                inputStream = new FileInputStream(file);
                zipInputStream = new ZipInputStream(new BufferedInputStream(inputStream));
                if (zipInputStream != null) {
                    ZipEntry entry;
                    while ((entry = zipInputStream.getNextEntry()) != null) {
                        String fileName = entry.getName();
                        getPropertiesFileData(fileName, zipInputStream, dataMap, key, file);
                    }
                    zipInputStream.close();
                }
            }
            // The units come out in HashMap order, so the posting order in releaseData is not
            // fixed.
            files.addAll(dataMap.values());
        } catch (IOException e) {
            logger.error("temporary file processing failed!");
            return false;
        } finally {
            closeStream(zipInputStream, inputStream);
        }
        logger.info("process asset packages success{}");
        return true;
    }

    /**
     * Uses the same properties check as the other overload. A second file with the same id and the
     * same kind replaces the earlier FileBody in that unit.
     */
    private void getPropertiesFileData(String fileName, ZipInputStream zipInputStream,
            Map<String, Map<String, FileBody>> dataMap, String key, File file)
            throws IOException {
        if (fileName.startsWith("version.properties")) {
            ResourceBundle resource = new PropertyResourceBundle(zipInputStream);
            if (!resource.containsKey("name_zh") || !resource.containsKey("version")
                    || !resource.containsKey("domainId")) {
                throw new IllegalStateException("asset package is abnormal!");
            }
            String domainId = resource.getString("domainId");
            String name = resource.getString("name_en");
            String version = resource.getString("version");

            String id = domainId + name + version;
            if (dataMap.containsKey(id)) {
                dataMap.get(id).put(key, new FileBody(file));
            } else {
                Map<String, FileBody> fileMap = new HashMap<>();
                fileMap.put(key, new FileBody(file));
                dataMap.put(id, fileMap);
            }
        }
    }

    /**
     * Skips null arguments and logs close failures, so one failing stream does not stop the others
     * from being closed.
     */
    private void closeStream(Closeable... closeables) {
        if (closeables != null) {
            for (Closeable closeable : closeables) {
                try {
                    if (closeable != null) {
                        closeable.close();
                    }
                } catch (IOException e) {
                    logger.error("close stream file!");
                }
            }
        }
    }

    /**
     * Fetches the headers once and posts each unit separately with the shared project id part. A
     * unit without a scene file is skipped and adds a 400 description, while a missing item file
     * is allowed. Descriptions of failed units are joined with commas, and any failure or an empty
     * list gives an overall 400.
     */
    private ResultInfo releaseData(List<Map<String, FileBody>> files, String projectId,
            String operationString) throws IOException {
        boolean returnFlag = true;
        ResultInfo resultInfo;
        FileBody sceneFile;
        FileBody itemFile;
        StringBuffer buffer;
        Map<String, String> headers = new HashMap<>();
        boolean getHeadersFlag = getHeaders(headers);
        if (!getHeadersFlag) {
            return createResultInfo(HttpStatus.SC_INTERNAL_SERVER_ERROR, null, operationString);
        }
        String url = "https://" + alarmUrl.getReleaseCenter() + alarmUrl.getAssetPackageUrl();
        logger.warn("release url is:{}", url);
        String returnMessage = "";
        if (null != files && !files.isEmpty()) {
            StringBody projectIdBody = new StringBody(projectId, ContentType.MULTIPART_FORM_DATA);
            buffer = new StringBuffer();
            HttpResponseDAO httpResponseDAO;
            for (Map<String, FileBody> fileMap : files) {
                sceneFile = fileMap.get(FILE_TYPE_SCENES);
                itemFile = fileMap.get(FILE_TYPE_ITEMS);
                if (sceneFile == null) {
                    logger.error("asset package has no scene file!");
                    returnFlag = false;
                    // createResultInfo with code 400 and no message gives the generic failure text
                    // for this operation.
                    buffer.append(createResultInfo(HttpStatus.SC_BAD_REQUEST, null, operationString).getDesc());
                    buffer.append(",");
                    continue;
                }
                httpResponseDAO = HTTP_CLIENT_TOOL_V2.post(url, headers, sceneFile, itemFile, projectIdBody);
                resultInfo = checkHttpCode(sceneFile, itemFile, projectIdBody, headers, url, httpResponseDAO,
                        operationString);
                // Only exactly 200 counts as success here, even though checkHttpCode logs any code
                // below 400 as success.
                if (resultInfo.getCode() == HttpStatus.SC_OK) {
                    continue;
                }
                returnFlag = false;
                buffer.append(resultInfo.getDesc());
                buffer.append(",");
            }
            // Removes the trailing comma, so two failures with descriptions A and B give A,B.
            returnMessage = buffer.length() > 0 ? buffer.substring(0, buffer.length() - 1) : "";
        } else {
            returnFlag = false;
        }

        if (returnFlag) {
            return createResultInfo(HttpStatus.SC_OK, null, operationString);
        }
        // With an empty list the message is empty, so createResultInfo falls back to the generic
        // failure text.
        return createResultInfo(HttpStatus.SC_BAD_REQUEST, returnMessage,
                operationString);
    }

    /**
     * Hands the same parts, URL, retry settings and headers to a pooled task and returns at once,
     * so the caller's result does not reflect the retry.
     */
    private void retryReleaseAssetPackage(ContentBody sceneFile, ContentBody itemFile, ContentBody projectId,
            String url, Map<String, String> headers) {
        SendAlarmThreadPoolManager.submitTask(new AgainReleaseAssetPackageTask(sceneFile, itemFile, projectId, url,
                retryInfo, headers, HTTP_CLIENT_TOOL_V2));
    }

    /**
     * Reads errorDesc from the response body when the body parses as a JSON object, logs by code,
     * and on 500 refreshes the token and schedules a retry. The returned ResultInfo always carries
     * the original code.
     */
    private ResultInfo checkHttpCode(ContentBody sceneFile, ContentBody itemFile, ContentBody projectId,
            Map<String, String> headers, String url,
            HttpResponseDAO httpResponseDAO, String operationString) {
        String sceneFileName = sceneFile.getFilename();
        String itemFileName = itemFile == null ? null : itemFile.getFilename();
        int httpCode = httpResponseDAO.getHttpCode();

        Gson gson = new Gson();
        Map<String, Object> responseMap = null;
        try {
            responseMap = gson.fromJson(httpResponseDAO.getResponseBody(),
                    new TypeToken<Map<String, Object>>() {
                    }.getType());
        } catch (JsonSyntaxException e) {
            logger.error("response body is not a json object!");
        }
        // A body that is not JSON, or that is null, leaves the map null, so no server message is
        // passed on.
        String httpMessage = responseMap == null ? null : String.valueOf(responseMap.get("errorDesc"));

        // Codes such as 401 or 502 match none of these branches and are only returned, without
        // logging or retry.
        if (httpCode < HttpStatus.SC_BAD_REQUEST) {
            logger.info("Release assetPackage:{}, {} success, httpcode:{}.", sceneFileName, itemFileName,
                    httpCode);
        } else if (httpCode == HttpStatus.SC_BAD_REQUEST || httpCode == HttpStatus.SC_NOT_FOUND
                || httpCode == HttpStatus.SC_FORBIDDEN) {
            logger.error("Release assetPackage:{}, {} failed, httpcode:{}, response message:{}.",
                    sceneFileName, itemFileName, httpCode, httpResponseDAO.getResponseBody());
        } else if (httpCode == HttpStatus.SC_INTERNAL_SERVER_ERROR) {
            // Server error: refresh the token and retry the release asynchronously
            logger.warn("Release assetPackage:{}, {} failed, httpcode:{}, response message:{}. "
                            + "try to refresh token and release assetPackage...", sceneFileName, itemFileName,
                    httpCode, httpResponseDAO.getResponseBody());
            String newToken = refreshAndGetToken();
            if (StringUtils.isEmpty(newToken)) {
                logger.error("Refresh and get token failed! ");
            }
            // The refreshed token is put into the caller's map, so in releaseData the later posts
            // of the same loop also send it.
            headers.put("X-Auth-Token", newToken);
            retryReleaseAssetPackage(sceneFile, itemFile, projectId, url, headers);
            logger.warn("Release assetPackage:{},{} failed, httpcode:{}, response message:{}. "
                            + "try to refresh token and again release assetPackage...", sceneFileName,
                    itemFileName, httpCode, httpResponseDAO.getResponseBody());
        }
        return createResultInfo(httpCode, httpMessage, operationString);
    }

    /**
     * Descriptions are set only for codes below 400, for 500, and for 400, 403 and 404. Any other
     * code, such as 401 or 502, leaves desc unset. For 400, 403 and 404 a non-blank server message
     * wins over the generic failure text.
     */
    private ResultInfo createResultInfo(int code, String httpMessage, String operationString) {
        ResultInfo resultInfo = new ResultInfo();
        resultInfo.setCode(code);
        if (code < HttpStatus.SC_BAD_REQUEST) {
            resultInfo.setDesc("资产包" + operationString + "成功！");
        } else if (code == HttpStatus.SC_INTERNAL_SERVER_ERROR) {
            resultInfo.setDesc("程序内部异常，请一分钟后重试！");
        } else if (code == HttpStatus.SC_BAD_REQUEST || code == HttpStatus.SC_NOT_FOUND
                || code == HttpStatus.SC_FORBIDDEN) {
            if (StringUtils.isNotBlank(httpMessage)) {
                resultInfo.setDesc(httpMessage);
            } else {
                resultInfo.setDesc("资产包" + operationString + "失败！");
            }
        }
        return resultInfo;
    }
}
