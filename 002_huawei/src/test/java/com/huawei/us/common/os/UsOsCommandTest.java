package com.huawei.us.common.os;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UsOsCommandTest {
    @Test
    void allowedCommandRunsAndReturnsItsOutput(@TempDir Path dir) throws IOException {
        Path file = Files.write(dir.resolve("hello.txt"), "hello".getBytes(StandardCharsets.UTF_8));
        // Needs cat on the path of a Unix-like system.
        assertEquals("hello", UsOSSafeUtils.runtimeTrimExec("cat", file.toString()));
    }

    @Test
    void commandOutsideAllowListIsRefused() {
        // The two entry points refuse differently: runtimeExec with IOException, setCommand with
        // IllegalArgumentException.
        assertThrows(IOException.class, () -> UsOSUtils.runtimeExec(new String[] {"rm", "-rf", "x"}));
        assertThrows(IllegalArgumentException.class,
            () -> UsProcessBuilderUtils.setCommand(new ProcessBuilder(), "reboot"));
    }

    @Test
    void argumentCarryingAnInjectionIsRefused() {
        // The ";" is refused even though no shell would read it here.
        assertThrows(IllegalArgumentException.class,
            () -> UsProcessBuilderUtils.getProcessBuilder("cat", "a.txt;reboot"));
    }

    @Test
    void checkEngineScreensArguments() {
        assertTrue(UsOSWsfTools.checkCommandByWsf(List.of("-l", "hello.txt")));
        assertFalse(UsOSWsfTools.checkCommandByWsf(List.of("$(id)")));
    }

    @Test
    void encodeForOsEscapesShellCharacters() {
        // Each space and ";" gets a backslash in front.
        assertEquals("my\\ file\\;x", UsOSWsfTools.encodeForOS("my file;x"));
    }

    @Test
    void preEncodeKeepsAnArgumentWithSpacesAsOne() {
        List<String> command =
            UsProcessBuilderUtils.getProcessBuilderByPreEncode(List.of("cat", "%s"), List.of("my file")).command();
        // "%s" becomes the encoded argument, which stays one list item instead of splitting at the
        // space.
        assertEquals(List.of("cat", "my\\ file"), command);
    }
}
