/*
 * Checks an uploaded file's stream against rule-based content checks, one per requested file type,
 * using shared checkers for ZIP, XML, RAR, TAR and TAR.GZ. init copies the default type list and
 * loads rules. check prefers the caller's types over those defaults, requires a Boolean close flag
 * and runs each type in array order on the same stream. The first exception thrown skips every
 * later type.
 */
package com.huawei.security.checkengine.engine;

import com.huawei.security.checkengine.bean.BadRequestDefinition;
import com.huawei.security.checkengine.exception.CheckEngineException;
import com.huawei.security.checkengine.exception.MultipartCheckException;
import com.huawei.security.checkengine.exception.NotCheckContentException;
import com.huawei.security.checkengine.exception.RuleLoadingException;
import com.huawei.security.checkengine.filecontent.RarContentCheck;
import com.huawei.security.checkengine.filecontent.TarContentCheck;
import com.huawei.security.checkengine.filecontent.TargzContentCheck;
import com.huawei.security.checkengine.filecontent.XMLContentCheck;
import com.huawei.security.checkengine.filecontent.ZipContentCheck;
import com.huawei.security.checkengine.util.CheckTypeEnum;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Built-in detection engine of detecting uploaded file contents
 */
public class FileContentCheckAttack extends AbstractEngine
{
    private static final Logger LOG = LoggerFactory.getLogger(FileContentCheckAttack.class);
    
    /**
     * Static checkers are shared by every instance and thread. Each call passes them its own
     * stream, definition and overrides.
     */
    private static ZipContentCheck zipContentCheck = new ZipContentCheck();
    
    private static  XMLContentCheck xmlContentCheck = new  XMLContentCheck();
    
    private static  RarContentCheck rarContentCheck = new  RarContentCheck();
    
    private static TarContentCheck tarContentCheck = new TarContentCheck();
    
    private static TargzContentCheck  targzContentCheck = new  TargzContentCheck();
    
    /**
     * Default types from init. It stays null when init got null, and check then needs explicit
     * types.
     */
    private CheckTypeEnum[] checkType;
    
    @Override
    public void init(CheckTypeEnum[] checkType) throws RuleLoadingException
    {
        if (checkType != null)
        {
            // Copied so later changes to the caller's array leave these defaults unchanged.
            this.checkType = new CheckTypeEnum[checkType.length];
            
            // array copy
            System.arraycopy(checkType, 0, this.checkType, 0, checkType.length);
        }
        
        // Rules load whether or not a type list was given.
        this.loadRule();
    }
    
    @Override
    public void check(Object input, CheckTypeEnum[] checkType, Object closeInputStream, Properties overrideProps)
        throws CheckEngineException
    {
        if (input instanceof InputStream)
        {
            InputStream inputStream = (InputStream) input;
            
            CheckTypeEnum[] badRequestCheckType = null;
            // A caller's array wins even when empty. For example, new CheckTypeEnum[0] runs no
            // check and throws nothing, even if defaults exist.
            if (checkType != null)
            {
                badRequestCheckType = checkType;
            }
            else if (this.checkType != null)
            {
                badRequestCheckType = this.checkType;
            }
            else
            {
                LOG.error("[WSF-CheckEngine] Missing check type for checking file content.");
                throw new NotCheckContentException("Set check type is error.");
            }
            
            Boolean isCloseInputStream = null;
            // A null or non-Boolean flag throws MultipartCheckException before any check runs,
            // without closing the stream.
            if (closeInputStream instanceof Boolean)
            {
                isCloseInputStream = (Boolean) closeInputStream;
            }
            else
            {
                throw new MultipartCheckException("CloseInputStream failed to downcast.");
            }
            
            for (CheckTypeEnum checkTypeEnum : badRequestCheckType)
            {
                // Every type gets the same stream object and the same close flag.
                this.checkContentByType(inputStream, isCloseInputStream, overrideProps, checkTypeEnum);
            }
        }
        else
        {
            LOG.error("[WSF-CheckEngine] Validate file content is null.");
            throw new NotCheckContentException("Validate file content is null.");
        }
    }
    
    /**
     * Maps one type to its checker and rule definition. getDefinition looks the rule up by file
     * name.
     */
    private void checkContentByType(InputStream inputStream, Boolean isCloseInputStream, Properties overrideProps,
            CheckTypeEnum checkTypeEnum) throws CheckEngineException
    {
        switch (checkTypeEnum)
        {
            case ZIP:
                LOG.debug("[WSF-CheckEngine] 1B_ZIP_Oversized_Uploads.ce rule begin check, file type is zip.");
                BadRequestDefinition zipDefinition = this.getDefinition("1B_ZIP_Oversized_Uploads.ce");
                zipContentCheck.checkFileContent(inputStream, zipDefinition, isCloseInputStream , overrideProps);
                break;
                
            case XML:
                LOG.debug("[WSF-CheckEngine] 2B_XML_XXE.ce rule begin check, file type is xml.");
                BadRequestDefinition xmlDefinition = this.getDefinition("2B_XML_XXE.ce");
                xmlContentCheck.checkFileContent(inputStream, xmlDefinition, isCloseInputStream , overrideProps);
                break;
                
            // RAR, TAR and TARGZ reuse the ZIP oversized-upload rule, so only the checker class
            // differs from the ZIP case.
            case RAR:
                LOG.debug("[WSF-CheckEngine] 1B_ZIP_Oversized_Uploads.ce rule begin check, file type is rar.");
                BadRequestDefinition rarDefinition = this.getDefinition("1B_ZIP_Oversized_Uploads.ce");
                rarContentCheck.checkFileContent(inputStream, rarDefinition, isCloseInputStream ,overrideProps);
                break;
                
            case TAR:
                LOG.debug("[WSF-CheckEngine] 1B_ZIP_Oversized_Uploads.ce rule begin check, file type is tar.");
                BadRequestDefinition tarDefinition = this.getDefinition("1B_ZIP_Oversized_Uploads.ce");
                tarContentCheck.checkFileContent(inputStream, tarDefinition, isCloseInputStream, overrideProps);
                break;
                
            case TARGZ:
                LOG.debug("[WSF-CheckEngine] 1B_ZIP_Oversized_Uploads.ce rule begin check, file type is targz.");
                BadRequestDefinition targzDefinition = this.getDefinition("1B_ZIP_Oversized_Uploads.ce");
                targzContentCheck.checkFileContent(inputStream, targzDefinition, isCloseInputStream, overrideProps);
                break;
                
            // Reached by types outside these five, such as CheckTypeEnum.XSS. The stream is closed
            // first when the flag is true, then the check fails.
            default:
                LOG.error(
                    "[WSF-CheckEngine] Do not support check type, check type is {}.",
                    checkTypeEnum.getCheckTypeName());
                if (isCloseInputStream)
                {
                    try
                    {
                        inputStream.close();
                    }
                    catch (IOException e)
                    {
                        LOG.error("[WSF-CheckEngine] Failed to close the input stream.");
                        // A close failure is reported in place of the unsupported-type error.
                        throw new NotCheckContentException("Failed to close the input stream.", e);
                    }
                }
                throw new NotCheckContentException(
                    "[WSF-CheckEngine] Can't check inputStream content, please set correct check type.");
        }
    }
}
