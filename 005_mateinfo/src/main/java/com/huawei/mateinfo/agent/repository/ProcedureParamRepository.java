/*
 * Spring Data repository that finds or bulk-removes procedure parameters by procedure, schedule
 * and task type.
 */
package com.huawei.mateinfo.agent.repository;

import com.huawei.mateinfo.agent.model.ProcedureParam;

import java.util.List;

import org.springframework.data.repository.CrudRepository;

public interface ProcedureParamRepository extends CrudRepository<ProcedureParam, Long> {
    /**
     * Derived deletes load each matching row and then remove it through the entity manager.
     */
    void deleteAllByProcedureId(Long procedureId);

    void deleteAllByScheduledId(Long scheduledId);

    void deleteAllByProcedureIdAndTaskType(Long procedureId, Integer taskType);

    List<ProcedureParam> findAllByProcedureIdAndTaskType(Long procedureId, Integer taskType);
}
