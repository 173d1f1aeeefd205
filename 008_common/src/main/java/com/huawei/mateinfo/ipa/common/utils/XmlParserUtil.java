/*
 * Loads XML into dom4j root elements from a path, file or stream, reformats XML text as compact or
 * indented, and packs strings into a gzip form carried inside a Java String. Each parse here uses
 * a reader from getSecureSAXReader, which rejects DOCTYPE declarations and turns off external
 * entities and external DTD loading. compress URL-encodes text as UTF-8, gzips it and maps the
 * bytes into chars, and decompress undoes these steps in reverse order under a size cap. The load
 * overloads log and return null on failure, while compress, decompress and formatXml wrap
 * IOExceptions in IPARuntimeException.
 */
package com.huawei.mateinfo.ipa.common.utils;

import com.huawei.mateinfo.ipa.exception.IPARuntimeException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.SAXException;

public class XmlParserUtil {
    private static final Logger LOGGER = LoggerFactory.getLogger(XmlParserUtil.class);

    /**
     * ISO-8859-1 maps each byte value 0 to 255 to exactly one char and back, so the binary gzip
     * bytes survive the String round trip between compress and decompress; a multi-byte charset
     * such as UTF-8 would not keep them intact.
     */
    public static final String COMPRESS_CODING = "ISO-8859-1";

    /**
     * 加载xml文件内容
     *
     * @param xmlFilePath xml文件路径
     * @return xml根节点
     */
    public static Element load(String xmlFilePath) {
        // The suffix check is case-sensitive and only .xml or .bpmn files that exist are parsed;
        // anything else is logged and yields null, so callers must null-check, and the path itself
        // must not be null since endsWith is called on it.
        if ((xmlFilePath.endsWith(".xml") || xmlFilePath.endsWith(".bpmn"))
                && CommonFileTool.newFile(xmlFilePath).exists()) {
            return load(CommonFileTool.newFile(xmlFilePath));
        }
        LOGGER.error("Failed to load xml file. the file format is incorrect or file does not exist.");
        return null;
    }

    /**
     * Opens the file and hands the stream to the stream overload; a missing file or an I/O error
     * is logged and gives null instead of an exception.
     */
    public static Element load(File file) {
        Element element = null;
        try (FileInputStream inputStream = CommonFileTool.openFileInputStream(file)){
            element = load(inputStream);
        } catch (FileNotFoundException e) {
            LOGGER.error("load xml error, the xml file does not exist.");
        } catch (IOException e) {
            LOGGER.error("Failed to load xml", e);
        }
        return element;
    }


    /**
     * 根据输入流加载xml文件内容
     *
     * @param inputStream xml文件的输入流
     * @return xml根节点
     */
    public static Element load(InputStream inputStream) {
        Element element = null;
        //防止xxe攻击
        SAXReader reader = getSecureSAXReader();
        // Takes ownership of the caller's stream and closes it after parsing; malformed XML or a
        // rejected DOCTYPE is logged and null is returned.
        try (InputStream in = inputStream) {
            Document document = reader.read(in);
            // 获取根节点
            element = document.getRootElement();
        } catch (DocumentException | IOException e) {
            LOGGER.error("Failed to load xml", e);
        }
        return element;
    }

    /**
     * A new reader is built per call; if the parser does not support one of these features, the
     * SAXException becomes an IPARuntimeException.
     */
    public static SAXReader getSecureSAXReader() {
        SAXReader reader;
        try {
            reader = new SAXReader();
            reader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            reader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        } catch (SAXException e) {
            throw new IPARuntimeException("Load xml error,invalid xml file", e);
        }
        return reader;
    }

    /**
     * 压缩
     *
     * @param str 原始数据
     * @return 压缩后的字符串
     */
    public static String compress(String str) throws UnsupportedEncodingException {
        // Null or empty input returns null, whereas decompress returns such input unchanged.
        if (str == null || str.length() == 0) {
            return null;
        }
        byte[] out = null;
        String encode = URLEncoder.encode(str, StandardCharsets.UTF_8.toString());
        // URLEncoder writes spaces as '+'; this turns them into %20, for example "a b" becomes
        // "a+b" then "a%20b", and URLDecoder in decompress reads %20 back as a space. A literal
        // '+' in the input was already encoded as %2B, so the replace leaves it alone.
        encode = encode.replaceAll("\\+", "%20");
        try (ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
             GZIPOutputStream gzipOutputStream = new GZIPOutputStream(byteArrayOutputStream)) {
            gzipOutputStream.write(encode.getBytes(StandardCharsets.UTF_8));
            gzipOutputStream.flush();
            // finish writes the gzip trailer before the bytes are read out; without it the output
            // would be truncated and decompress would hit an unexpected end of stream.
            gzipOutputStream.finish();
            out = byteArrayOutputStream.toByteArray();
        } catch (IOException e) {
            LOGGER.error("compress xml exception");
            throw new IPARuntimeException("compress xml exception", e);
        }

        return new String(out, COMPRESS_CODING);
    }

