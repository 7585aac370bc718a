/*
 * Fields and the static block run in textual order when a test first touches this class. CONFIG is
 * resolved and WORLD built before the block deletes any old file and starts the mod, keeping what
 * the start logs and writes.
 */
package com.welvanex.valkyrienskies;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.welvanex.WelvaNex;
import com.welvanex.world.BruceAnchorRegistry;
import com.welvanex.world.RaftAnchor;
import com.welvanex.world.RaftAnchorProvider;

import example.HostExample;
import example.HostExample.World;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

/** Starts the mod once as the example's loader does, and shares the example's world. */
final class TestHost {
    static final Path CONFIG = FabricLoader.getInstance().getConfigDir().resolve(WelvaNexValkyrienSkies.CONFIG_FILE_NAME);
    static final String START_LOG;
    static final String START_FILE;
    static final World WORLD = World.create(62.0D);

    static {
        try {
            Files.deleteIfExists(CONFIG);
            START_LOG = stderrOf(HostExample::startMod);
            START_FILE = Files.readString(CONFIG);
        } catch (Exception ex) {
            // A static initializer cannot throw checked exceptions, so they are wrapped; every
            // test touching TestHost then fails.
            throw new ExceptionInInitializerError(ex);
        }
    }

    private TestHost() {
    }

    static RaftAnchorProvider provider() {
        // Index 0 is the add-on's provider, the one the start registers, as StartAndConfigTest
        // checks.
        return BruceAnchorRegistry.providers().get(0);
    }

    static RaftAnchor raftAnchor(World world) {
        // The world's player stands on the raft, so this gives the raft's anchor.
        return provider().findAnchorForPlayer(world.player(), HostExample.SETTINGS).orElseThrow();
    }

    /** Puts a new player into the world's level at x, y, z. */
    static ServerPlayer addPlayer(World world, double x, double y, double z) {
        ServerPlayer player = new ServerPlayer(world.level());
        player.setPos(new Vec3(x, y, z));
        world.level().addEntity(player);
        return player;
    }

    /** Writes the add-on's config file and lets the base mod reload its config. */
    static void useConfig(String content) throws IOException {
        Files.writeString(CONFIG, content);
        WelvaNex.reloadConfig();
    }

    interface Action {
        void run() throws Exception;
    }

    static String stderrOf(Action action) throws Exception {
        PrintStream original = System.err;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        // Autoflush sends every write to the buffer, and finally restores the old stream even when
        // the action throws.
        System.setErr(new PrintStream(captured, true));
        try {
            action.run();
        } finally {
            System.setErr(original);
        }
        return captured.toString();
    }

    static void assertVec(double x, double y, double z, Vec3 actual) {
        // Compares x with f_82479_, y with f_82480_ and z with f_82481_, each within 1e-6.
        assertEquals(x, actual.f_82479_, 1.0E-6, "x of " + actual);
        assertEquals(y, actual.f_82480_, 1.0E-6, "y of " + actual);
        assertEquals(z, actual.f_82481_, 1.0E-6, "z of " + actual);
    }
}
