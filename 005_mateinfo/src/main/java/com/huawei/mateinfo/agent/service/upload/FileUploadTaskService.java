/*
 * Singleton wrapper around the FileUploadTaskRepository bean that queues file uploads for
 * FileUploadManager. Creating a task stamps the current time and the configured tenant id. These
 * values later decide the upload order and whether the task is still run. Reading returns the
 * tasks of one file type ordered by creation time.
 */
package com.huawei.mateinfo.agent.service.upload;

import com.huawei.mateinfo.agent.config.RPAConfiguration;
import com.huawei.mateinfo.agent.model.FileUploadTask;
import com.huawei.mateinfo.agent.repository.FileUploadTaskRepository;
import com.huawei.mateinfo.agent.spi.ClientBeanFactory;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileUploadTaskService {
    private static final Logger LOGGER = LoggerFactory.getLogger(FileUploadTaskService.class);
    private static final FileUploadTaskService INSTANCE = new FileUploadTaskService();
    private FileUploadTaskRepository fileUploadTaskRepository = ClientBeanFactory.getBean(FileUploadTaskRepository.class);

    private FileUploadTaskService() {
    }

    public static FileUploadTaskService getInstance(){
        return INSTANCE;
    }

    /**
     * fileType is the numeric value from UploadFileType.getType.
     */
    public FileUploadTask saveRecordUploadTask(String filePath, String taskId, int fileType) {
        FileUploadTask fileUploadTask = new FileUploadTask();
        fileUploadTask.setCreateTime(System.currentTimeMillis());
        fileUploadTask.setFilePath(filePath);
        fileUploadTask.setTaskId(taskId);
        fileUploadTask.setFileType(fileType);
        fileUploadTask.setTenantId(RPAConfiguration.getString("tenantId"));
        return fileUploadTaskRepository.save(fileUploadTask);
    }

    public  List<FileUploadTask> getUploadTaskList(int fileType){
        return fileUploadTaskRepository.findAllByFileTypeOrderByCreateTime(fileType);
    }

    public void deleteUploadTask(FileUploadTask fileUploadTask){
        fileUploadTaskRepository.delete(fileUploadTask);
    }

    /**
     * Saves an existing task again; FileUploadManager uses this to store the raised retry count.
     */
    public void saveRecordUploadTask(FileUploadTask fileUploadTask) {
        fileUploadTaskRepository.save(fileUploadTask);
    }
}
