/*
 * Reads ruleengineconfig.xml from the classpath once and uses it to set where rule files come from
 * and to build the input-check and file-content engines with the check types the XML enables.
 * getInstance creates and parses the single factory. Parsing calls AbstractEngine.setRuleFileInfo
 * first, then fills each engine whose section exists. Where the file, its root or a section is
 * absent, that engine is instead built on first use by its getter with init(null), under its own
 * lock.
 */
package com.huawei.security.checkengine.engine;

import com.huawei.security.checkengine.exception.RuleLoadingException;
import com.huawei.security.checkengine.filecontent.EngineSaxRead;
import com.huawei.security.checkengine.util.CheckTypeEnum;
import com.huawei.security.checkengine.util.EmptyUtils;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Rule engine factory
 */
public class EngineFactory
{
    /**
     * Default profile path
     */
    public static final String CONFIG_FILE_PATH = "ruleengineconfig.xml";
    
    /**
     * Held only while the singleton is created; each engine getter below locks on its own object
     * instead.
     */
    private static final Object ENGINE_LOCK = new Object();
    
    private static final Logger LOG = LoggerFactory.getLogger(EngineFactory.class);
    
    /**
     * Static, so shared by any factory object, and held only while getBadInputCheckInstance
     * creates its engine.
     */
    private static final Object BAD_INPUT_LOCK = new Object();
    
    private static final Object FILE_CONTENT_LOCK = new Object();
    
    /**
     * Volatile so the unlocked first read in getInstance sees a fully parsed factory once one is
     * stored.
     */
    private static volatile EngineFactory singletonInstance;
    
    /**
     * Set either while parsing the BadInputCheckAttack section or on the first
     * getBadInputCheckInstance call, and null until one of these happens.
     */
    private volatile BadInputCheckAttack badInputCheckAttack;
    
    private volatile FileContentCheckAttack fileContentCheckAttack;
    
    /**
     * Obtain the factory instance
     * 
     * @return Factory instance
     * @throws RuleLoadingException
     *             Rule parsing exception
     */
    public static EngineFactory getInstance() throws RuleLoadingException
    {
        // Double-checked locking: once the factory is stored, callers skip the lock, and the
        // second check stops two racing threads from both parsing the config.
        if (EngineFactory.singletonInstance == null)
        {
            synchronized (EngineFactory.ENGINE_LOCK)
            {
                if (EngineFactory.singletonInstance == null)
                {
                    // Parsed fully in a local before being stored. If init throws
                    // RuleLoadingException, the field stays null and the next call tries again.
                    EngineFactory instance = new EngineFactory();
                    instance.init();
                    EngineFactory.singletonInstance = instance;
                }
            }
        }
        return EngineFactory.singletonInstance;
    }
    
    /**
     * Obtain the engine instance used to detect dangerous character inputs
     * 
     * @return Engine instance to detect dangerous character inputs
     * @throws RuleLoadingException
     *             Rule parsing exception
     */
    public BadInputCheckAttack getBadInputCheckInstance() throws RuleLoadingException
    {
        if (this.badInputCheckAttack == null)
        {
            synchronized (EngineFactory.BAD_INPUT_LOCK)
            {
                if (this.badInputCheckAttack == null)
                {
                    // Created and initialised in a local before publication, so readers never get
                    // an engine whose init has not finished.
                    BadInputCheckAttack instance = new BadInputCheckAttack();
                    instance.init(null);
                    this.badInputCheckAttack = instance;
                }
            }
        }
        return this.badInputCheckAttack;
    }
    
    /**
     * Obtain the engine instance used to detect the content of uploaded files
     * 
     * @return Engine instance used to detect the content of uploaded files
     * @throws RuleLoadingException
     *             Rule parsing exception
     */
    public FileContentCheckAttack getFileContentCheckInstance() throws RuleLoadingException
    {
        if (this.fileContentCheckAttack == null)
        {
            synchronized (EngineFactory.FILE_CONTENT_LOCK)
            {
                if (this.fileContentCheckAttack == null)
                {
                    // With init(null) this engine keeps no default types, so a later check call
                    // that passes no types throws NotCheckContentException.
                    FileContentCheckAttack instance = new FileContentCheckAttack();
                    instance.init(null);
                    this.fileContentCheckAttack = instance;
                }
            }
        }
        return this.fileContentCheckAttack;
    }
    
    /**
     * Parsing configuration files
     * 
     * @throws RuleLoadingException
     *             Rule parsing exception
     */
    public void init() throws RuleLoadingException
    {
        // Tries the system class loader first, then this class's own loader, which can differ.
        // getClassLoader may return null, hence the guard.
        URL url = ClassLoader.getSystemResource(EngineFactory.CONFIG_FILE_PATH);
        
        if (url == null && this.getClass().getClassLoader() != null)
        {
            url = this.getClass().getClassLoader().getResource(EngineFactory.CONFIG_FILE_PATH);
        }
        
        if (url != null)
        {
            try
            {
                EngineSaxRead reader = new EngineSaxRead();
                
                Document document = reader.read(url);
                
                this.parseConfigXMLAndCreateInstance(document);
                
            }
            catch (DocumentException e)
            {
                LOG.error("[WSF-CheckEngine] Parse ruleengineconfig.xml file fail, url path is {}.",
                    url);
                // A malformed config fails getInstance, so no factory is stored.
                throw new RuleLoadingException(e);
            }
        }
        else
        {
            // A missing file is not an error, but setRuleFileInfo is not called and no engine is
            // built here, so both getters create theirs later with init(null).
            LOG.info("[WSF-CheckEngine] Ruleengineconfig.xml file is not exist, can't load.");
        }
    }
    
