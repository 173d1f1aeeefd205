package com.huawei.mateinfo.agent.model;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

/**
 * A file waiting to be uploaded for a task (type from UploadFileType), with its failed attempts.
 */
@Getter
@Setter
@Entity
@Table(name = "t_file_upload_task")
public class FileUploadTask {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private String taskId;

    @Column(length = 4096)
    private String filePath;

    /**
     * A code from UploadFileType.
     */
    private Integer fileType;

    private String tenantId;

    /**
     * Being a primitive, the count starts at 0 and is never null.
     */
    private int retryTime;

    private Long createTime;
}
