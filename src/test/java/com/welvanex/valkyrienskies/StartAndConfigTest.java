/*
 * Checks the add-on's start and its config file: what the first start writes, registers and logs;
 * how WelvaNexValkyrienSkiesConfig.load reads, raises and defaults values and when it rewrites the
 * file; how negative values fall back to the base mod's settings; and that a base mod reload
 * rereads the file. Files of the test's own go in a JUnit temporary folder.
 */
package com.welvanex.valkyrienskies;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welvanex.world.BruceAnchorRegistry;

import example.HostExample;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StartAndConfigTest {
    /**
     * load leaves a file that starts with this line as it is, and rewrites one without it.
     */
    private static final String HEADER = "# Raft Bruce ValkyrienSkies config.\n";

    @TempDir
    Path dir;

    @AfterEach
    void restoreDefaults() throws Exception {
        TestHost.useConfig("");
    }

    @Test
    void startWritesDefaultConfigRegistersProviderAndLogs() {
        // TestHost deleted any old file before starting the mod, so this is the default file the
        // start wrote.
        assertTrue(TestHost.START_FILE.startsWith(HEADER));
        assertTrue(TestHost.START_FILE.contains("\nvalkyrienSkiesAnchorScanIntervalTicks = 40\n"));
        assertEquals(1, BruceAnchorRegistry.providers().size());
        assertInstanceOf(ValkyrienSkiesAnchorProvider.class, BruceAnchorRegistry.providers().get(0));
        assertTrue(TestHost.START_LOG.contains("Raft Bruce ValkyrienSkies initialized"), TestHost.START_LOG);
    }

    @Test
    void configFileValuesAreReadBack() throws Exception {
        Path file = dir.resolve("c.toml");
        Files.writeString(file, HEADER + "[valkyrienskies]\nenabled = false\ndebugLogging = true\n"
                + "valkyrienSkiesAnchorScanIntervalTicks = 10\nallowAttackValkyrienSkiesShips = false\n"
                + "valkyrienSkiesAttackCooldownSeconds = 7\nvalkyrienSkiesBlockBreakSeconds = 4\n"
                + "valkyrienSkiesDamageRequiredToInterrupt = 2.5\nvalkyrienSkiesHitsRequiredToInterrupt = 6\n"
                + "allowBreakingValkyrienSkiesBlocks = false\n");
        // The record takes enabled, debugLogging, interval, allowAttack, cooldown, break seconds,
        // damage, hits and allowBreaking in that order. The section line does not stop the values
        // after it from being read.
        assertEquals(new WelvaNexValkyrienSkiesConfig(false, true, 10, false, 7, 4, 2.5D, 6, false),
                WelvaNexValkyrienSkiesConfig.load(file));
    }

    @Test
    void readerRaisesMinimumsDefaultsBadOrMissingValuesAndCutsSpacedComments() throws Exception {
        Path file = dir.resolve("c.toml");
        Files.writeString(file, HEADER + "debugLogging = true # on\nvalkyrienSkiesAnchorScanIntervalTicks = 0\n"
                + "valkyrienSkiesAttackCooldownSeconds = -5\nvalkyrienSkiesBlockBreakSeconds = 40#x\n"
                + "valkyrienSkiesDamageRequiredToInterrupt = -3.5\nvalkyrienSkiesHitsRequiredToInterrupt = lots\n");
        // A comment after a space is cut, but 40#x has no space and is a bad number, giving -1.
        // Interval 0 rises to 1, -5 and -3.5 rise to -1, lots defaults to -1, and the absent
        // switches default to true.
        assertEquals(new WelvaNexValkyrienSkiesConfig(true, true, 1, true, -1, -1, -1.0D, -1, true),
                WelvaNexValkyrienSkiesConfig.load(file));
    }

    @Test
    void onlyAFileWithoutTheHeaderIsRewrittenFromTheValuesRead() throws Exception {
        Path bare = dir.resolve("bare.toml");
        // The -2 is raised to 1 and written back that way, and the rewritten file loads to the
        // same config.
        Files.writeString(bare, "valkyrienSkiesBlockBreakSeconds = 7\nvalkyrienSkiesAnchorScanIntervalTicks = -2\n");
        WelvaNexValkyrienSkiesConfig config = WelvaNexValkyrienSkiesConfig.load(bare);
        String rewritten = Files.readString(bare);
        assertTrue(rewritten.startsWith(HEADER));
        assertTrue(rewritten.contains("\nvalkyrienSkiesBlockBreakSeconds = 7\n") && rewritten.contains("\nvalkyrienSkiesAnchorScanIntervalTicks = 1\n"));
        assertEquals(config, WelvaNexValkyrienSkiesConfig.load(bare));

        Path kept = dir.resolve("kept.toml");
        // With the header present, the file stays byte for byte.
        Files.writeString(kept, HEADER + "valkyrienSkiesBlockBreakSeconds = 7\n");
        WelvaNexValkyrienSkiesConfig.load(kept);
        assertEquals(HEADER + "valkyrienSkiesBlockBreakSeconds = 7\n", Files.readString(kept));
    }

    @Test
    void unreadableFileGivesDefaults() throws Exception {
        // A folder where the file should be cannot be read as one.
        Path folder = Files.createDirectory(dir.resolve("a-folder.toml"));
        // A one-element array carries the result out of the lambda, which can only capture
        // effectively final locals.
        WelvaNexValkyrienSkiesConfig[] loaded = new WelvaNexValkyrienSkiesConfig[1];
        String log = TestHost.stderrOf(() -> loaded[0] = WelvaNexValkyrienSkiesConfig.load(folder));
        assertEquals(WelvaNexValkyrienSkiesConfig.defaults(), loaded[0]);
        assertTrue(log.contains("Failed to load Valkyrien Skies config"), log);
    }

    @Test
    void baseModReloadReadsTheFileAgainAndDisablingStopsEveryLookup() throws Exception {
        assertTrue(TestHost.provider().findAnchorForPlayer(TestHost.WORLD.player(), HostExample.SETTINGS).isPresent());
        // useConfig runs the base mod's reload listeners, and the add-on's listener rereads this
        // file.
        TestHost.useConfig("enabled = false\n");
        assertFalse(WelvaNexValkyrienSkies.config().enabled());
        assertTrue(TestHost.provider().scan(TestHost.WORLD.level(), HostExample.SETTINGS).isEmpty());
        assertTrue(TestHost.provider().findAnchorForPlayer(TestHost.WORLD.player(), HostExample.SETTINGS).isEmpty());
        assertTrue(TestHost.provider().findNearestAnchor(TestHost.WORLD.level(), HostExample.SETTINGS, 0.5D, 62.0D, 0.5D, 16.0D).isEmpty());
    }

    @Test
    void negativeValuesInheritTheBaseModsSettings() {
        // -1, -2 and -0.5 all take the values in SETTINGS: 30 s, 3 s, 6.0 and 3. Zero is kept as
        // the add-on's own value, so only values below zero inherit.
        WelvaNexValkyrienSkiesConfig inherit = new WelvaNexValkyrienSkiesConfig(true, false, 40, true, -1, -2, -0.5D, -1, true);
        assertEquals(30, inherit.effectiveAttackCooldownSeconds(HostExample.SETTINGS));
        assertEquals(3, inherit.effectiveBlockBreakSeconds(HostExample.SETTINGS));
        assertEquals(6.0D, inherit.effectiveDamageRequiredToInterrupt(HostExample.SETTINGS));
        assertEquals(3, inherit.effectiveHitsRequiredToInterrupt(HostExample.SETTINGS));
        WelvaNexValkyrienSkiesConfig own = new WelvaNexValkyrienSkiesConfig(true, false, 40, true, 0, 0, 0.0D, 0, true);
        assertEquals(0, own.effectiveAttackCooldownSeconds(HostExample.SETTINGS));
        assertEquals(0, own.effectiveBlockBreakSeconds(HostExample.SETTINGS));
        assertEquals(0.0D, own.effectiveDamageRequiredToInterrupt(HostExample.SETTINGS));
        assertEquals(0, own.effectiveHitsRequiredToInterrupt(HostExample.SETTINGS));
    }
}
