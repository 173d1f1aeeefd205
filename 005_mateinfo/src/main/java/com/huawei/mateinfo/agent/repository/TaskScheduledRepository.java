package com.huawei.mateinfo.agent.repository;

import com.huawei.mateinfo.agent.model.TaskScheduled;

import java.util.List;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;

/**
 * TaskScheduled entity dao
 */
public interface TaskScheduledRepository extends CrudRepository<TaskScheduled, Long> {
    /**
     * find scheduled entity
     *
     * @return taskScheduleds
     */
    @Override
    List<TaskScheduled> findAll();

    /**
     * find by procedure id
     *
     * @param procedureId procedure
     * @return TaskScheduled
     */
    TaskScheduled findByProcedureId(Long procedureId);

    /**
     * count procedure by source
     *
     * @param source procedure source
     * @return Integer
     */
    @Query(value = "select count(1) from t_procedure tp join t_task_scheduled tts on"
        + " tp.id = tts.procedure_id and tp.source = ?1", nativeQuery = true)
    Integer getCountBySource(Integer source);
}
