/*
 * Spring Data lookups for procedures by source, job id and procedure uid, mostly derived from the
 * method names.
 */
package com.huawei.mateinfo.agent.repository;

import com.huawei.mateinfo.agent.model.LocalProcedure;

import java.util.List;
import java.util.Set;

import org.springframework.data.repository.CrudRepository;

public interface LocalProcedureRepository extends CrudRepository<LocalProcedure, Long> {
    List<LocalProcedure> findAllBySource(Integer source);

    List<LocalProcedure> findAllByJobId(Long jobId);

    boolean existsByProcedureUid(String procedureUid);

    LocalProcedure findByJobIdAndProcedureId(Long jobId, Long procedureId);

    /**
     * Matches only rows with the given uid whose jobId is null.
     */
    LocalProcedure findByProcedureUidAndJobIdIsNull(String procedureUid);

    /**
     * Returns procedures of one source whose uid is absent from the given set.
     */
    List<LocalProcedure> findByProcedureUidNotInAndSource(Set<String> uids, Integer source);

    List<LocalProcedure> findByJobIdNotInAndSource(Set<Long> jobIds, Integer source);
}
