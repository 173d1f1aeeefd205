package com.huawei.security.upload;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.huawei.security.upload.servlet.SecurityUploadHttpServletRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.mock.web.MockHttpServletRequest;

/**
 * Tests of the secure upload: suffix, header and content checks, and the form fields served by
 * the upload request wrapper.
 */
class SecureServletFileUploadTest {
    /**
     * Content that passes the header check for a .png name, as the first test shows.
     */
    private static final byte[] PNG = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n', 0, 0};

    @TempDir
    Path repository;

    private SecureServletFileUpload upload;

    @BeforeEach
    void setUp() throws Exception {
        // Every item goes to disk, so a refused upload must leave the repository empty.
        upload = new SecureServletFileUpload(new DiskFileItemFactory(0, repository.toFile()),
            new SecurityConfiguration(null));
    }

    private static MockHttpServletRequest multipart(String fileName, byte[] content) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // A text field precedes the file, so each request yields one form item and one file item.
        // The boundary XyZ must match the content type set below.
        body.write(("--XyZ\r\nContent-Disposition: form-data; name=\"title\"\r\n\r\nholiday\r\n--XyZ\r\n"
            + "Content-Disposition: form-data; name=\"file\"; filename=\"" + fileName + "\"\r\n"
            + "Content-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        body.write(content);
        body.write("\r\n--XyZ--\r\n".getBytes(StandardCharsets.UTF_8));
        MockHttpServletRequest request = new MockHttpServletRequest("POST", "/upload");
        request.setContentType("multipart/form-data; boundary=XyZ");
        request.setContent(body.toByteArray());
        return request;
    }

    private static byte[] zip(String entryName) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry(entryName));
            zip.write("text".getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return out.toByteArray();
    }

    @Test
    void allowedFileIsAcceptedAndFieldsServedAsParameters() throws Exception {
        SecurityUploadHttpServletRequest request = new SecurityUploadHttpServletRequest(multipart("a.png", PNG), upload);

        // The form field is served as a parameter although the request has no query string.
        assertEquals("holiday", request.getParameter("title"));
        assertEquals(1, request.getFileItems().size());
        assertArrayEquals(PNG, request.getFileItems().get(0).get());
    }

    @Test
    void wrongHeaderIsRefusedAndItemsDeleted() {
        byte[] gif = "GIF89a-not-a-png".getBytes(StandardCharsets.US_ASCII);

        // The suffix is allowed but the content does not start like the PNG bytes, so the header
        // check refuses it.
        assertThrows(FileUploadException.class, () -> upload.parseRequest(multipart("a.png", gif)));
        // The factory threshold of 0 writes every item to disk. An empty listing shows that the
        // refused upload also deleted the form field item.
        assertArrayEquals(new File[0], repository.toFile().listFiles());
    }

    @Test
    void wrongSuffixIsRefused() {
        assertThrows(FileUploadException.class, () -> upload.parseRequest(multipart("run.exe", PNG)));
    }

    @Test
    void zipContentIsCheckedByEngine() throws Exception {
        List<FileItem> accepted = upload.parseRequest(multipart("docs.zip", zip("docs/readme.txt")));
        // Two items: the title field and the zip file.
        assertEquals(2, accepted.size());
        // Accepted items stay on disk until deleted. They are removed here so the later check sees
        // only what the refused upload leaves.
        accepted.forEach(FileItem::delete);
        // The allowed .zip suffix passes. The parent path segments in the entry name make the
        // content check refuse it.
        assertThrows(FileUploadException.class, () -> upload.parseRequest(multipart("evil.zip", zip("../../etc/x"))));
        assertArrayEquals(new File[0], repository.toFile().listFiles());
    }
}
