package examples.ipa;

import com.huawei.mateinfo.ipa.runtime.spi.file.FileService;
import com.huawei.mateinfo.ipa.runtime.spi.file.FileSummary;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The application's file storage: files kept in memory by folder and id (a batch id per upload).
 */
public class InMemoryFileService implements FileService {
    /**
     * Both maps are keyed by "folder/id". names holds the file's name at upload time.
     */
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();

    private final Map<String, String> names = new ConcurrentHashMap<>();

    @Override
    public String uploadFile(String path, String folder) {
        return uploadFile(new File(path), folder);
    }

    @Override
    public String uploadFile(File file, String folder) {
        // Every upload gets a new random id, so uploading the same file twice keeps two copies.
        String id = UUID.randomUUID().toString();
        try {
            // The content is copied at upload, so later changes to the file are not seen. If the
            // read fails, neither map gets an entry.
            files.put(folder + "/" + id, Files.readAllBytes(file.toPath()));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        names.put(folder + "/" + id, file.getName());
        return id;
    }

    @Override
    public String uploadFile(FileSummary fileEntity, String folder) {
        throw new UnsupportedOperationException("Uploads by file summary are not kept in memory.");
    }

    @Override
    public String uploadFile(FileSummary fileEntity, String folder, Integer protectionParam) {
        // The protection parameter is ignored, so this also always refuses.
        return uploadFile(fileEntity, folder);
    }

    @Override
    public void downloadFile(String folder, String fileId, String path) {
        // The file is written under the name it had at upload.
        downloadFile(folder, fileId, path, names.get(folder + "/" + fileId));
    }

    @Override
    public void downloadFile(String folder, String fileId, String path, String filePath) {
        try {
            Files.write(Paths.get(path, filePath), content(folder, fileId));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public void downloadFile(String fileId, OutputStream outputStream) {
        // Looks up by id alone: the first key ending in "/id" decides the folder, which is the
        // part before the last slash. With no match, nothing is written and no error is raised.
        files.keySet().stream().filter(key -> key.endsWith("/" + fileId)).findFirst()
            .ifPresent(key -> downloadFile(key.substring(0, key.lastIndexOf('/')), fileId, outputStream));
    }

    @Override
    public void downloadFile(String folder, String fileId, OutputStream outputStream) {
        try {
            outputStream.write(content(folder, fileId));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public InputStream downloadFile(String folder, String fileId) {
        return new ByteArrayInputStream(content(folder, fileId));
    }

    @Override
    public FileSummary getFileSummary(String folder, String fileId) {
        // The summary is empty and only signals that the file exists.
        return isFileExist(folder, fileId) ? new FileSummary() : null;
    }

    @Override
    public FileSummary getFileSummary(String fileId) {
        return files.keySet().stream().anyMatch(key -> key.endsWith("/" + fileId)) ? new FileSummary() : null;
    }

    @Override
    public void deleteFile(String folder, String fileId) {
        files.remove(folder + "/" + fileId);
        names.remove(folder + "/" + fileId);
    }

    @Override
    public void deleteFile(List<String> fileIds, String folder) {
        fileIds.forEach(id -> deleteFile(folder, id));
    }

    @Override
    public String createTempFolder() {
        return createTempFolder("ipa");
    }

    @Override
    public String createTempFolder(String folderRoot) {
        try {
            return Files.createTempDirectory(folderRoot).toString();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public boolean validateFileHeader(String path, String type) {
        // Only the type is checked. The file's bytes are not read.
        return supportFileType(type);
    }

    @Override
    public String getSupportFileType() {
        return ".zip,.csv,.txt";
    }

    @Override
    public boolean supportFileType(String type) {
        // This is a substring test on the list, so both "csv" and ".csv" are accepted.
        return getSupportFileType().contains(type);
    }

    @Override
    public boolean isFileExist(String folder, String fileId) {
        return files.containsKey(folder + "/" + fileId);
    }

    private byte[] content(String folder, String fileId) {
        byte[] content = files.get(folder + "/" + fileId);
        if (content == null) {
            // Any read of an unknown folder and id pair fails here with IllegalArgumentException.
            throw new IllegalArgumentException("No file " + fileId + " in folder " + folder);
        }
        return content;
    }
}