    /**
     * 10485760 bytes is 10 × 1024 × 1024.
     */
    private static final Integer FILE_SIZE_MAX = 10485760;//解压xml的最大大小限制（字节），默认10M

    /**
     * 解压缩
     *
     * @param str 需要解压缩的数据
     * @return 解压缩后的字符串
     */
    public static String decompress(String str) throws UnsupportedEncodingException {
        return decompress(str, FILE_SIZE_MAX);
    }

    /**
     * fileSizeLimit must not be null because it is unboxed in the comparisons; the limit counts
     * inflated URL-encoded bytes, not the decoded text.
     */
    public static String decompress(String str, Integer fileSizeLimit) throws UnsupportedEncodingException {
        if (str == null || str.length() == 0) {
            return str;
        }
        String out = null;
        try (GZIPInputStream gis = new GZIPInputStream(new ByteArrayInputStream(str.getBytes(COMPRESS_CODING)));
             ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream()) {
            byte[] buf = new byte[1024];
            int len;
            int fileSize = 0;
            // The limit is checked before each read, so reading stops soon after the total passes
            // it. With a limit of 2048 and 1024-byte chunks, a stream of exactly 2048 bytes is
            // accepted, while a third chunk raises the total to 3072 and triggers the exception
            // below.
            while (fileSize <= fileSizeLimit && (len = gis.read(buf)) != -1) {
                fileSize += len;
                byteArrayOutputStream.write(buf, 0, len);
            }

            if (fileSize > fileSizeLimit) {
                LOGGER.error("Single xml file size can not exceed {}B.", fileSizeLimit);
                throw new IPARuntimeException("Single xml file size can not exceed {}B.", fileSizeLimit);
            }

            // The inflated bytes are the ASCII URL-encoded text, so decoding them as UTF-8 and
            // then URL-decoding restores the original string.
            out = byteArrayOutputStream.toString("utf-8");
        } catch (IOException e) {
            LOGGER.error("decompress xml exception");
            throw new IPARuntimeException("decompress xml exception", e);
        }

        return URLDecoder.decode(out, StandardCharsets.UTF_8.toString());
    }

    /**
     * 精简格式化输出xml
     *
     * @param xml 需要格式化的xml文件
     * @return 格式化后的xml文件内容
     */
    public static String getTidyXml(String xml) throws DocumentException, UnsupportedEncodingException {
        // Compact format drops the indentation and line breaks between elements.
        return formatXml(xml, OutputFormat.createCompactFormat());
    }

    /**
     * 美化格式化输出xml
     *
     * @param xml 需要格式化的xml文件
     * @return 格式化后的xml文件内容
     */
    public static String getPrettyXml(String xml) throws DocumentException, UnsupportedEncodingException {
        return formatXml(xml, OutputFormat.createPrettyPrint());
    }

    /**
     * Parses the UTF-8 bytes of xml with the restricted reader and rewrites the document in the
     * given format; parse errors, including a DOCTYPE, propagate as DocumentException.
     */
    private static String formatXml(String xml, OutputFormat format) throws DocumentException, UnsupportedEncodingException {
        //防止xxe攻击
        SAXReader reader = getSecureSAXReader();
        //读取xml文件流
        Document document = reader.read(new ByteArrayInputStream(xml.getBytes("utf-8")));
        XMLWriter writer = null;
        try (ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream()) {
            //格式化输出对象
            writer = new XMLWriter(byteArrayOutputStream, format);
            //写入文件流
            writer.write(document);
            // close flushes the writer's buffered output into the byte stream; reading the byte
            // stream before this could return empty or partial text.
            writer.close();
            //返回格式化后的内容
            return byteArrayOutputStream.toString("utf-8");
        } catch (IOException e) {
            throw new IPARuntimeException(e);
        }

    }
}
