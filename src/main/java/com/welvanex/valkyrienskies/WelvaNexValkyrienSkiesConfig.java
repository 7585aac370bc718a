/*
 * Immutable Valkyrien Skies compatibility settings read from a simple key = value file. load
 * creates the directory and a default file, parses lines into a string map, and builds the record
 * through from, which applies defaults and minimum clamps. A file lacking the header comment is
 * rewritten in the canonical layout with the parsed values. Negative override values mean inherit,
 * resolved against the base WelvaNex settings by the effective methods; an I/O failure yields
 * defaults.
 */
package com.welvanex.valkyrienskies;

import com.welvanex.config.WelvaNexSettings;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

public record WelvaNexValkyrienSkiesConfig(
        boolean enabled,
        boolean debugLogging,
        int valkyrienSkiesAnchorScanIntervalTicks,
        boolean allowAttackValkyrienSkiesShips,
        int valkyrienSkiesAttackCooldownSeconds,
        int valkyrienSkiesBlockBreakSeconds,
        double valkyrienSkiesDamageRequiredToInterrupt,
        int valkyrienSkiesHitsRequiredToInterrupt,
        boolean allowBreakingValkyrienSkiesBlocks
) {
    public static WelvaNexValkyrienSkiesConfig defaults() {
        // Defaults: enabled, no debug logging, a 40-tick scan interval, attacks and block breaking
        // allowed, and all four overrides at -1 so they inherit.
        return new WelvaNexValkyrienSkiesConfig(true, false, 40, true, -1, -1, -1.0D, -1, true);
    }

    public static WelvaNexValkyrienSkiesConfig load(Path path) {
        try {
            Files.createDirectories(path.getParent());
            if (Files.notExists(path)) {
                Files.writeString(path, defaultToml(defaults()), StandardCharsets.UTF_8);
            }
            Map<String, String> values = parse(Files.readString(path, StandardCharsets.UTF_8));
            WelvaNexValkyrienSkiesConfig config = from(values);
            // The file is read a second time for the header check; a hand-written file without the
            // header is replaced, dropping its comments and unknown keys and writing back clamped
            // values, so interval = 0 is saved as 1.
            if (!Files.readString(path, StandardCharsets.UTF_8).contains("# Raft Bruce ValkyrienSkies config.")) {
                Files.writeString(path, defaultToml(config), StandardCharsets.UTF_8);
            }
            return config;
        } catch (IOException ex) {
            // Any IOException, including one from the rewrite after a successful parse, discards
            // the parsed values and returns defaults.
            WelvaNexValkyrienSkies.LOGGER.error("Failed to load Valkyrien Skies config at {}. Using defaults.", path, ex);
            return defaults();
        }
    }

    /**
     * Any negative value, not only -1, falls back to the base WelvaNex setting. The same rule
     * holds for the three methods below.
     */
    public int effectiveAttackCooldownSeconds(WelvaNexSettings baseSettings) {
        // Zero is kept as a real override: -1 with a base of 5 gives 5, while 0 gives 0.
        return valkyrienSkiesAttackCooldownSeconds < 0 ? baseSettings.raftAttackCooldownSeconds() : valkyrienSkiesAttackCooldownSeconds;
    }

    public int effectiveBlockBreakSeconds(WelvaNexSettings baseSettings) {
        return valkyrienSkiesBlockBreakSeconds < 0 ? baseSettings.raftBlockBreakSeconds() : valkyrienSkiesBlockBreakSeconds;
    }

    public double effectiveDamageRequiredToInterrupt(WelvaNexSettings baseSettings) {
        return valkyrienSkiesDamageRequiredToInterrupt < 0.0D ? baseSettings.damageRequiredToInterruptRaftAttack() : valkyrienSkiesDamageRequiredToInterrupt;
    }

    public int effectiveHitsRequiredToInterrupt(WelvaNexSettings baseSettings) {
        return valkyrienSkiesHitsRequiredToInterrupt < 0 ? baseSettings.hitsRequiredToInterruptRaftAttack() : valkyrienSkiesHitsRequiredToInterrupt;
    }

    /**
     * Each key falls back to its default when missing or unparsable; minimums clamp the interval
     * to at least 1 and the overrides to at least -1, so -5 becomes -1.
     */
    private static WelvaNexValkyrienSkiesConfig from(Map<String, String> values) {
        WelvaNexValkyrienSkiesConfig d = defaults();
        return new WelvaNexValkyrienSkiesConfig(
                bool(values, "enabled", d.enabled),
                bool(values, "debugLogging", d.debugLogging),
                integer(values, "valkyrienSkiesAnchorScanIntervalTicks", d.valkyrienSkiesAnchorScanIntervalTicks, 1),
                bool(values, "allowAttackValkyrienSkiesShips", d.allowAttackValkyrienSkiesShips),
                integer(values, "valkyrienSkiesAttackCooldownSeconds", d.valkyrienSkiesAttackCooldownSeconds, -1),
                integer(values, "valkyrienSkiesBlockBreakSeconds", d.valkyrienSkiesBlockBreakSeconds, -1),
                decimal(values, "valkyrienSkiesDamageRequiredToInterrupt", d.valkyrienSkiesDamageRequiredToInterrupt, -1.0D),
                integer(values, "valkyrienSkiesHitsRequiredToInterrupt", d.valkyrienSkiesHitsRequiredToInterrupt, -1),
                bool(values, "allowBreakingValkyrienSkiesBlocks", d.allowBreakingValkyrienSkiesBlocks)
        );
    }

    private static Map<String, String> parse(String content) {
        Map<String, String> values = new HashMap<>();
        // Keys are flattened across sections because section headers are skipped, so a key
        // repeated anywhere in the file takes its last value.
        for (String line : content.lines().toList()) {
            String trimmed = line.trim();
            if (trimmed.isEmpty() || trimmed.startsWith("#") || trimmed.startsWith("[")) continue;
            int equals = trimmed.indexOf('=');
            // An index of 0 or below skips lines with no '=' and lines that start with '='.
            if (equals <= 0) continue;
            String key = trimmed.substring(0, equals).trim();
            String value = trimmed.substring(equals + 1).trim();
            // A trailing comment is cut only when preceded by a space: "a = 1#x" keeps "1#x",
            // which then fails to parse and falls back. Quotes are not stripped either.
            int comment = value.indexOf(" #");
            if (comment >= 0) value = value.substring(0, comment).trim();
            values.put(key, value);
        }
        return values;
    }

    private static String defaultToml(WelvaNexValkyrienSkiesConfig config) {
        StringBuilder sb = new StringBuilder();
        // This header line is the exact text load looks for to decide whether to rewrite the file.
        sb.append("# Raft Bruce ValkyrienSkies config.\n");
        sb.append("# This file contains only Valkyrien Skies compatibility settings.\n\n");
        append(sb, "enabled", config.enabled, "Enables Valkyrien Skies anchor detection.", "Allowed values: true, false.");
        append(sb, "debugLogging", config.debugLogging, "Writes extra server logs for Valkyrien Skies ship scans and attacks.", "Allowed values: true, false.");
        append(sb, "valkyrienSkiesAnchorScanIntervalTicks", config.valkyrienSkiesAnchorScanIntervalTicks, "Server tick interval for scanning Valkyrien Skies ships.", "Allowed values: integer >= 1. 20 ticks = 1 second.");
        append(sb, "allowAttackValkyrienSkiesShips", config.allowAttackValkyrienSkiesShips, "Allows Bruce to perform raft attacks against Valkyrien Skies ships.", "Allowed values: true, false.");
        append(sb, "valkyrienSkiesAttackCooldownSeconds", config.valkyrienSkiesAttackCooldownSeconds, "Cooldown between Valkyrien Skies ship attacks. -1 inherits raftAttackCooldownSeconds from WelvaNex.", "Allowed values: integer seconds >= 0, or -1 to inherit.");
        append(sb, "valkyrienSkiesBlockBreakSeconds", config.valkyrienSkiesBlockBreakSeconds, "Continuous attack time required before one Valkyrien Skies ship block is removed. -1 inherits raftBlockBreakSeconds from WelvaNex.", "Allowed values: integer seconds >= 1, or -1 to inherit.");
        append(sb, "valkyrienSkiesDamageRequiredToInterrupt", config.valkyrienSkiesDamageRequiredToInterrupt, "Accumulated player damage required to interrupt a Valkyrien Skies ship attack. -1 inherits damageRequiredToInterruptRaftAttack from WelvaNex.", "Allowed values: decimal >= 0, or -1 to inherit.");
        append(sb, "valkyrienSkiesHitsRequiredToInterrupt", config.valkyrienSkiesHitsRequiredToInterrupt, "Player hit count required to interrupt a Valkyrien Skies ship attack when WelvaNex uses HITS mode. -1 inherits hitsRequiredToInterruptRaftAttack.", "Allowed values: integer >= 1, or -1 to inherit.");
        append(sb, "allowBreakingValkyrienSkiesBlocks", config.allowBreakingValkyrienSkiesBlocks, "Allows completed raft attacks to remove the selected Valkyrien Skies ship block without drops.", "Allowed values: true, false.");
        return sb.toString();
    }

    private static void append(StringBuilder sb, String key, Object value, String description, String values) {
        sb.append("# ").append(description).append('\n');
        sb.append("# ").append(values).append('\n');
        // Values are printed with string conversion, so the default decimal appears as -1.0.
        sb.append(key).append(" = ").append(value).append("\n\n");
    }

    private static boolean bool(Map<String, String> values, String key, boolean fallback) {
        // Any value other than a case-insensitive "true" gives false, so "yes" yields false rather
        // than the fallback.
        return values.containsKey(key) ? Boolean.parseBoolean(values.get(key)) : fallback;
    }

    private static int integer(Map<String, String> values, String key, int fallback, int min) {
        try {
            // Integer.parseInt rejects "40.0", which falls back to the default, while "0" with a
            // minimum of 1 is clamped up to 1.
            return values.containsKey(key) ? Math.max(min, Integer.parseInt(values.get(key))) : fallback;
        } catch (NumberFormatException ex) {
            return fallback;
        }
    }

    private static double decimal(Map<String, String> values, String key, double fallback, double min) {
        try {
            // Integer text is accepted as a decimal, so "2" becomes 2.0, and "-3" is clamped to
            // -1.0.
            return values.containsKey(key) ? Math.max(min, Double.parseDouble(values.get(key))) : fallback;
        } catch (NumberFormatException ex) {
            return fallback;
        }
    }
}
