/*
 * Holds the add-on's shared static state: the config directory and the currently loaded config.
 * init must run first; it stores the directory, loads the config, registers a listener so WelvaNex
 * reloads re-read the file, and registers the anchor provider. Before init, config() throws with a
 * message while debug quietly logs nothing.
 */
package com.welvanex.valkyrienskies;

import com.welvanex.WelvaNex;
import com.welvanex.world.BruceAnchorRegistry;

import java.nio.file.Path;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class WelvaNexValkyrienSkies {
    public static final String MOD_ID = "raft_bruce_valkyrienskies";
    public static final String MOD_NAME = "Raft Bruce ValkyrienSkies";
    public static final String CONFIG_FILE_NAME = "raft_bruce_valkyrienskies.toml";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    /**
     * Set only by init; calling reloadConfig before init fails on configDir.resolve.
     */
    private static Path configDir;
    private static WelvaNexValkyrienSkiesConfig config;

    private WelvaNexValkyrienSkies() {
    }

    public static void init(Path configDirectory) {
        configDir = Objects.requireNonNull(configDirectory, "configDirectory");
        // Loading comes before the provider is registered, so the provider's calls to config()
        // find a value.
        reloadConfig();
        WelvaNex.registerConfigReloadListener(WelvaNexValkyrienSkies::reloadConfig);
        BruceAnchorRegistry.registerProvider(new ValkyrienSkiesAnchorProvider());
        LOGGER.info("{} initialized", MOD_NAME);
    }

    public static void reloadConfig() {
        config = WelvaNexValkyrienSkiesConfig.load(configDir.resolve(CONFIG_FILE_NAME));
    }

    public static WelvaNexValkyrienSkiesConfig config() {
        return Objects.requireNonNull(config, "Raft Bruce ValkyrienSkies has not been initialized");
    }

    public static void debug(String message, Object ... args) {
        // Messages use SLF4J placeholders, and the prefix is concatenated before them; they go out
        // at info level, not debug.
        if (config != null && config.debugLogging()) {
            LOGGER.info("[debug] " + message, args);
        }
    }
}
