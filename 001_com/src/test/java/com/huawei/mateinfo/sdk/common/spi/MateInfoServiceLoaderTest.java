package com.huawei.mateinfo.sdk.common.spi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.huawei.mateinfo.sdk.common.spi.api.MateInfoSpi;
import com.huawei.mateinfo.sdk.common.spi.selector.impl.ActiveSpisSelector;
import com.huawei.mateinfo.sdk.common.spi.selector.impl.PriorityBasedSpiSelector;
import com.huawei.mateinfo.sdk.common.spi.selector.impl.RandomSpiSelector;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/**
 * SPI loading by name, priority and group (implementations listed in the test META-INF/services).
 */
public class MateInfoServiceLoaderTest {
    /**
     * Test SPI.
     */
    public interface Greeter {
        /**
         * Implementations are found through the test META-INF/services entry for this interface.
         */
        String greet();
    }

    /**
     * Low priority, active, groups "a" and "b".
     */
    @MateInfoSpi(name = "plain", priority = 1, group = "a,b", active = true)
    public static class PlainGreeter implements Greeter {
        @Override
        public String greet() {
            return "plain";
        }
    }

    /**
     * High priority, group "b".
     */
    @MateInfoSpi(name = "fancy", priority = 10, group = "b")
    public static class FancyGreeter implements Greeter {
        @Override
        public String greet() {
            return "fancy";
        }
    }

    /**
     * Compares by greeting as a set, so order does not matter.
     */
    private static Set<String> names(List<Greeter> greeters) {
        return greeters.stream().map(Greeter::greet).collect(Collectors.toSet());
    }

    @Test
    public void loaderPicksByNamePriorityAndGroup() {
        MateInfoServiceLoader<Greeter> loader = MateInfoServiceLoader.load(Greeter.class);
        assertEquals("plain", loader.get("plain").greet());
        // The priority selector takes the highest priority: fancy (10) over plain (1).
        assertEquals("fancy", loader.get(PriorityBasedSpiSelector.create()).greet());
        // Group "a" is listed only by plain. Group "b" is listed by both.
        assertEquals(Set.of("plain"), names(loader.getManyByGroup("a")));
        assertEquals(Set.of("plain", "fancy"), names(loader.getManyByGroup("b")));
        // getAll sorts by ascending priority.
        assertEquals("fancy", loader.getAll().get(1).greet());
    }

    @Test
    public void activeSelectorKeepsActiveServicesOnly() {
        // FancyGreeter does not set active = true, so only plain is kept.
        List<Greeter> active = MateInfoServiceLoader.load(Greeter.class).getMany(ActiveSpisSelector.create());
        assertEquals(Set.of("plain"), names(active));
    }

    @Test
    public void randomSelectorDoesNotAlwaysTakeTheFirst() {
        MateInfoServiceLoader<Greeter> loader = MateInfoServiceLoader.load(Greeter.class);
        Set<String> picked = new HashSet<>();
        // If each pick is equally likely, the chance that all 100 picks land on one greeter is 2 ×
        // 0.5^100.
        for (int i = 0; i < 100; i++) {
            picked.add(loader.get(new RandomSpiSelector<>()).greet());
        }
        assertTrue(picked.containsAll(Set.of("plain", "fancy")));
    }
}
