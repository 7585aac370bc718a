/*
 * Drives raft anchors through the RaftAnchor calls the base mod makes: readings, permission and
 * timings, the choice of a target face in beginRaftAttack, steering Bruce to that face, what
 * interrupts an attack, and cancelling or completing it. Each test takes a fresh anchor through
 * TestHost.raftAnchor, from the shared world unless it changes blocks. Config changes go through
 * TestHost.useConfig, and restoreDefaults writes an empty config back after every test so no
 * setting reaches the next.
 */
package com.welvanex.valkyrienskies;

import static com.welvanex.valkyrienskies.TestHost.assertVec;
import static example.HostExample.SETTINGS;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welvanex.config.BruceDifficulty;
import com.welvanex.config.RaftAttackInterruptMode;
import com.welvanex.config.WelvaNexSettings;
import com.welvanex.world.RaftAnchor;

import example.HostExample;
import example.HostExample.World;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4d;
import org.joml.Vector3d;
import org.joml.primitives.AABBi;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.valkyrienskies.mod.api.ValkyrienSkies;

class RaftAttackTest {
    private static final World WORLD = TestHost.WORLD;
    private static final BlockPos CHEST = new BlockPos(1000, 64, 1000);

    private final Mob bruce = new Mob(WORLD.level(), 2.0F, 1.5F);

    @AfterEach
    void restoreDefaults() throws Exception {
        TestHost.useConfig("");
    }

    private static WelvaNexSettings settings(boolean enabled, BruceDifficulty difficulty, RaftAttackInterruptMode mode) {
        return new WelvaNexSettings(enabled, difficulty, 32.0D, 16.0D, 30, 3, 6.0D, 3, mode);
    }

    @Test
    void anchorReadings() {
        RaftAnchor anchor = TestHost.raftAnchor(WORLD);
        assertVec(0.5D, 63.0D, 0.5D, anchor.getPosition());
        // The ship is created moving (2, 0, 0); per tick that reads as 0.1, the 2 spread over 20
        // ticks.
        assertVec(0.1D, 0.0D, 0.0D, anchor.getVelocity());
        assertEquals(List.of(WORLD.player()), anchor.getNearbyPlayers());
        // The id is built from the hash of the level's name and the ship id, so a second lookup of
        // the same ship gives an equal id.
        assertEquals(Optional.of(new UUID("minecraft:overworld".hashCode(), WORLD.raft().getId())), anchor.stableId());
        assertEquals(anchor.stableId(), TestHost.raftAnchor(WORLD).stableId());
        assertEquals("valkyrienskies_ship@" + WORLD.raft().getId(), anchor.getDebugName());
    }

    @Test
    void relevantPlayersComeNearestFirst() {
        World world = World.create(62.0D);
        Entity seat = new Entity(world.level(), 0.5F, 0.5F);
        seat.setPos(new Vec3(1001.5D, 65.0D, 1001.5D));
        ServerPlayer swimmer = TestHost.addPlayer(world, 4.6D, 62.5D, 0.5D);
        ServerPlayer rider = TestHost.addPlayer(world, -3.0D, 63.0D, 0.5D);
        rider.startRiding(seat);
        // This player stands at y 64, above the water rather than in it and off the raft, and is
        // expected to be left out.
        TestHost.addPlayer(world, 5.5D, 64.0D, 0.5D);
        List<Player> players = new ValkyrienSkiesRaftAnchor(world.level(), world.raft().getId(), SETTINGS).getNearbyPlayers();
        // Nearest first: the deck player, 1.0 from the anchor's x 0.5, then the rider, counted
        // through its seat in the raft's block range, then the swimmer at 4.1.
        assertEquals(List.of(world.player(), rider, swimmer), players);
    }

