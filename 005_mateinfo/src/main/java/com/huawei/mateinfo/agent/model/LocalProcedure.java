package com.huawei.mateinfo.agent.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

import lombok.Getter;
import lombok.Setter;

/**
 * A procedure known to the agent: a local package, a package downloaded from the management
 * center (no job), or a job's copy of one (job id set). The center's procedure list is read into
 * this class too; its ids are the center's, so the local id is never taken from JSON.
 */
@Getter
@Setter
@Entity
@Table(name = "t_procedure")
@JsonIgnoreProperties(ignoreUnknown = true)
public class LocalProcedure {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @JsonProperty(access = JsonProperty.Access.READ_ONLY)
    private Long id;

    /**
     * The center's procedure id, as opposed to the local id.
     */
    private Long procedureId;

    private String procedureUid;

    private String procedureName;

    private String version;

    /**
     * Null for a package that is not a job's copy.
     */
    private Long jobId;

    private String jobName;

    private Integer jobStatus;

    private String attachmentId;

    @Column(length = 4096)
    private String sourcePath;

    @Column(length = 4096)
    private String unzipPath;

    private String trustStatus;

    @Column(length = 1024)
    private String fingerprints;

    private Integer source;

    private Integer supportConcurrency;

    private Long lastModifiedTime;

    private Long lastRunTime;

    /**
     * The schedule whose firing started the current run; null for a run started by hand.
     */
    @Transient
    private Long scheduledId;

    /**
     * Key of the procedure's list item: a management-center procedure by its job and procedure
     * ids (the list shows it before it has a local id), a local one by its id.
     *
     * @return the unique id
     */
    @JsonIgnore
    public String getUniqueId() {
        // Comparing from the constant is null-safe: a null source falls through to the local id.
        if (ProcedureSource.MC.getSource().equals(source)) {
            // For example, job 12 and procedure 7 give "12_7", and a missing job gives "null_7".
            return jobId + "_" + procedureId;
        }
        // Before the first save the id is null, which gives "null".
        return String.valueOf(id);
    }
}
