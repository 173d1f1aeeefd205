/*
 * Paged, case-insensitive search over event logs plus a native delete that trims the oldest entry.
 */
package com.huawei.mateinfo.agent.repository;

import com.huawei.mateinfo.agent.model.EventLog;

import javax.transaction.Transactional;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.PagingAndSortingRepository;

public interface EventLogRepository extends PagingAndSortingRepository<EventLog, Long> {
    /**
     * A log matches when either its title or its details contains the argument, ignoring case;
     * results come newest first.
     */
    Page<EventLog> queryByTitleContainsIgnoreCaseOrDetailsContainsIgnoreCaseOrderByCreateTimeDesc(String title,
        String details, Pageable pageable);

    long countByTitleContainsIgnoreCaseOrDetailsContainsIgnoreCase(String title, String details);

    @Modifying
    @Transactional
    @Query(value = "delete from t_event_log where id = (select top 1 id from t_event_log order by create_time)",
        nativeQuery = true)
    void deleteEarliestLog();
}