    @Test
    void attackPermissionAndTimings() {
        RaftAnchor anchor = TestHost.raftAnchor(WORLD);
        assertTrue(anchor.canAttackRaft(SETTINGS));
        assertFalse(anchor.canAttackRaft(settings(true, BruceDifficulty.PEACEFUL, RaftAttackInterruptMode.DAMAGE)));
        assertFalse(anchor.canAttackRaft(settings(false, BruceDifficulty.NORMAL, RaftAttackInterruptMode.DAMAGE)));
        // The add-on's own values are -1 by default, so the 30 s cooldown and 3 s break time come
        // from SETTINGS.
        assertEquals(30, anchor.raftAttackCooldownSeconds(SETTINGS));
        assertEquals(3, anchor.raftBlockBreakSeconds(SETTINGS));
    }

    @Test
    void beginTargetsAWetWaterlineFaceFarFromTheCentreFacingOutOnce() {
        RaftAnchor anchor = TestHost.raftAnchor(WORLD);
        assertTrue(anchor.beginRaftAttack());
        // The chosen face is the chest's north side, local (0, 0, -1).
        assertVec(0.0D, 0.0D, -1.0D, anchor.localSideFromWorld(Vec3.f_82478_));
        // The chest's centre maps to world (-1, 62.5, 1.5) and its north face to x -1.5. The spot
        // therefore lies 1.08 out from that face, level with the chest's middle in z.
        assertVec(-2.58D, 61.66D, 1.5D, anchor.attackPosition(bruce, 0.0D, Vec3.f_82478_));
        assertFalse(anchor.beginRaftAttack());
    }

    @Test
    void targetFacePrefersWaterAndTheWaterlineLayerElseTheLowest() {
        World world = World.create(62.0D);
        // Replacing the block outside the chest's north face at the waterline takes that face's
        // water away, and the south side (0, 0, 1) is chosen instead.
        world.level().m_7731_(new BlockPos(-2, 62, 1), Blocks.f_50016_.m_49966_(), 3);
        RaftAnchor dried = TestHost.raftAnchor(world);
        assertTrue(dried.beginRaftAttack());
        assertVec(0.0D, 0.0D, 1.0D, dried.localSideFromWorld(Vec3.f_82478_));
        // These are the outside blocks of the other corners' north and south faces; with all four
        // replaced, the west side (-1, 0, 0) is chosen.
        for (BlockPos pos : List.of(new BlockPos(-2, 62, -1), new BlockPos(3, 62, 1), new BlockPos(3, 62, -1))) {
            world.level().m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
        }
        RaftAnchor cornersDried = TestHost.raftAnchor(world);
        assertTrue(cornersDried.beginRaftAttack());
        assertVec(-1.0D, 0.0D, 0.0D, cornersDried.localSideFromWorld(Vec3.f_82478_));

        // Sunk to 61, layer 62 holds only the deck block, whose north face maps to world x -0.5.
        // The spot (-1.58, 61.66, 0.5) is the same 1.08 out from it.
        RaftAnchor sunk = TestHost.raftAnchor(World.create(61.0D));
        assertTrue(sunk.beginRaftAttack());
        assertVec(-1.58D, 61.66D, 0.5D, sunk.attackPosition(bruce, 0.0D, Vec3.f_82478_));
        // At 64 no block touches the water, so the lowest layer is used: the same chest face, its
        // spot raised by 2, the raftY difference.
        RaftAnchor high = TestHost.raftAnchor(World.create(64.0D));
        assertTrue(high.beginRaftAttack());
        assertVec(-2.58D, 63.66D, 1.5D, high.attackPosition(bruce, 0.0D, Vec3.f_82478_));
    }

