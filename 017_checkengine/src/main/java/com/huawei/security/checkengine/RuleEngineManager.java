/*
 * Runs security checks on file streams and on user input through engines that EngineFactory
 * supplies, and reports the outcome as a CheckResult. A static initializer calls
 * EngineFactory.getInstance() when the class loads, so rule loading starts early. Each public
 * check asks the factory again for its engine and calls the engine's check. A CheckEngineException
 * thrown by that check becomes a failed result that carries the exception message; otherwise the
 * result is returned as constructed.
 */
package com.huawei.security.checkengine;

import com.huawei.security.checkengine.bean.CheckInputDetail;
import com.huawei.security.checkengine.bean.CheckResult;
import com.huawei.security.checkengine.engine.BadInputCheckAttack;
import com.huawei.security.checkengine.engine.EngineFactory;
import com.huawei.security.checkengine.engine.FileContentCheckAttack;
import com.huawei.security.checkengine.exception.CheckEngineException;
import com.huawei.security.checkengine.exception.RuleLoadingException;
import com.huawei.security.checkengine.util.CheckTypeEnum;

import java.io.InputStream;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Description: 对文件和用户输入进行安全检查接口
 */
public final class RuleEngineManager {
    private final static Logger LOG = LoggerFactory.getLogger(RuleEngineManager.class);

    // 类加载时初始化检测引擎，规则加载失败时记录错误日志
    static {
        try {
            LOG.info("[WSF-CheckEngine] Begin init checkengine.");
            // The returned instance is not kept; the call is made so that rule loading, and any
            // failure of it, happens at class load.
            EngineFactory.getInstance();
            LOG.info("[WSF-CheckEngine] End init checkengine.");
        } catch (RuleLoadingException e) {
            // The exception is only logged, not rethrown, so the class still loads; a static
            // initializer cannot let a checked exception escape.
            LOG.error("[WSF-CheckEngine] Load rule file fail, please check file path.");
        }
    }

    /**
     * Private constructor so the class is used only through its static methods.
     */
    private RuleEngineManager() {
        super();
    }

    /**
     * 对文件流进行输入校验
     *
     * @param inputStream     文件输入流
     * @param checkType       检查的类型
     * @param closeInputStream 调用方检测完毕后是否关闭inputStream
     * @return 返回检测结果
     * @throws RuleLoadingException 规则文件加载异常时抛出
     */
    public static CheckResult fileContentCheck(InputStream inputStream, CheckTypeEnum[] checkType,
                                                boolean closeInputStream) throws RuleLoadingException{
        // A null overrideProps means no rule overrides are applied.
        return fileContentCheck(inputStream, checkType, closeInputStream, null);
    }

    /**
     * 对文件流进行输入校验
     * 
     * @param inputStream     文件输入流
     * @param checkType       规则类型
     * @param closeInputStream 调用方检测完毕后是否关闭inputStream
     * @param overrideProps   覆盖检测规则的参数，可为 null
     * @return 返回检测结果
     * @throws RuleLoadingException 规则文件加载异常时抛出
     */
    public static CheckResult fileContentCheck(InputStream inputStream, CheckTypeEnum[] checkType,
                                                boolean closeInputStream, Properties overrideProps)
            throws RuleLoadingException{
        CheckResult checkResult = new CheckResult();
        try {
            FileContentCheckAttack fileContentCheckAttack = EngineFactory.getInstance().getFileContentCheckInstance();
            // The engine's outcome reaches this method only as a thrown CheckEngineException;
            // whether the stream is closed is left to the engine through closeInputStream.
            fileContentCheckAttack.check(inputStream, checkType, closeInputStream, overrideProps);
        } catch (CheckEngineException e) {
            // Failure path: mark the result invalid and copy the exception message for the caller.
            checkResult.setValidateResule(false);
            checkResult.setErrorMessage(e.getMessage());
        }
        return checkResult;
    }

    /**
     * 对用户输入流进行恶意校验
     *
     * @param inputData     数据检测明细
     * @param checkType     检测类型
     * @return              返回检测结果
     * @throws RuleLoadingException 规则文件加载异常时抛出
     */
    public static CheckResult maliciousDataCheck(CheckInputDetail inputData, CheckTypeEnum[] checkType) throws RuleLoadingException{
        CheckResult checkResult = new CheckResult();
        try{
            BadInputCheckAttack badInputCheckAttack = EngineFactory.getInstance().getBadInputCheckInstance();
            // The last two arguments are passed as null; as in fileContentCheck, only a thrown
            // CheckEngineException marks the input as failing.
            badInputCheckAttack.check(inputData, checkType, null, null);
        } catch (CheckEngineException e) {
            checkResult.setValidateResule(false);
            checkResult.setErrorMessage(e.getMessage());
        }
        return checkResult;
    }
}
