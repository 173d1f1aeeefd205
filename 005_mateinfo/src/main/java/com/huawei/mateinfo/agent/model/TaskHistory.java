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
 * One run of a procedure as the script log shows it. The procedure's fields are copied in, so the
 * row stays readable after the procedure is gone and can be made for a procedure never saved.
 */
@Getter
@Setter
@Entity
@Table(name = "t_task_his")
public class TaskHistory {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private Long procedureId;

    private String procedureName;

    private String procedureVersion;

    private Long startTime;

    private Long endTime;

    private Integer status;

    @Column(length = 1024)
    private String errorMsg;

    @Column(length = 4096)
    private String logPath;

    /**
     * Copies the procedure's id, name and version.
     *
     * @param localProcedure the procedure that ran, saved or not
     */
    public void setLocalProcedure(LocalProcedure localProcedure) {
        this.procedureId = localProcedure.getId();
        this.procedureName = localProcedure.getProcedureName();
        this.procedureVersion = localProcedure.getVersion();
    }
}