    @Test
    void beginRefusesAnInvalidShipADisallowedAttackAndAShipWithoutFaces() throws Exception {
        World world = World.create(62.0D);
        assertFalse(new ValkyrienSkiesRaftAnchor(world.level(), world.landShip().getId(), SETTINGS).beginRaftAttack());
        // No blocks are placed inside this ship's box, so it has no face to target. The player 2
        // blocks from its middle at (0.5, 62, 5.5) makes it relevant, and the radius of 1 keeps
        // the raft, 5 blocks away, out.
        ValkyrienSkies.createShip(world.level(), new AABBi(3000, 64, 3000, 3002, 65, 3002),
                new Matrix4d().translate(0.5D, 62.0D, 5.5D).translate(-3001.0D, -64.0D, -3001.0D), new Vector3d());
        world.player().setPos(new Vec3(0.5D, 62.5D, 3.5D));
        RaftAnchor empty = TestHost.provider().findNearestAnchor(world.level(), SETTINGS, 0.5D, 62.5D, 5.5D, 1.0D).orElseThrow();
        assertFalse(empty.beginRaftAttack());
        TestHost.useConfig("allowAttackValkyrienSkiesShips = false\n");
        RaftAnchor raft = TestHost.raftAnchor(WORLD);
        assertFalse(raft.canAttackRaft(SETTINGS));
        assertFalse(raft.beginRaftAttack());
    }

    @Test
    void approachFollowsTheShipsRotation() {
        RaftAnchor anchor = TestHost.raftAnchor(WORLD);
        // Before an attack, sides follow the quarter turn: world west (-1, 0, 0) is local north
        // (0, 0, -1), and back.
        assertVec(0.0D, 0.0D, -1.0D, anchor.localSideFromWorld(new Vec3(-1.0D, 0.0D, 0.0D)));
        assertVec(-1.0D, 0.0D, 0.0D, anchor.worldSideFromLocal(new Vec3(0.0D, 0.0D, -1.0D)));
        anchor.beginRaftAttack();
        // Once the attack has begun, the chosen face's world side, west, comes back, although
        // local (1, 0, 0) alone would turn to (0, 0, -1).
        assertVec(-1.0D, 0.0D, 0.0D, anchor.worldSideFromLocal(new Vec3(1.0D, 0.0D, 0.0D)));
        bruce.setPos(new Vec3(7.5D, 62.2D, 0.5D));
        assertFalse(anchor.isWithinAttackReach(bruce, Vec3.f_82478_));
        assertFalse(anchor.isNearMissCorrectionCandidate(bruce, Vec3.f_82478_));
        // The gap is the horizontal distance to the spot (-2.58, _, 1.5): 7.5 + 2.58 = 10.08 in x,
        // and 0.5 - 1.5 = -1 in z.
        assertEquals(Math.hypot(10.08D, 1.0D), anchor.horizontalGapToAnchor(bruce), 1.0E-6);

        Vec3 spot = anchor.attackPosition(bruce, 0.0D, Vec3.f_82478_);
        // Three blocks above the spot, Bruce is ready to latch yet not within reach, so latching
        // is expected to allow that height and reach is not.
        bruce.setPos(spot.m_82549_(new Vec3(0.0D, 3.0D, 0.0D)));
        assertFalse(anchor.isWithinAttackReach(bruce, Vec3.f_82478_));
        assertTrue(anchor.isReadyToLatch(bruce, Vec3.f_82478_));
        bruce.setPos(spot);
        assertTrue(anchor.isWithinAttackReach(bruce, Vec3.f_82478_));
        assertTrue(anchor.isNearMissCorrectionCandidate(bruce, Vec3.f_82478_));
        assertEquals(0.0D, anchor.horizontalGapToAnchor(bruce), 1.0E-6);
        // A lead of 20 ticks at 0.1 per tick moves the spot 2 blocks east, with the ship's drift.
        assertVec(spot.f_82479_ + 2.0D, spot.f_82480_, spot.f_82481_, anchor.attackPosition(bruce, 20.0D, Vec3.f_82478_));
    }

    @Test
    void hitsOrDamageInterruptAndCancelEndsTheAttack() {
        RaftAnchor anchor = TestHost.raftAnchor(WORLD);
        anchor.beginRaftAttack();
        anchor.applyBruceDamage(2.5F);
        anchor.applyBruceDamage(2.5F);
        // SETTINGS needs 6.0 damage: two hits of 2.5 make 5.0, and the third makes 7.5.
        assertFalse(anchor.hasTakenInterruptDamage(SETTINGS));
        anchor.applyBruceDamage(2.5F);
        assertTrue(anchor.hasTakenInterruptDamage(SETTINGS));
        // Cancelling leaves nothing for tickRaftAttack to finish, and the next begin starts the
        // damage count from zero.
        anchor.cancelRaftAttack();
        assertFalse(anchor.tickRaftAttack(60, 60));
        assertTrue(anchor.beginRaftAttack());
        assertFalse(anchor.hasTakenInterruptDamage(SETTINGS));
    }

