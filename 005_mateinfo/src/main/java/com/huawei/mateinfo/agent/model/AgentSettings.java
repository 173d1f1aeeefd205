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
 * A named setting of the agent kept in its database.
 */
@Getter
@Setter
@Entity
@Table(name = "t_agent_settings")
public class AgentSettings {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /**
     * The column is setting_name. There is no unique constraint, so several rows may share a name.
     */
    private String settingName;

    /**
     * The value is at most 4096 characters.
     */
    @Column(length = 4096)
    private String settingValue;
}
