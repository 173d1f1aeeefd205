package com.huawei.mateinfo.ipa.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.huawei.mateinfo.ipa.common.service.file.CommonFileService;
import com.huawei.mateinfo.ipa.common.service.file.constants.Folder;
import com.huawei.mateinfo.ipa.exception.IPARuntimeException;
import com.huawei.mateinfo.sdk.common.spring.SpringContext;

import java.util.Locale;

import org.junit.jupiter.api.Test;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.context.support.StaticMessageSource;

/**
 * i18n exceptions resolved through the rpaMessageSource bean, and the folder catalogue that guards
 * uploads.
 */
class AdapterContextTest {
    @Test
    void exceptionsResolveMessagesAndUnknownFoldersAreRefused() {
        StaticMessageSource messages = new StaticMessageSource();
        messages.addMessage("file.folder.missing", Locale.ROOT, "Folder {0} does not exist.");
        // Keys without a message resolve to the key itself instead of throwing.
        messages.setUseCodeAsDefaultMessage(true);
        GenericApplicationContext context = new GenericApplicationContext();
        // The exceptions look messages up under this bean name.
        context.registerBean("rpaMessageSource", StaticMessageSource.class, () -> messages);
        context.refresh();
        // The context is installed before the exception is built, so its message can be resolved.
        SpringContext.setApplicationContext(context);

        IPARuntimeException e = new IPARuntimeException("file.folder.missing", "tmp");
        // "tmp" fills the {0} placeholder.
        assertEquals("Folder tmp does not exist.", e.getMessage());
        assertEquals("file.folder.missing", e.getMessageI18nKey());
        assertEquals("tmp", e.getParams()[0]);

        assertTrue(Folder.isFolderName("COMMON"));
        assertTrue(Folder.supportType("queue", ".csv"));
        assertFalse(Folder.supportType("queue", ".zip"));
        // 20 MiB, i.e. 20 * 1024 * 1024 = 20,971,520 bytes.
        assertEquals(20 * 1024 * 1024, Folder.FILE_PARAM_FOLDER.getMaxFileSize());
        // "nowhere" is no known folder, so the upload is refused.
        assertThrows(IPARuntimeException.class, () -> CommonFileService.getInstance().uploadFile("a.zip", "nowhere"));
    }
}