    @Test
    void hitsModeCountsHitsAndOtherModesSumDamage() {
        WelvaNexSettings hits = settings(true, BruceDifficulty.NORMAL, RaftAttackInterruptMode.HITS);
        RaftAnchor anchor = TestHost.raftAnchor(WORLD);
        anchor.applyBruceDamage(50.0F);
        anchor.applyBruceDamage(-45.0F);
        // After 50 and -45, DAMAGE mode still finds at least 6.0, so the negative amount adds
        // nothing, while HITS mode has only 2 of its 3 hits; neither count needs a begun attack.
        assertFalse(anchor.hasTakenInterruptDamage(hits));
        assertTrue(anchor.hasTakenInterruptDamage(SETTINGS));
        RaftAnchor struck = TestHost.raftAnchor(WORLD);
        for (int hit = 0; hit < 3; hit++) {
            struck.applyBruceDamage(-4.0F);
        }
        // Three hits of -4.0 reach the 3 hits but add no damage.
        assertTrue(struck.hasTakenInterruptDamage(hits));
        assertFalse(struck.hasTakenInterruptDamage(SETTINGS));
    }

    @Test
    void completionRemovesTheTargetBlockWithoutDropsOnceTheTimeIsUp() {
        World world = World.create(62.0D);
        HostExample.Chest chest = (HostExample.Chest) world.level().m_7702_(CHEST);
        RaftAnchor anchor = TestHost.raftAnchor(world);
        anchor.beginRaftAttack();
        // The attack is done only once the elapsed ticks reach the required ones: 59 of 60 is not
        // enough, 60 of 60 is.
        assertFalse(anchor.tickRaftAttack(59, 60));
        assertTrue(anchor.tickRaftAttack(60, 60));
        anchor.completeRaftAttack();
        assertTrue(world.level().m_8055_(CHEST).m_60795_());
        assertNull(world.level().m_7702_(CHEST));
        assertTrue(chest.items.isEmpty());
        // The bottom layer's 12 blocks, one of them the chest, plus the deck block made 13; 12
        // remain.
        assertEquals(12, HostExample.blockCount(world.level(), world.raft()));
        assertFalse(anchor.tickRaftAttack(60, 60));
    }

    @Test
    void completionWithBreakingSwitchedOffOnlyEndsTheAttack() throws Exception {
        TestHost.useConfig("allowBreakingValkyrienSkiesBlocks = false\n");
        World world = World.create(62.0D);
        RaftAnchor anchor = TestHost.raftAnchor(world);
        anchor.beginRaftAttack();
        anchor.completeRaftAttack();
        assertFalse(world.level().m_8055_(CHEST).m_60795_());
        assertFalse(anchor.tickRaftAttack(60, 60));
    }

    @Test
    void debugLoggingLogsTheTargetChoiceAndTheRemoval() throws Exception {
        TestHost.Action attack = () -> {
            RaftAnchor anchor = TestHost.raftAnchor(World.create(62.0D));
            anchor.beginRaftAttack();
            anchor.completeRaftAttack();
        };
        assertFalse(TestHost.stderrOf(attack).contains("[debug]"));
        TestHost.useConfig("debugLogging = true\n");
        String log = TestHost.stderrOf(attack);
        // Both lines name the chest's block in the ship's own coordinates, and the target line
        // also names its north side.
        assertTrue(log.contains("Bruce selected Valkyrien Skies target block 1000, 64, 1000 side north"), log);
        assertTrue(log.contains("Bruce removed Valkyrien Skies ship block 1000, 64, 1000"), log);
    }
}
