/*
 * Converts between JAXB-bound objects and XML: unmarshalling from a stream or file and marshalling
 * to a string, file or stream. Unmarshalling gives JAXB a SAXSource built on the XMLReader of
 * XmlParserUtil.getSecureSAXReader, so the same DOCTYPE and external-entity limits apply. The File
 * and String overloads delegate to the stream overloads, and failures are logged and then raised
 * as IPAXmlUnmarshalException or IPAXmlMarshalException with no cause attached.
 */
package com.huawei.mateinfo.ipa.common.utils;

import com.huawei.mateinfo.ipa.exception.IPAXmlMarshalException;
import com.huawei.mateinfo.ipa.exception.IPAXmlUnmarshalException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.transform.sax.SAXSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public abstract class XmlUtils {
    private static final Logger LOGGER = LoggerFactory.getLogger(XmlUtils.class);

    /**
     * xml流转换为java对象
     *
     * @param reader xml输入流
     * @param clazz  java对象类类型
     * @param <T>    java对象类型
     * @return java对象
     */
    public static <T> T unmarshal(InputStream reader, Class<T> clazz) {
        JAXBContext context;
        Unmarshaller unmarshaller;
        T bean;
        try {
            // A context is built for clazz on every call, and the cast to T below is unchecked, so
            // a root element bound to another type is not caught in this method.
            context = JAXBContext.newInstance(clazz);
            // Reusing the configured XMLReader makes JAXB parse with the DOCTYPE and
            // external-entity limits; this method does not close the caller's stream itself.
            XMLReader xmlReader = XmlParserUtil.getSecureSAXReader().getXMLReader();
            InputSource inputSource = new InputSource(reader);
            SAXSource source = new SAXSource(xmlReader, inputSource);
            unmarshaller = context.createUnmarshaller();
            bean = (T) unmarshaller.unmarshal(source);
        } catch (JAXBException | SAXException e) {
            LOGGER.error("Failed to unmarshal xml to bean.", e);
            throw new IPAXmlUnmarshalException();
        }
        return bean;
    }

    /**
     * xml文件转换为java对象
     *
     * @param xmlFile xml文件
     * @param clazz   转换的目标java对象的类
     * @param <T>     目标java对象的类型
     * @return java对象
     */
    public static <T> T unmarshal(File xmlFile, Class<T> clazz) {
        // The file stream is closed after unmarshalling; a missing file or an I/O error on open or
        // close becomes IPAXmlUnmarshalException.
        try (InputStream inputStream = CommonFileTool.openFileInputStream(xmlFile)) {
            return unmarshal(inputStream, clazz);
        } catch (FileNotFoundException e) {
            LOGGER.error("Failed to unmarshal xml file to bean. The file does not found.");
            throw new IPAXmlUnmarshalException();
        } catch (IOException e) {
            LOGGER.error("Failed to unmarshal xml file to bean.");
            throw new IPAXmlUnmarshalException();
        }
    }

    /**
     * java对象转为xml字符串内容
     *
     * @param bean java对象
     * @param <T>  java对象类型
     * @return 转换后的xml字符串数据
     */
    public static <T> String marshal(T bean) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        marshal(bean, outputStream);
        // Decodes as UTF-8 to match the JAXB_ENCODING that the stream overload sets.
        return new String(outputStream.toByteArray(), StandardCharsets.UTF_8);
    }

    /**
     * java对象转为xml并保存到目标文件
     *
     * @param bean       待保存到文件的对象
     * @param targetFile 目标文件
     * @param <T>        对象类型
     */
    public static <T> void marshal(T bean, File targetFile) {
        // The file stream is closed after writing; I/O errors on open or close become
        // IPAXmlMarshalException.
        try (OutputStream outputStream = CommonFileTool.openFileOutputStream(targetFile)) {
            marshal(bean, outputStream);
        } catch (IOException e) {
            LOGGER.error("Failed to marshal bean to file.", e);
            throw new IPAXmlMarshalException();
        }
    }

    /**
     * java对象转为xml内容
     *
     * @param bean   java对象
     * @param target 输出流
     * @param <T>    java对象类型
     */
    public static <T> void marshal(T bean, OutputStream target) {
        JAXBContext context;
        Marshaller marshaller;
        try {
            // The context comes from the bean's runtime class, so bean must not be null and that
            // class must be bindable as a root element; output is indented UTF-8, and the target
            // stream is left open for the caller.
            context = JAXBContext.newInstance(bean.getClass());
            marshaller = context.createMarshaller();
            marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
            marshaller.setProperty(Marshaller.JAXB_ENCODING, "UTF-8");
            marshaller.marshal(bean, target);
        } catch (JAXBException e) {
            LOGGER.error("Failed to marshal bean to xml.", e);
            throw new IPAXmlMarshalException();
        }
    }
}
