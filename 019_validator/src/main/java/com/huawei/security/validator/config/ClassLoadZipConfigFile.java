/*
 * Loads the validation configuration from a zip resource on the classpath, "validate.zip" by
 * default, into the rule maps inherited from AbstractRuleFileLoad. loadConfigFile resets both maps
 * and runs three passes in a fixed order: common config, templates, then rules. Each pass reopens
 * the resource as a ZipInputStream and walks its entries one after another, since that stream
 * cannot rewind. An entry whose name matches is copied out as text by readDocument, parsed with a
 * WSFSaxRead reader and handed to an inherited parse method. Read and parse failures become
 * ValidateException.
 */
package com.huawei.security.validator.config;

import com.huawei.security.validator.exception.ValidateException;
import com.huawei.security.validator.log.WSFValidatorLog;
import com.huawei.security.validator.util.EmptyUtils;
import com.huawei.security.validator.util.Resources;
import com.huawei.security.validator.util.WSFSaxRead;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.LineIterator;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.io.SAXReader;
import org.slf4j.Logger;

/**
 * 从 .zip文件读取validate-config配置文件，
 * 并将配置文件中的数据缓存到内存中。
 *
 */
public class ClassLoadZipConfigFile extends AbstractRuleFileLoad {
    /**
     * 参数校验Map的Size
     */
    private static final int VALIDATE_PARAM_MAP_SIZE = 128;

    /**
     * Log
     */
    private static final Logger LOG = WSFValidatorLog.getLogger();

    /**
     * zip包配置缺省路径
     */
    private static final String DEFAULT_PATH = "validate.zip";

    /**
     * 读取配置文件使用的字符集
     */
    private static final Charset CHARSET = StandardCharsets.UTF_8;

    @Override
    public void loadConfigFile() throws ValidateException {
        // An empty configured path is overwritten in the inherited field, so each later pass opens
        // the default resource.
        if(EmptyUtils.isEmpty(path)){
            this.path = DEFAULT_PATH;
            LOG.info("[WSF-ParamValidate] The config path is null, use default: {}.", DEFAULT_PATH);
        }
        // Fresh maps on every load, so rules from an earlier load are not merged in.
        this.validateParamMap = new HashMap<>(VALIDATE_PARAM_MAP_SIZE);
        this.validateRuleSizeMap = new HashMap<>(VALIDATE_PARAM_MAP_SIZE);
        // 解析校验规则
        this.parseCommonConfig();
        this.parseValidateTemplate();
        this.parseValidateRule();
    }

    /**
     * 解析验证公共配置文件的逻辑。
     *
     * @throws ValidateException 校验异常类
     */
    private void parseCommonConfig() throws ValidateException {
        // 读取配置文件
        try (InputStream in = Resources.getResourceAsStream(path);
             ZipInputStream zin = new ZipInputStream(new BufferedInputStream(in))) {
            // Declared outside the loop because each value is reassigned by the getNextEntry
            // condition on every iteration.
            ZipEntry zipEntry;
            String zipEntryName;
            Document document;
            // getNextEntry returns null after the last entry, which ends the pass.
            while ((zipEntry = zin.getNextEntry()) != null) {
                zipEntryName = zipEntry.getName();
                // Skips directories, entries without a name, and any entry whose name does not end
                // with the common config file name in whatever folder it sits.
                if (!zipEntry.isDirectory() && zipEntryName != null
                        && zipEntryName.endsWith("validate-common-config.xml")) {
                    // 读取如validate-common-config.xml文件
                    LOG.debug("[WSF-ParamValidate] Begin parse validate-common-config.xml.");
                    // zin is positioned at this entry, so readDocument sees only this entry's
                    // bytes.
                    document = this.readDocument(zin);
                    // The "classpath:" prefix gives the parser a source label for this entry.
                    this.parseCommonConfigXml(document, "classpath:" + zipEntryName);
                    LOG.debug("[WSF-ParamValidate] End parse validate-common-config.xml.");
                }
                // Closes the current entry before the loop moves on, whether or not it was parsed.
                zin.closeEntry();
            }
        } catch (DocumentException | IOException ex) {
            throw new ValidateException("Can't find or parse validate-common-config.xml in zip.", ex);
        }
    }

