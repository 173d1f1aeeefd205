/*
 * Spring Data repository for upload tasks; its finder lists the tasks of one file type, oldest
 * createTime first.
 */
package com.huawei.mateinfo.agent.repository;

import com.huawei.mateinfo.agent.model.FileUploadTask;

import java.util.List;

import org.springframework.data.repository.CrudRepository;

public interface FileUploadTaskRepository extends CrudRepository<FileUploadTask, Long> {
    List<FileUploadTask> findAllByFileTypeOrderByCreateTime(Integer fileType);
}
