/*
 * Task history reads, including two native pages ordered by end_time, newest first.
 */
package com.huawei.mateinfo.agent.repository;

import com.huawei.mateinfo.agent.model.TaskHistory;

import java.util.List;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;

public interface TaskHistoryRepository extends CrudRepository<TaskHistory, Long> {
    @Override
    List<TaskHistory> findAll();

    /**
     * Returns the ten rows with the latest end_time.
     */
    @Query(value = "select * from t_task_his order by end_time desc limit 10", nativeQuery = true)
    List<TaskHistory> getTaskHistoryList();

    /**
     * limit 10,20 skips the newest ten and returns up to twenty more, so rows 11 to 30.
     */
    @Query(value = "select * from t_task_his order by end_time desc limit 10,20", nativeQuery = true)
    List<TaskHistory> getNotRecentTaskHistoryList();
}
