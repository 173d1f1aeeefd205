package examples.ipa;

import com.huawei.mateinfo.ipa.common.service.encrypt.EncryptUtils;
import com.huawei.mateinfo.ipa.common.service.file.CommonFileService;
import com.huawei.mateinfo.ipa.common.service.file.constants.Folder;
import com.huawei.mateinfo.ipa.common.service.log.AuditLogServiceAdapter;
import com.huawei.mateinfo.ipa.exception.IPARuntimeException;
import com.huawei.mateinfo.ipa.runtime.spi.encrypt.EncryptService;
import com.huawei.mateinfo.ipa.runtime.spi.file.FileService;
import com.huawei.mateinfo.ipa.runtime.spi.log.AuditLogService;
import com.huawei.mateinfo.ipa.runtime.spi.log.OperationResult;
import com.huawei.mateinfo.sdk.common.spring.SpringContext;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;

import org.springframework.context.MessageSource;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.support.StaticMessageSource;

/**
 * Example of the runtime adapters of 007 in an application's Spring context: the application
 * supplies in-memory beans for the file, encryption and audit log services and the
 * "rpaMessageSource" bean; the adapters find them in the context on each call.
 */
public final class IpaAdaptersExample {
    private IpaAdaptersExample() {
    }

    public static void main(String[] args) throws Exception {
        // Closing the context at the end of the block ends the beans, including the in-memory keys
        // and files.
        try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(Beans.class)) {
            // The context must be registered before the first adapter call, because the adapters
            // look up their beans in it on each call.
            SpringContext.setApplicationContext(context);

            File report = File.createTempFile("report", ".txt");
            Files.write(report.toPath(), "quarterly figures".getBytes(StandardCharsets.UTF_8));
            String folder = Folder.COMMON_FOLDER.getFolderName();
            String batchId = CommonFileService.getInstance().uploadFile(report, folder);
            System.out.println("uploaded " + report.getName() + " to folder '" + folder + "' as " + batchId);
            // The file service takes the folder first, then the file id.
            ByteArrayOutputStream download = new ByteArrayOutputStream();
            CommonFileService.getInstance().downloadFile(folder, batchId, download);
            System.out.println("downloaded: " + download.toString(StandardCharsets.UTF_8.name()));
            Files.delete(report.toPath());

            try {
                // The report was already deleted above, so this call shows only how the folder is
                // handled. Only IPARuntimeException is caught.
                CommonFileService.getInstance().uploadFile(report, "elsewhere");
            } catch (IPARuntimeException e) {
                System.out.println("upload to folder 'elsewhere' refused: " + e.getMessage());
            }

            // The decrypt on the next lines works because the same encryption bean, and the key it
            // keeps in memory, serves both calls.
            String cipher = EncryptUtils.getInstance().encrypt("db-password");
            System.out.println("encrypted: " + cipher);
            System.out.println("decrypted: " + EncryptUtils.getInstance().decrypt(cipher));

            // Only the report's name is used, so its earlier deletion does not matter here.
            AuditLogServiceAdapter.getInstance().log("Files", "Upload report", report.getName(), OperationResult.SUCCESS);
        }
    }

    /**
     * The beans the application supplies.
     */
    @Configuration
    public static class Beans {
        @Bean
        public FileService fileService() {
            return new InMemoryFileService();
        }

        @Bean
        public EncryptService encryptService() {
            return new InMemoryEncryptService();
        }

        @Bean
        public AuditLogService auditLogService() {
            // Every overload ends in log(String): the four parts are joined with " | ".
            return new AuditLogService() {
                @Override
                public void log(String message) {
                    System.out.println("audit: " + message);
                }

                @Override
                public void log(String module, String operationDescription, String targetObject,
                    String additionInfo) {
                    log(module + " | " + operationDescription + " | " + targetObject + " | " + additionInfo);
                }

                @Override
                public void log(String module, String operationDescription, String targetObject,
                    OperationResult operationResult) {
                    log(module, operationDescription, targetObject, operationResult.getResult());
                }
            };
        }

        @Bean
        public MessageSource rpaMessageSource() {
            StaticMessageSource messages = new StaticMessageSource();
            // The message code is the English text itself, registered for Locale.ROOT.
            messages.addMessage("File folder not exist.", Locale.ROOT, "The file folder does not exist.");
            return messages;
        }
    }
}
