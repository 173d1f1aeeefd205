/*
 * Spring Data CRUD repository for AgentSettings rows, keyed by Long id.
 */
package com.huawei.mateinfo.agent.repository;

import com.huawei.mateinfo.agent.model.AgentSettings;

import org.springframework.data.repository.CrudRepository;

public interface AgentSettingsRepository extends CrudRepository<AgentSettings, Long> {
}
