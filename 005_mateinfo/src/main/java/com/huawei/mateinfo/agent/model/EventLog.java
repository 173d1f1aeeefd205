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
 * An entry of the agent's event log (type from EventType, epoch milliseconds).
 */
@Getter
@Setter
@Entity
@Table(name = "t_event_log")
public class EventLog {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private Integer type;

    @Column(length = 1024)
    private String title;

    /**
     * Details are at most 65535 characters; H2 refuses longer text on insert.
     */
    @Column(length = 65535)
    private String details;

    /**
     * Epoch milliseconds, the format TimeCell displays.
     */
    private Long createTime;
}
