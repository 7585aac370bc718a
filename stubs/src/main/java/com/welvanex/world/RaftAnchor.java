// Stand-in for the WelvaNex base mod's RaftAnchor: something Bruce attacks as a raft; the base mod
// drives the whole attack through this type.
package com.welvanex.world;

import com.welvanex.config.WelvaNexSettings;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public interface RaftAnchor {
    Vec3 getPosition();

    Vec3 getVelocity();

    Level getLevel();

    boolean isValid();

    boolean hasPlayerNearby();

    List<Player> getNearbyPlayers();

    boolean isPlayerInWaterNearAnchor(Player player);

    void applyBruceDamage(float amount);

    boolean hasTakenInterruptDamage(WelvaNexSettings settings);

    boolean canAttackRaft(WelvaNexSettings settings);

    int raftAttackCooldownSeconds(WelvaNexSettings settings);

    int raftBlockBreakSeconds(WelvaNexSettings settings);

    boolean usesSurfaceRaftAttackMovement();

    boolean usesExactRaftAttackContact();

    boolean beginRaftAttack();

    boolean tickRaftAttack(int elapsedTicks, int requiredTicks);

    void cancelRaftAttack();

    void completeRaftAttack();

    String getDebugName();

    Optional<UUID> stableId();

    boolean isWithinAttackReach(Mob mob, Vec3 side);

    boolean isReadyToLatch(Mob mob, Vec3 side);

    boolean isNearMissCorrectionCandidate(Mob mob, Vec3 side);

    double horizontalGapToAnchor(Mob mob);

    Vec3 attackPosition(Mob mob, double leadTicks, Vec3 side);

    Vec3 localSideFromWorld(Vec3 worldSide);

    Vec3 worldSideFromLocal(Vec3 localSide);

    /** Squared horizontal distance from the mob to its attack position now. */
    default double horizontalDistanceToAttackPositionSqr(Mob mob, Vec3 side) {
        Vec3 gap = mob.m_20182_().m_82546_(attackPosition(mob, 0.0D, side));
        return gap.f_82479_ * gap.f_82479_ + gap.f_82481_ * gap.f_82481_;
    }
}