    /**
     * Adds the type only when the element exists and its enabled attribute, trimmed, equals true
     * ignoring case. For example " TRUE " adds it, while "yes", an empty value or a missing
     * attribute do not.
     */
    private void addCheckType(Element element, List<CheckTypeEnum> dataList, CheckTypeEnum type)
    {
        if (element != null)
        {
            Attribute attribute = element.attribute("enabled");
            if (attribute != null)
            {
                if (attribute.getValue() != null
                        && ("true".equalsIgnoreCase(attribute.getValue().trim())))
                {
                    dataList.add(type);
                }
            }
        }
    }
    
    /**
     * Makes a new input-check engine whenever the section exists, enabling types in this fixed
     * code order rather than XML order. If no child is enabled, init still gets an empty, non-null
     * array.
     */
    private void badInputCheck(Element badInputElement) throws RuleLoadingException
    {
        if (badInputElement != null)
        {
            this.badInputCheckAttack = new BadInputCheckAttack();
            List<CheckTypeEnum> dataList = new ArrayList<CheckTypeEnum>();
            
            Element sqlInjectionElement = badInputElement.element("SQL-Injection");
            this.addCheckType(sqlInjectionElement, dataList, CheckTypeEnum.SQL_INJECTION);
            
            Element xssElement = badInputElement.element("XSS");
            this.addCheckType(xssElement, dataList, CheckTypeEnum.XSS);
            
            Element commandElement = badInputElement.element("Command-Injection");
            this.addCheckType(commandElement, dataList, CheckTypeEnum.COMMAND_INJECTION);
            
            Element ldapElement = badInputElement.element("LDAP-Injection");
            this.addCheckType(ldapElement, dataList, CheckTypeEnum.LDAP_INJECTION);
            
            Element directoryTraversalElement =
                badInputElement.element("DirectoryTraversal");
            this.addCheckType(directoryTraversalElement, dataList,
                CheckTypeEnum.DIRECTORY_TRAVERSAL);
            
            this.badInputCheckAttack.init(dataList.toArray(new CheckTypeEnum[0]));
        }
    }
    
    /**
     * Enables Zip, XXE, Rar, Tar and Targz in that order. For example, <Zip enabled="true"/> with
     * <XXE enabled="false"/> gives [ZIP]. An all-disabled section yields an empty default, so
     * check calls with null types then run no check at all.
     */
    private void fileContentCheck(Element fileContentCheckElement) throws RuleLoadingException
    {
        if (fileContentCheckElement != null)
        {
            this.fileContentCheckAttack = new FileContentCheckAttack();
            List<CheckTypeEnum> dataList = new ArrayList<CheckTypeEnum>();
            
            Element zipElement = fileContentCheckElement.element("Zip");
            this.addCheckType(zipElement, dataList, CheckTypeEnum.ZIP);
            
            Element xxeElement = fileContentCheckElement.element("XXE");
            // The XXE element enables CheckTypeEnum.XML, which check runs against the
            // 2B_XML_XXE.ce rule.
            this.addCheckType(xxeElement, dataList, CheckTypeEnum.XML);
            
            Element rarElement = fileContentCheckElement.element("Rar");
            this.addCheckType(rarElement, dataList, CheckTypeEnum.RAR);
            
            Element tarElement = fileContentCheckElement.element("Tar");
            this.addCheckType(tarElement, dataList, CheckTypeEnum.TAR);
            
            Element gzElement = fileContentCheckElement.element("Targz");
            this.addCheckType(gzElement, dataList, CheckTypeEnum.TARGZ);
            
            // sized exactly, so no null entries reach the switch in check
            this.fileContentCheckAttack.init(dataList.toArray(new CheckTypeEnum[0]));
        }
    }
    
    /**
     * Resolves the rule-file location first, then builds each engine whose section is present. A
     * null root returns before any of this, leaving everything unset.
     */
    private void parseConfigXMLAndCreateInstance(Document document) throws RuleLoadingException
    {
        Element rootElement = document.getRootElement();
        
        if (rootElement == null)
        {
            return;
        }
        
        // Classpath loading is the default and stays on unless the base-path branch below runs.
        boolean classLoadRuleFileType = true;
        String ruleFilePath = "";
        
        Element ruleClassPathElement = rootElement.element("RuleFilesClasspathReference");
        if (ruleClassPathElement != null)
        {
            Attribute attribute = ruleClassPathElement.attribute("path");
            if ((attribute != null) && EmptyUtils.hasText(attribute.getValue()))
            {
                ruleFilePath = attribute.getValue();
            }
        }
        
        // The base path is consulted only when the classpath reference gave no text, so the
        // classpath reference wins when both are set.
        if (!EmptyUtils.hasText(ruleFilePath))
        {
            Element ruleFileElement = rootElement.element("RuleFilesBasePath");
            Attribute attribute = null;
            if (ruleFileElement != null)
            {
                attribute = ruleFileElement.attribute("path");
            }
            
            if ((attribute != null) && EmptyUtils.hasText(attribute.getValue()))
            {
                // If neither element gives text, the flag stays true and ruleFilePath stays empty.
                classLoadRuleFileType = false;
                ruleFilePath = attribute.getValue();
            }
        }
        
        // Called before either engine is created below, so the loadRule calls in their init
        // methods run after it.
        AbstractEngine.setRuleFileInfo(classLoadRuleFileType, ruleFilePath);
        LOG.info("[WSF-CheckEngine] Rule files path is {}.", ruleFilePath);
        
        // BadInputCheck
        Element badInputElement = rootElement.element("BadInputCheckAttack");
        this.badInputCheck(badInputElement);
        
        // FileContentCheckAttack
        Element fileContentCheckElement = rootElement.element("FileContentCheckAttack");
        this.fileContentCheck(fileContentCheckElement);
    }
}
