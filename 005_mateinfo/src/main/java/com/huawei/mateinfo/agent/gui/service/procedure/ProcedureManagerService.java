/*
 * Keeps an in-memory list of locally sourced procedures that loadProcedureList fills from the
 * repository and that the other methods read and change, so loadProcedureList must run before
 * scanning, existence checks, size checks, removal or trust. reScanProcedures walks the configured
 * scan folder and parses each zip that is new or changed. It adds the results to that list and to
 * the repository, then stores their initial parameters through ProcedureParamService. Removal
 * clears the cached entry, any schedule, the parameters, the database row and the files on disk.
 * Trusting a procedure also trusts the cached procedures that share its fingerprints and still
 * await trust.
 */
package com.huawei.mateinfo.agent.gui.service.procedure;

import com.huawei.mateinfo.agent.config.RPAConfiguration;
import com.huawei.mateinfo.agent.gui.common.ControllerManager;
import com.huawei.mateinfo.agent.gui.common.ResourceHelper;
import com.huawei.mateinfo.agent.gui.controller.procedure.ProcedureManagerController;
import com.huawei.mateinfo.agent.log.AuditLogService;
import com.huawei.mateinfo.agent.model.LocalProcedure;
import com.huawei.mateinfo.agent.model.ProcedureSource;
import com.huawei.mateinfo.agent.model.TaskScheduled;
import com.huawei.mateinfo.agent.repository.LocalProcedureRepository;
import com.huawei.mateinfo.agent.repository.TaskScheduledRepository;
import com.huawei.mateinfo.agent.spi.ClientBeanFactory;
import com.huawei.mateinfo.ipa.common.agent.model.Robot;
import com.huawei.mateinfo.ipa.common.utils.CommonFileTool;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * The type procedure manager service
 */
@Service
@Transactional
public class ProcedureManagerService {
    private static final Logger LOGGER = LoggerFactory.getLogger(ProcedureManagerService.class);

    /**
     * Cache of LOCAL procedures. Each loadProcedureList call replaces it wholesale, and afterwards
     * scanning, removal and trust change it in place.
     */
    private List<LocalProcedure> currentProcedureList;

    private static final int MAX_PROCEDURE_NUM = 100;

    @Resource
    private LocalProcedureRepository localProcedureRepository;

    @Resource
    private TaskScheduledRepository taskScheduledRepository;

    @Resource
    private ProcedureParamService procedureParamService;

    @Resource
    private ProcedureScheduleService procedureScheduleService;

    /**
     * get instance
     * @return {@link ProcedureManagerService}
     */
    public static ProcedureManagerService getInstance() {
        return ClientBeanFactory.getBean(ProcedureManagerService.class);
    }

    /**
     * True once the cache holds 100 or more procedures, e.g. 99 gives false and 100 gives true.
     */
    boolean isProcedureOverSize() {
        return currentProcedureList.size() >= MAX_PROCEDURE_NUM;
    }

    /**
     * rescan all procedure in scan path configuration
     * @return {@link Map <String, String>} failed record, zip file name and error info
     */
    public Map<String, String> reScanProcedures() {
        List<LocalProcedure> newScanProcedures = new ArrayList<>();
        File scanDir = CommonFileTool.newFile(RPAConfiguration.getProcedureScanPath());
        File[] fileList = scanDir.listFiles();
        Map<String, String> failedRecord = new HashMap<>();
        if (fileList == null) {
            return failedRecord;
        }
        // Only zip files not already imported with the same path and modification time go on. The
        // array length is the denominator of the progress and the scan count in the audit log,
        // failures included.
        File[] newProcedureZipList = Stream.of(fileList).filter(this::isImportable).toArray(File[]::new);
        for (int i = 0; i < newProcedureZipList.length; i++) {
            File procedureZip = newProcedureZipList[i];
            // An empty result is neither recorded as a failure nor imported, but it still advances
            // the progress.
            Optional<ProcedureParseResult> procedureParseResult = LocalProcedureParser.parseProcedure(procedureZip);
            procedureParseResult.ifPresent(result -> {
                if (result.isSuccess()) {
                    currentProcedureList.add(result.getLocalProcedure());
                    newScanProcedures.add(result.getLocalProcedure());
                } else {
                    // Failures are keyed by zip file name, and the value is the localized text for
                    // the parser's message key.
                    failedRecord.put(procedureZip.getName(), ResourceHelper.getString(result.getI18nMessage()));
                }
            });
            // Reports the fraction done after each zip, e.g. the second of four zips gives 2 / 4 =
            // 0.5; the double cast keeps integer division from yielding 0.
            ControllerManager.getController(ProcedureManagerController.class)
                    .updateScanProgress(((double) (i + 1)) / newProcedureZipList.length);
        }
        // Procedures are saved before their parameters because saveInitProcedureParam stamps each
        // parameter with its procedure's id.
        localProcedureRepository.saveAll(newScanProcedures);
        procedureParamService.saveInitProcedureParam(newScanProcedures);
        AuditLogService.log("Scan procedure zips", "Scan dir: " + scanDir.getName(),
                "Scan num: " + newProcedureZipList.length, "Failure num: " + failedRecord.size());
        return failedRecord;
    }

    /**
     * check if procedure has already imported.
     * @param robotInfo robot info
     * @return true if procedure already exist
     */
    public boolean isProcedureExist(Robot robotInfo) {
        // Matches on both name and version; StringUtils.equals treats two nulls as equal.
        for (LocalProcedure procedure : currentProcedureList) {
            if (StringUtils.equals(robotInfo.getName(), procedure.getProcedureName()) &&
                    StringUtils.equals(robotInfo.getVersion(), procedure.getVersion())) {
                return true;
            }
        }
        return false;
    }

