/*
 * Starts one ExampleHost over a temporary game directory whose config file already holds one valid
 * value, one of the wrong type and one out of range, then checks how the mod loads, corrects and
 * writes back that file, ignores config events for other specs, and answers /furiamemory report
 * and clean. The tests share the host and FuriaConfig's static fields, so a value one test sets
 * stays for the next.
 */
package com.example.examplemod;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.config.ModConfigEvent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubhost.ExampleHost;

/** Start, config and the /furiamemory command, through the example host. */
class FuriaMemoryHostTest {

    @TempDir
    static Path gameDir;
    static Path configFile;
    static ExampleHost host;

    @BeforeAll
    static void start() throws Exception {
        configFile = Files.createDirectories(gameDir.resolve("config")).resolve("furiamemory-common.toml");
        // listTagTrim = false is kept; "yes" is not a boolean, so stringTagDedup falls back to its
        // default, true; 150 is above the range and is clamped to 99.
        Files.writeString(configFile, """
                [modules]
                listTagTrim = false
                stringTagDedup = "yes"
                [tuning]
                minHitRatePercent = 150
                """);
        host = ExampleHost.start(gameDir);
    }

    @Test
    void configIsLoadedCorrectedAndWrittenBack() throws Exception {
        assertFalse(FuriaConfig.listTagTrim);
        assertTrue(FuriaConfig.stringTagDedup);
        assertEquals(99, FuriaConfig.minHitRatePercent);
        String written = Files.readString(configFile);
        // The written file holds the corrections and also the keys absent from the input, such as
        // bakedQuadVertexDedup, at their defaults.
        assertTrue(written.contains("minHitRatePercent = 99") && written.contains("bakedQuadVertexDedup = true"));
    }

    @Test
    void eventsForAnotherSpecLeaveTheMirrorsAlone() {
        ForgeConfigSpec.Builder builder = new ForgeConfigSpec.Builder();
        builder.defineInRange("minHitRatePercent", 5, 0, 99);
        FuriaConfig.minHitRatePercent = 77;
        // A Loading event for the spec named other must leave the mirror at 77 though it defines
        // the same key; the Reloading event for the mod's own config restores 99 from the file.
        host.modBus.post(new ModConfigEvent.Loading(new ModConfig(ModConfig.Type.COMMON, builder.build(), "other")));
        assertEquals(77, FuriaConfig.minHitRatePercent);
        host.modBus.post(new ModConfigEvent.Reloading(ModLoadingContext.get().configs.get(0)));
        assertEquals(99, FuriaConfig.minHitRatePercent);
    }

    @Test
    void reportListsEveryModuleAndCompatibility() throws Exception {
        List<String> chat = host.command("/furiamemory report");
        assertEquals("=== Furia Memory - Report ===", chat.get(0));
        assertTrue(chat.contains("[Model Geometry Module (client-side)]"), chat::toString);
        assertEquals("  ModernFix not installed: lazyDataFixer on.", chat.get(chat.size() - 1));
    }

    @Test
    void cleanThenCooldownThenConfigEditWithoutRestart() throws Exception {
        List<String> first = host.command("/furiamemory clean");
        assertTrue(first.get(1).matches("  Heap: \\d+ MB -> \\d+ MB"), first::toString);
        assertEquals("  Modules reactivated: 0", first.get(3));
        assertTrue(first.get(4).matches("  Committed / Max: \\d+ MB / \\d+ MB"), first::toString);
        // A second clean within the configured 30 seconds is refused.
        assertEquals("  Cooldown: try again in 30s", host.command("/furiamemory clean").get(1));

        // Changing every 'Seconds = 30' in the file to 0 lets the next clean run at once; this
        // passes only if the edit is picked up without a restart.
        Files.writeString(configFile, Files.readString(configFile).replace("Seconds = 30", "Seconds = 0"));
        assertTrue(host.command("/furiamemory clean").get(1).startsWith("  Heap: "));
    }
}
