package com.huawei.mateinfo.webservice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.huawei.mateinfo.agent.TestAgent;
import com.huawei.mateinfo.agent.config.RPAConstants;
import com.huawei.mateinfo.agent.service.httpclient.SoapRequestSender;
import com.huawei.mateinfo.agent.spi.HeartbeatService;
import com.huawei.mateinfo.ipa.common.utils.JsonUtils;

import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

import stubs.mc.ManagementCenterStandIn;

/**
 * The local web service over SOAP, called with SoapRequestSender; the agent is online with the
 * management center stand-in.
 */
class LocalWebServiceTest {
    private static ManagementCenterStandIn standIn;

    @BeforeAll
    static void startWebServer() throws Exception {
        standIn = TestAgent.start();
        // One heartbeat is sent before the web server starts, so the agent is online with the
        // management center.
        HeartbeatService.getInstance().getHeartbeatRunner().sendHeartbeat();
        WebServer.startWebServer();
    }

    @Test
    void passwordIsEncryptedThenDecrypted() throws Exception {
        // The encrypted text is fed back unchanged, so the round trip must return the original
        // "secret-1".
        Map<String, Object> encrypted = call("/password", "password", "encrypt", "value", "secret-1");
        assertEquals(Boolean.TRUE, encrypted.get("success"));
        Map<String, Object> decrypted = call("/password", "password", "decrypt", "value",
            (String) encrypted.get("result"));
        assertEquals("secret-1", decrypted.get("result"));
    }

    @Test
    void globalLicenseIsReportedUnlicensed() throws Exception {
        Map<String, Object> answer = call("/globalLicense", "controller", "query", "sessionId", "session-1");
        assertEquals(Boolean.FALSE, ((Map<?, ?>) answer.get("result")).get("licStatus"));
    }

    @Test
    void queueDataReachesTheManagementCenter() throws Exception {
        // The queue data is JSON text sent as the parameter value; call() escapes it for XML.
        Map<String, Object> answer = call("/queuedata", "queuedata", "addQueueData", "queueData",
            "{\"queueName\":\"orders\",\"inputJsonData\":\"{}\"}");
        assertEquals(Boolean.TRUE, answer.get("success"));
        // The management center's admin API is read directly to confirm the queue arrived there.
        assertTrue(standIn.admin("GET", "/queues", Map.of(), null).contains("\"orders\""));
    }

    @Test
    void fileStorageUploadsToAndDownloadsFromTheManagementCenter(@TempDir Path dir) throws Exception {
        Path report = Files.writeString(dir.resolve("report.txt"), "report body");
        Map<String, Object> uploaded = call("/fileStorage", "filestorage", "uploadFile", "fileInfo",
            "{\"filePath\":\"" + report + "\",\"fileName\":\"report.txt\",\"version\":\"1\"}");
        assertEquals(Boolean.TRUE, uploaded.get("success"));
        // The upload must appear in the management center's file list as "file_storage".
        assertTrue(standIn.admin("GET", "/files", Map.of(), null).contains("\"file_storage\""));

        // The download goes to a separate directory, so reading report.txt there proves the file
        // came back from the management center.
        Path saveDir = Files.createDirectory(dir.resolve("download"));
        Map<String, Object> downloaded = call("/fileStorage", "filestorage", "downloadFile", "fileInfo",
            "{\"filePath\":\"" + saveDir + "\",\"fileName\":\"report.txt\",\"version\":\"1\"}");
        assertEquals(Boolean.TRUE, downloaded.get("success"));
        assertEquals("report body", Files.readString(saveDir.resolve("report.txt"), StandardCharsets.UTF_8));
    }

    /**
     * Calls one operation of the local web service and returns its JSON answer as a map.
     */
    private static Map<String, Object> call(String path, String pkg, String operation, String param, String value)
        throws Exception {
        String soap = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" "
            + "xmlns:tns=\"http://" + pkg + ".webservice.mateinfo.huawei.com/\"><soapenv:Body><tns:" + operation
            + "><" + param + ">" + value.replace("&", "&amp;").replace("<", "&lt;") + "</" + param + "></tns:"
            + operation + "></soapenv:Body></soapenv:Envelope>";
        String response = SoapRequestSender.doPostSoap(RPAConstants.WEB_SERVICE_URL_PREFIX + path, soap);
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // The parser refuses any DOCTYPE in the response, so no entities are defined or expanded.
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        Document document = factory.newDocumentBuilder().parse(new InputSource(new StringReader(response)));
        // The JSON answer is the text of the first "return" element.
        return JsonUtils.parseToMap(document.getElementsByTagName("return").item(0).getTextContent());
    }
}