    // 是zip文件且目录表中没有存储这个文件路径和最后一次修改的时间的为true
    // 用zip的url路径看能不能查到，如果查到修改时间对得上的，说明已经解析并且入库，不能再导入
    private boolean isImportable(File procedureZip) {
        boolean isZip = procedureZip.isFile() && procedureZip.getName().endsWith(".zip");
        if (!isZip) {
            return false;
        }
        for (LocalProcedure procedure : currentProcedureList) {
            // The zip path is compared in canonical form, so another spelling of the same file
            // still counts as imported. A zip rewritten since import has a new modification time
            // and is importable again.
            if (procedure.getSourcePath().equals(CommonFileTool.getCanonicalPath(procedureZip)) &&
                    procedure.getLastModifiedTime() == procedureZip.lastModified()) {
                return false;
            }
        }
        return true;
    }

    /**
     * load procedure list with procedure name
     * @param searchContent procedures name
     * @return procedures which name contains search content
     */
    public List<LocalProcedure> loadProcedureList(String searchContent) {
        // Re-reads the repository and replaces the cache, so later calls work on the stored state.
        currentProcedureList = localProcedureRepository.findAllBySource(ProcedureSource.LOCAL.getSource());
        List<LocalProcedure> filteredList;
        // With an empty or null search the cache itself is returned and sorted, so the cache's
        // order changes too.
        if (StringUtils.isEmpty(searchContent)) {
            filteredList = currentProcedureList;
        } else {
            filteredList = new ArrayList<>();
            // filter
            for (LocalProcedure procedure : currentProcedureList) {
                // Case-insensitive substring match, e.g. "rep" matches "Daily Report".
                if (StringUtils.containsIgnoreCase(procedure.getProcedureName(), searchContent)) {
                    filteredList.add(procedure);
                }
            }
        }
        // Sorts by last run time, most recent first: run times 30, 10, 20 come out as 30, 20, 10.
        filteredList.sort((lp1, lp2) -> {
            if (lp1.getLastRunTime() > lp2.getLastRunTime()) {
                return -1;
            } else if (lp1.getLastRunTime().equals(lp2.getLastRunTime())) {
                return 0;
            } else {
                return 1;
            }
        });
        return filteredList;
    }

    /**
     * delete procedure and procedure param
     *
     * @param localProcedure local procedure
     */
    public void removeProcedure(LocalProcedure localProcedure) {
        removeProcedure(localProcedure, true);
    }

    /**
     * delete procedure and procedure param
     *
     * @param localProcedure local procedure
     * @param isRemoveSource is remove source
     */
    public void removeProcedure(LocalProcedure localProcedure, boolean isRemoveSource) {
        // The procedure is first removed from the cache by equals. Then its scheduled task goes,
        // and deleting it also unregisters the job and deletes the parameters tied to the
        // schedule.
        currentProcedureList.remove(localProcedure);
        TaskScheduled taskScheduled = taskScheduledRepository.findByProcedureId(localProcedure.getId());
        if (taskScheduled != null) {
            procedureScheduleService.deleteScheduleTask(taskScheduled);
        }
        // Next come the remaining parameters of every task type, then the procedure row itself.
        procedureParamService.deleteAllByProcedureId(localProcedure.getId());
        localProcedureRepository.deleteById(localProcedure.getId());
        // 用解压地址是否为空来判断, 是否解压过
        if (StringUtils.isNotBlank(localProcedure.getUnzipPath())) {
            CommonFileTool.deleteFile(CommonFileTool.newFile(localProcedure.getUnzipPath()));
        }
        // The one-argument form passes true. With false, only the imported copy is removed and the
        // source zip stays; since the cache no longer lists it, the next rescan treats it as
        // importable.
        if (!isRemoveSource) {
            return;
        }
        // 源文件地址不为空时才删除源文件
        if (StringUtils.isNotBlank(localProcedure.getSourcePath())) {
            CommonFileTool.deleteFile(CommonFileTool.newFile(localProcedure.getSourcePath()));
        }
    }

    /**
     * 信任当前指纹对应的流程
     *
     * @param localProcedure procedure
     */
    public void trustProcedure(LocalProcedure localProcedure) {
        // 未信任的流程被信任时, 同一指纹的其他流程也一并信任
        if (StringUtils.equals(localProcedure.getTrustStatus(), "VALID_UNTRUSTED")) {
            trustProcedureWithSameCert(localProcedure.getFingerprints());
        }
        // The given procedure becomes trusted whatever its prior status and is saved, even if the
        // loop above already saved it.
        localProcedure.setTrustStatus("VALID_TRUSTED");
        localProcedureRepository.save(localProcedure);
    }

    /**
     * Only procedures in the cache are covered, and only those waiting for trust in this
     * certificate: one whose signature check failed stays untrusted.
     */
    private void trustProcedureWithSameCert(String fingerprints) {
        for (LocalProcedure localProcedure : currentProcedureList) {
            if (StringUtils.equals(localProcedure.getFingerprints(), fingerprints)
                    && StringUtils.equals(localProcedure.getTrustStatus(), "VALID_UNTRUSTED")) {
                localProcedure.setTrustStatus("VALID_TRUSTED");
                localProcedureRepository.save(localProcedure);
            }
        }
    }
}
