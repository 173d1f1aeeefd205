package com.huawei.gtscloud.alarmsdk.sender;

import com.huawei.gtscloud.alarmsdk.entity.AssetVersions;
import com.huawei.gtscloud.alarmsdk.entity.ResultInfo;

/**
 * Asset package release.
 */
public interface AssetPackageRelease {

    /**
     * Upload asset package.
     *
     * @param templateName 模板名称
     * @param version      压缩文件版本号
     * @param path         上传文件路径
     * @return result resultInfo
     */
    ResultInfo uploadAssetPackage(String templateName, String version, String path);

    /**
     * Upload asset package.
     *
     * @param assetId 资产物模型ID
     * @param path    上传文件路径
     * @return result resultInfo
     */
    ResultInfo uploadAssetPackage(String assetId, String path);

    /**
     * Delete asset package.
     *
     * @param assetId 资产物模型ID
     * @param version 压缩文件版本号
     * @return result resultInfo
     */
    ResultInfo deleteAssetPackage(String assetId, String version);

    /**
     * Delete asset package.
     *
     * @param assetVersions 资产+包版本号
     * @return result resultInfo
     */
    ResultInfo deleteAssetPackage(AssetVersions assetVersions);

}
