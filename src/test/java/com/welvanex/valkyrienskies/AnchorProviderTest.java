/*
 * Checks the provider's three lookups and what makes an anchor valid, in worlds from
 * HostExample.World where the raft floats in water and a second ship stands on stone. Every lookup
 * goes through the one provider that TestHost takes from the registry, with the base mod's
 * SETTINGS. Tests that only read use the shared TestHost.WORLD; those that add or move players
 * build their own world.
 */
package com.welvanex.valkyrienskies;

import static example.HostExample.SETTINGS;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welvanex.world.RaftAnchor;

import example.HostExample.World;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class AnchorProviderTest {
    private static final World WORLD = TestHost.WORLD;

    private static String raftName(World world) {
        return "valkyrienskies_ship@" + world.raft().getId();
    }

    @Test
    void scanGivesOneValidAnchorPerShipOnlyOnIntervalTicks() {
        World world = World.create(62.0D);
        TestHost.addPlayer(world, 0.5D, 63.0D, 1.5D);
        // The level ticks after each check, so ticks 0 to 40 are scanned and only 0 and 40 fall on
        // the default interval of 40; the land ship never appears, having no water near it.
        for (int tick = 0; tick <= 40; tick++, world.level().tick()) {
            List<RaftAnchor> anchors = TestHost.provider().scan(world.level(), SETTINGS);
            if (tick % 40 == 0) {
                assertEquals(List.of(raftName(world)), anchors.stream().map(RaftAnchor::getDebugName).toList(), "tick " + tick);
            } else {
                assertTrue(anchors.isEmpty(), "tick " + tick);
            }
        }
    }

    @Test
    void findAnchorForPlayerGivesTheValidShipNearThePlayer() {
        assertEquals(raftName(WORLD), TestHost.provider().findAnchorForPlayer(WORLD.player(), SETTINGS).orElseThrow().getDebugName());
    }

    @Test
    void shipsThePlayerOrItsVehicleIsSeatedOnCountWherever() {
        // The seat sits at a deck spot in the raft's own block coordinates, far from anything in
        // the world, so standing there alone finds nothing. Riding it counts, whether directly or
        // through a boat that rides it.
        Entity seat = new Entity(WORLD.level(), 0.5F, 0.5F);
        seat.setPos(new Vec3(1001.5D, 65.0D, 1001.5D));
        ServerPlayer seated = new ServerPlayer(WORLD.level());
        seated.setPos(new Vec3(1001.5D, 65.5D, 1001.5D));
        assertTrue(TestHost.provider().findAnchorForPlayer(seated, SETTINGS).isEmpty());

        seated.startRiding(seat);
        assertEquals(raftName(WORLD), TestHost.provider().findAnchorForPlayer(seated, SETTINGS).orElseThrow().getDebugName());
        Entity boat = new Entity(WORLD.level(), 1.4F, 0.6F);
        boat.startRiding(seat);
        seated.startRiding(boat);
        assertEquals(raftName(WORLD), TestHost.provider().findAnchorForPlayer(seated, SETTINGS).orElseThrow().getDebugName());
    }

    @Test
    void findNearestAnchorGivesTheValidShipWithinTheRadius() {
        // Bruce's spot is 7 blocks east of the anchor at x 0.5 and 5 past the raft's east edge at
        // x 2.5, so a radius of 16 reaches it and 4 does not.
        assertEquals(raftName(WORLD), TestHost.provider().findNearestAnchor(WORLD.level(), SETTINGS, 7.5D, 62.2D, 0.5D, 16.0D).orElseThrow().getDebugName());
        assertTrue(TestHost.provider().findNearestAnchor(WORLD.level(), SETTINGS, 7.5D, 62.2D, 0.5D, 4.0D).isEmpty());
    }

    @Test
    void anAnchorNeedsARelevantPlayerAndWaterNearTheShip() {
        World world = World.create(62.0D);
        // Here the player is over the land ship and 24.5 blocks from the raft, more than the
        // player radius of 16 in SETTINGS: one ship has a player but no water, the other water but
        // no player.
        world.player().setPos(new Vec3(25.0D, 63.0D, 0.0D));
        ValkyrienSkiesRaftAnchor land = new ValkyrienSkiesRaftAnchor(world.level(), world.landShip().getId(), SETTINGS);
        assertTrue(land.hasPlayerNearby());
        assertFalse(land.isValid());
        ValkyrienSkiesRaftAnchor raft = new ValkyrienSkiesRaftAnchor(world.level(), world.raft().getId(), SETTINGS);
        assertFalse(raft.hasPlayerNearby());
        assertFalse(raft.isValid());
        assertFalse(new ValkyrienSkiesRaftAnchor(world.level(), 999L, SETTINGS).isValid());
    }
}
