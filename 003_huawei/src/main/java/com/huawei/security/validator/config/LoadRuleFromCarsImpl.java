/*
 * Loads parameter validation rules from each application directory under the cars path and merges
 * them into the shared FileCache map on a background thread. init starts a thread that runs run,
 * which polls every three seconds until FileCache exposes a non-null validate-param map. It then
 * resets the inherited validateParamMap and validateRuleSizeMap, calls loadConfigFile, and copies
 * the collected rules into that cache map. loadConfigFile visits every subdirectory's
 * WEB-INF/validate folder, and parseXml hands the root element of each validate-rule*.xml file to
 * the inherited addParamValidators.
 */
package com.huawei.security.validator.config;

import com.huawei.security.validator.bean.ValidateRuleBean;
import com.huawei.security.validator.exception.ValidateException;
import com.huawei.security.validator.requestmapping.RequestSpecificMappingInfo;
import com.huawei.security.validator.util.WSFSaxRead;
import com.huawei.us.common.string.UsStringUtils;

import java.io.File;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.PostConstruct;

import org.dom4j.DocumentException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * 从cars目录下各应用的WEB-INF/validate中加载校验规则
 */
@Service
public class LoadRuleFromCarsImpl extends AbstractRuleFileLoad implements
        Runnable
{
    private static final Logger LOGGER = LoggerFactory.getLogger(LoadRuleFromCarsImpl.class);
    
    /**
     * Upper bound on polling attempts; with the 3000 ms sleep per attempt this allows about 3000
     * seconds (50 minutes) of waiting before giving up.
     */
    private static final int MAX_COUNT = 1000;

    /**
     * 等待文件缓存就绪后加载规则并合并到缓存中
     */
    @Override
    public void run()
    {
        LOGGER.info("LoadRuleFromCars start ...");
        // The classpath root URL is the base from which UsStringUtils.getCarsPath derives the cars
        // directory; loadConfigFile derives it again the same way.
        URL classUrl = Thread.currentThread().getContextClassLoader().getResource("");
        if (classUrl != null)
        {
            File cars = new File(UsStringUtils.getCarsPath(classUrl.toString()));
            File[] dirs = cars.listFiles();
            // listFiles returns null when the path is not a directory or cannot be read; in that
            // case, or when it is empty, run returns without waiting for the cache.
            if ((dirs != null) && (dirs.length > 0))
            {
                int tryCount = 0;
                while (true)
                {
                    try
                    {
                        // Pre-increment makes attempts 1 to 1000 proceed and attempt 1001 stop the
                        // loop.
                        if (++tryCount > MAX_COUNT)
                        {
                            LOGGER.warn("LoadRuleFromCars timeout failed!");
                            break;
                        }
                        // The sleep comes before the first check, so rules are merged at the
                        // earliest about three seconds after the thread starts.
                        Thread.sleep(3000);
                        Map<RequestSpecificMappingInfo, ValidateRuleBean> cacheMap = FileCache.getInstance()
                                .getValidateParam();
                        // A null map means FileCache is not ready yet, so the loop sleeps and
                        // tries again.
                        if (null != cacheMap)
                        {
                            try
                            {
                                // Fresh maps ensure that only the rules parsed from the cars
                                // directories are merged into the cache.
                                validateParamMap = new HashMap<RequestSpecificMappingInfo, ValidateRuleBean>();
                                validateRuleSizeMap = new HashMap<>();
                                loadConfigFile();
                                // putAll replaces cache entries that have an equal
                                // RequestSpecificMappingInfo key, so rules from the cars
                                // directories take precedence.
                                cacheMap.putAll(validateParamMap);
                                LOGGER.info("LoadRuleFromCars success ...");
                            }
                            catch (Throwable e)
                            {
                                LOGGER.error("LoadRuleFromCars failed!", e);
                                // The unchecked SecurityException leaves run and reaches the
                                // thread's uncaught exception handler set in init; there is no
                                // retry after a load failure.
                                throw new SecurityException(e);
                            }
                            break;
                        }
                    }
                    catch (InterruptedException e)
                    {
                        // Interruption ends the wait for the cache without loading any rules.
                        LOGGER.debug("LoadRuleFromCars failed!", e);
                        break;
                    }
                    catch (NullPointerException e)
                    {
                        // Only NullPointerExceptions raised outside the inner try arrive here,
                        // because the inner catch turns its own failures into SecurityException;
                        // each retry still counts toward MAX_COUNT.
                        LOGGER.debug("LoadRuleFromCars failed!", e);
                        // 非空检查异常通知继续进行
                        continue;
                    }
                }
                LOGGER.info("LoadRuleFromCars end ...");
            }
            else
            {
                LOGGER.info("no cars exists!");
            }
        }
        else
        {
            LOGGER.error("get classUrl failed!");
        }
    }

    /**
     * 启动后台线程加载规则
     */
    @PostConstruct
    public void init()
    {
        Thread thread = new Thread(this, "LoadRuleFromCarsImplThread");
        // The handler logs only the thread name and the exception message, not the stack trace.
        thread.setUncaughtExceptionHandler((thd, exc) -> LOGGER.error(thd.getName() + " : " + exc.getMessage()));
        // init returns at once, so the rules appear in FileCache some time after bean
        // construction.
        thread.start();
    }

    /**
     * 解析目录下所有validate-rule*.xml文件
     */
    private void parseXml(File file, String validatorRuleFilePath)
            throws ValidateException,
            DocumentException
    {
        try
        {
            // The name filter is case-sensitive and looks only at direct children of the
            // directory, not at subdirectories.
            String[] fileNames = file.list((dir, name) -> name.startsWith("validate-rule") && name.endsWith(".xml"));
            if ((fileNames != null) && (fileNames.length > 0))
            {
                for (String fileName : fileNames)
                {
                    // The caller passes the directory's own canonical path as
                    // validatorRuleFilePath, so each name resolves inside that directory; every
                    // file gets its own WSFSaxRead instance.
                    addParamValidators(
                            new WSFSaxRead().read(new File(validatorRuleFilePath + File.separator + fileName))
                                    .getRootElement());
                }
            }
        }
        catch (Throwable throwable)
        {
            LOGGER.error("LoadRuleFromCars parseXML error!", throwable);
            // The caught Throwable can only be one of the declared exception types or an unchecked
            // one, so rethrowing it needs no wrapping.
            throw throwable;
        }
    }

    /**
     * 遍历cars目录下各应用的WEB-INF/validate目录并解析规则文件
     */
    public void loadConfigFile()
            throws ValidateException
    {
        try
        {
            // 获得类路径
            URL classUrl = Thread.currentThread().getContextClassLoader().getResource("");
            if (classUrl != null)
            {
                String carsPath = UsStringUtils.getCarsPath(classUrl.toString());
                File cars = new File(carsPath);
                File[] dirs = cars.listFiles();
                if ((dirs != null) && (dirs.length > 0))
                {
                    for (File dir : dirs)
                    {
                        // Plain files in the cars directory are skipped.
                        if (dir.isDirectory())
                        {
                            // getCanonicalPath resolves relative segments and links before
                            // WEB-INF/validate is appended.
                            File ft = new File(dir.getCanonicalPath() + File.separator + "WEB-INF" + File.separator
                                    + "validate");
                            // If the path exists but is a file, file.list returns null in parseXml
                            // and nothing is parsed.
                            if (ft.exists())
                            {
                                // 解析文件
                                parseXml(ft, ft.getCanonicalPath());
                            }
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            LOGGER.warn("loadConfigFile failed!", e);
            // The cause is only logged here; the thrown ValidateException carries the message
            // alone, for checked and runtime failures alike.
            throw new ValidateException("loadConfigFile failed!");
        }
    }
}