    /**
     * 解析校验模板配置文件
     *
     * @throws ValidateException 校验异常类
     */
    private void parseValidateTemplate() throws ValidateException {
        // 读取配置文件
        try (InputStream in = Resources.getResourceAsStream(path);
             ZipInputStream zin = new ZipInputStream(new BufferedInputStream(in))) {
            ZipEntry zipEntry;
            String zipEntryName;
            Document document;
            while ((zipEntry = zin.getNextEntry()) != null) {
                zipEntryName = zipEntry.getName();
                // The inherited name check picks template files; other entries are only closed and
                // passed over.
                if (!zipEntry.isDirectory() && zipEntryName != null && this.checkTemplatePrefixAndSuffix(zipEntryName)) {
                    // 读取template.xml文件
                    LOG.debug("[WSF-ParamValidate] Begin parse validate-template: {}.", zipEntryName);
                    document = this.readDocument(zin);
                    // Only the root element is passed; the inherited parser reads the template
                    // definitions from it.
                    this.parseParamTemplate(document.getRootElement());
                    LOG.debug("[WSF-ParamValidate] End parse validate-template: {}.", zipEntryName);
                }
                zin.closeEntry();
            }
        } catch (DocumentException | IOException ex) {
            throw new ValidateException("Can't find or parse the validate-template file in zip.", ex);
        }
    }

    /**
     * 解析校验规则文件
     *
     * @throws ValidateException 解析逻辑出现异常
     */
    private void parseValidateRule() throws ValidateException {
        // 读取配置文件
        try (InputStream in = Resources.getResourceAsStream(path);
             ZipInputStream zin = new ZipInputStream(new BufferedInputStream(in))) {
            ZipEntry zipEntry;
            String zipEntryName;
            Document document;
            while ((zipEntry = zin.getNextEntry()) != null) {
                zipEntryName = zipEntry.getName();
                // The inherited name check picks rule files.
                if (!zipEntry.isDirectory() && zipEntryName != null && this.checkFilePrefixAndSuffix(zipEntryName)) {
                    // 读取XML文件
                    LOG.debug("[WSF-ParamValidate] Begin parse validate-rule: {}.", zipEntryName);
                    document = this.readDocument(zin);
                    // Adds this file's validators to the maps that loadConfigFile reset.
                    this.addParamValidators(document.getRootElement());
                    LOG.debug("[WSF-ParamValidate] End parse validate-rule: {}.", zipEntryName);
                }
                zin.closeEntry();
            }
        } catch (DocumentException | IOException ex) {
            throw new ValidateException("Can't find or parse the validate-rule file in zip.", ex);
        }
    }


    /**
     * 读取当前zip条目的xml Document内容。
     *
     * @param zin ZipInputStream输入流
     * @return xml的Document内容
     * @throws DocumentException 文件解析异常错误
     * @throws IOException       IO读取异常错误
     */
    private Document readDocument(ZipInputStream zin) throws IOException, DocumentException {
        // 16 is only an initial capacity; the builder grows to hold the whole entry.
        StringBuilder sb = new StringBuilder(16);

        // The reader is not closed, because closing it would also close zin and stop the caller's
        // loop over the remaining entries.
        BufferedReader reader = new BufferedReader(new InputStreamReader(zin, CHARSET));
        LineIterator lineIte = new LineIterator(reader);
        String tempString;
        // LineIterator strips line terminators, so "a\r\nb" is rebuilt as "a\nb\n" and every line
        // ends in a single LF.
        while (lineIte.hasNext()) {
            tempString = lineIte.next();
            // Each line keeps its line break, so tokens on adjacent lines stay apart.
            sb.append(tempString).append('\n');
        }

        // The text is encoded back to UTF-8 bytes so it can be parsed from a separate stream that
        // holds only this entry.
        byte[] content = sb.toString().getBytes(CHARSET);
        Document doc = null;
        // Only this in-memory reader is closed here; zin stays open.
        try (InputStreamReader in = new InputStreamReader(new ByteArrayInputStream(content), CHARSET)) {
            SAXReader wsfReader = new WSFSaxRead();
            doc = wsfReader.read(in);
        }
        // Either holds the parsed document or is never reached, since a failed read throws.
        return doc;
    }
}
