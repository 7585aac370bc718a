/*
 * Lets a mob treat a Valkyrien Skies ship, found by id in a server level, as a raft it can attack.
 * Every query looks the ship up again, so a ship that has gone away makes the queries fall back to
 * the zero vector or to false. An attack runs in a fixed order. beginRaftAttack picks and stores
 * one exposed horizontal face of a solid ship block near the waterline and resets the damage
 * counters. tickRaftAttack reports when enough ticks have passed. completeRaftAttack may remove
 * that block, then clears all attack state through cancelRaftAttack. The contact and reach helpers
 * turn the stored block and face into world-space points for placing the mob.
 */
package com.welvanex.valkyrienskies;

import com.welvanex.config.BruceDifficulty;
import com.welvanex.config.RaftAttackInterruptMode;
import com.welvanex.config.WelvaNexSettings;
import com.welvanex.world.RaftAnchor;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.OptionalInt;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.Clearable;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3d;
import org.joml.Vector3dc;
import org.joml.primitives.AABBdc;
import org.joml.primitives.AABBic;
import org.valkyrienskies.core.api.ships.Ship;
import org.valkyrienskies.mod.api.ValkyrienSkies;

public final class ValkyrienSkiesRaftAnchor implements RaftAnchor {
    /**
     * Extra gap beyond half a block plus half the mob's width, so the contact point in
     * attackPosition sits just outside the attacked face.
     */
    private static final double CONTACT_MARGIN = 0.08D;
    /**
     * Height inside the target block, in ship-local block units, of the aim point, which is kept
     * low in the block.
     */
    private static final double LOWER_SIDE_LOCAL_Y = 0.14D;
    /**
     * Share of the mob's height subtracted from the aim point's world Y, so the aim point drops
     * further below the block's lower edge for taller mobs.
     */
    private static final double BRUCE_VISUAL_BITE_HEIGHT_RATIO = 0.32D;
    /**
     * Only these four faces are tested when looking for exposed faces, so tops and bottoms of
     * blocks are never attack targets.
     */
    private static final Direction[] HORIZONTAL_DIRECTIONS = {
        Direction.NORTH,
        Direction.SOUTH,
        Direction.WEST,
        Direction.EAST
    };

    private final ServerLevel level;
    private final long shipId;
    private final WelvaNexSettings baseSettings;
    /**
     * Set together with targetBlock and targetSide in beginRaftAttack and cleared together in
     * cancelRaftAttack; targetBlock is a shipyard position and targetSide is a ship-local face.
     */
    private boolean raftAttackStarted;
    /**
     * Running totals since the attack began, compared against configured limits in
     * hasTakenInterruptDamage.
     */
    private float bruceDamage;
    private int bruceHits;
    private BlockPos targetBlock;
    private Direction targetSide;

    public ValkyrienSkiesRaftAnchor(final ServerLevel level, final long shipId, final WelvaNexSettings baseSettings) {
        this.level = level;
        this.shipId = shipId;
        this.baseSettings = baseSettings;
    }

    @Override
    public Vec3 getPosition() {
        final Ship ship = this.ship();
        // The null check must come before the box is read; a missing ship or box yields the zero
        // vector as a fallback position.
        if (ship == null || ship.getWorldAABB() == null) {
            return Vec3.f_82478_;
        }

        final AABBdc box = ship.getWorldAABB();
        // Centre of the world box, e.g. X from 10 to 14 gives 12.
        return new Vec3((box.minX() + box.maxX()) * 0.5D, (box.minY() + box.maxY()) * 0.5D, (box.minZ() + box.maxZ()) * 0.5D);
    }

    public Vec3 getVelocity() {
        final Ship ship = this.ship();
        if (ship == null) {
            return Vec3.f_82478_;
        }
        // Ship velocity is per second; scale to per tick.
        final Vector3dc velocity = ship.getVelocity();
        return new Vec3(velocity.x() * 0.05D, velocity.y() * 0.05D, velocity.z() * 0.05D);
    }

    public Level getLevel() {
        return this.level;
    }

    @Override
    public boolean isValid() {
        final Ship ship = this.ship();
        // Short-circuit order matters, because hasWaterNearShip reads the world box and must only
        // run after both null checks pass.
        return ship != null && ship.getWorldAABB() != null && this.hasPlayerNearby() && this.hasWaterNearShip(ship);
    }

    public boolean hasPlayerNearby() {
        return !this.getNearbyPlayers().isEmpty();
    }

    public List<Player> getNearbyPlayers() {
        final Vec3 center = this.getPosition();
        final double radius = this.baseSettings.playerDetectionRadius();
        // The query box is a cube with side twice the radius, centred on the ship, so it reaches
        // the radius along each axis.
        final AABB box = AABB.m_165882_(center, radius * 2.0D, radius * 2.0D, radius * 2.0D);
        // Entities pass two player predicates, then isPlayerRelevantToShip, and are sorted by
        // their distance value to the centre, nearest first.
        return this.level.m_6443_(Player.class, box, player -> !player.m_5833_() && player.m_6084_())
            .stream()
            .filter(this::isPlayerRelevantToShip)
            .sorted(Comparator.comparingDouble(player -> player.m_20238_(center)))
            .toList();
    }

    public boolean isPlayerInWaterNearAnchor(final Player player) {
        // The last test compares a squared distance with the squared radius, e.g. radius 16 gives
        // a limit of 256.
        return player.m_6084_()
            && !player.m_5833_()
            && !player.m_20159_()
            && player.m_20069_()
            && player.m_20238_(this.getPosition()) <= this.baseSettings.playerDetectionRadius() * this.baseSettings.playerDetectionRadius();
    }

    public void applyBruceDamage(final float amount) {
        // Negative amounts are clamped to zero, so they never lower the total, yet they still
        // count as a hit.
        this.bruceDamage += Math.max(0.0F, amount);
        this.bruceHits++;
    }

    public boolean hasTakenInterruptDamage(final WelvaNexSettings settings) {
        final WelvaNexValkyrienSkiesConfig config = WelvaNexValkyrienSkies.config();
        // HITS mode compares the hit count; every other mode compares the damage total.
        if (settings.raftAttackInterruptMode() == RaftAttackInterruptMode.HITS) {
            return this.bruceHits >= config.effectiveHitsRequiredToInterrupt(settings);
        }
        return this.bruceDamage >= config.effectiveDamageRequiredToInterrupt(settings);
    }

    public boolean canAttackRaft(final WelvaNexSettings settings) {
        final WelvaNexValkyrienSkiesConfig config = WelvaNexValkyrienSkies.config();
        // A negative effective cooldown also disables attacks on ships.
        return settings.enabled()
            && settings.difficultyMode() != BruceDifficulty.PEACEFUL
            && config.enabled()
            && config.allowAttackValkyrienSkiesShips()
            && config.effectiveAttackCooldownSeconds(settings) >= 0;
    }

    public int raftAttackCooldownSeconds(final WelvaNexSettings settings) {
        return WelvaNexValkyrienSkies.config().effectiveAttackCooldownSeconds(settings);
    }

    public int raftBlockBreakSeconds(final WelvaNexSettings settings) {
        return WelvaNexValkyrienSkies.config().effectiveBlockBreakSeconds(settings);
    }

    /**
     * Fixed answers for ship anchors: no surface movement, and exact contact through
     * attackPosition.
     */
    public boolean usesSurfaceRaftAttackMovement() {
        return false;
    }

    public boolean usesExactRaftAttackContact() {
        return true;
    }

    public boolean beginRaftAttack() {
        // A second call while an attack is running returns false, so the target is never changed
        // until cancel or complete.
        if (this.raftAttackStarted || !this.isValid() || !WelvaNexValkyrienSkies.config().allowAttackValkyrienSkiesShips()) {
            return false;
        }
        final AttackTarget target = this.selectAttackTarget();
        if (target == null) {
            WelvaNexValkyrienSkies.debug("No safe Valkyrien Skies attack block found for ship {}", this.shipId);
            return false;
        }
        this.targetBlock = target.pos();
        this.targetSide = target.side();
        this.raftAttackStarted = true;
        // Counters restart here, so hits taken before this attack don't count toward interruption.
        this.bruceDamage = 0.0F;
        this.bruceHits = 0;
        WelvaNexValkyrienSkies.debug(
            "Bruce selected Valkyrien Skies target block {} side {} on ship {}",
            this.targetBlock.m_123344_(),
            this.targetSide.m_122433_(),
            this.shipId
        );
        return true;
    }

    public boolean tickRaftAttack(final int elapsedTicks, final int requiredTicks) {
        // No state changes here; the caller counts ticks, e.g. required 60 and elapsed 60 returns
        // true if the anchor is still valid.
        return this.raftAttackStarted && this.targetBlock != null && this.isValid() && elapsedTicks >= requiredTicks;
    }

    public void cancelRaftAttack() {
        this.raftAttackStarted = false;
        this.bruceDamage = 0.0F;
        this.bruceHits = 0;
        this.targetBlock = null;
        this.targetSide = null;
    }

    public void completeRaftAttack() {
        // Does nothing when no attack has been started.
        if (this.raftAttackStarted && this.targetBlock != null) {
            if (WelvaNexValkyrienSkies.config().allowBreakingValkyrienSkiesBlocks()) {
                this.removeShipBlock(this.targetBlock);
            }
            // Attack state is reset whether or not breaking is allowed.
            this.cancelRaftAttack();
        }
    }

    public String getDebugName() {
        return "valkyrienskies_ship@" + this.shipId;
    }

    public Optional<UUID> stableId() {
        // The high 64 bits are the hash of the level key's identifier text and the low bits are
        // the ship id, so the same ship in the same dimension always maps to the same UUID.
        final UUID uuid = new UUID(this.level.m_46472_().m_135782_().toString().hashCode(), this.shipId);
        return Optional.of(uuid);
    }

    /**
     * Horizontal distance to the contact must be within the loose radius, and the vertical gap
     * within max(2, 1.25 × height); a mob 2 tall gets 2.5.
     */
    public boolean isWithinAttackReach(final Mob mob, final Vec3 side) {
        final Vec3 contact = this.attackPosition(mob, 0.0D, side);
        final double reach = looseContactRadius(mob);
        return horizontalDistanceSqr(mob.m_20182_(), contact) <= reach * reach
            && Math.abs(mob.m_20186_() - contact.f_82480_) <= Math.max(2.0D, mob.m_20206_() * 1.25D);
    }

    /**
     * Same horizontal test as isWithinAttackReach, but with a looser vertical limit of max(4, 1.8
     * × height).
     */
    public boolean isReadyToLatch(final Mob mob, final Vec3 side) {
        final Vec3 contact = this.attackPosition(mob, 0.0D, side);
        final double reach = looseContactRadius(mob);
        return horizontalDistanceSqr(mob.m_20182_(), contact) <= reach * reach
            && Math.abs(mob.m_20186_() - contact.f_82480_) <= Math.max(4.0D, mob.m_20206_() * 1.8D);
    }

    public boolean isNearMissCorrectionCandidate(final Mob mob, final Vec3 side) {
        // Wider reach than latching, at least 3.5 or the loose radius plus 0.75, and it needs a
        // chosen target block.
        final double reach = Math.max(3.5D, looseContactRadius(mob) + 0.75D);
        return this.targetBlock != null
            && this.horizontalDistanceToAttackPositionSqr(mob, side) <= reach * reach
            && Math.abs(mob.m_20186_() - this.attackPosition(mob, 0.0D, side).f_82480_) <= Math.max(4.5D, mob.m_20206_() * 2.0D);
    }

    public double horizontalGapToAnchor(final Mob mob) {
        return Math.sqrt(this.horizontalDistanceToAttackPositionSqr(mob, Vec3.f_82478_));
    }

    public Vec3 attackPosition(final Mob mob, final double leadTicks, final Vec3 side) {
        // Aims at the low point of the target block, or the ship centre if there is none, shifted
        // by the per-tick velocity times leadTicks to predict where it will be.
        final Vec3 target = this.targetBlockLowerSidePoint(mob).orElse(this.getPosition()).m_82549_(this.getVelocity().m_82490_(leadTicks));
        // Fall back through several horizontal directions until one is usable.
        Vec3 horizontal = this.targetWorldSide().orElseGet(() -> new Vec3(side.f_82479_, 0.0D, side.f_82481_));
        // The stored face direction or the caller's side comes first; after it come mob minus
        // target, then target minus ship centre, then +X.
        if (horizontal.m_82556_() < 0.01D) {
            horizontal = mob.m_20182_().m_82546_(target);
            horizontal = new Vec3(horizontal.f_82479_, 0.0D, horizontal.f_82481_);
        }
        if (horizontal.m_82556_() < 0.01D) {
            horizontal = target.m_82546_(this.getPosition());
            horizontal = new Vec3(horizontal.f_82479_, 0.0D, horizontal.f_82481_);
        }
        if (horizontal.m_82556_() < 0.01D) {
            horizontal = new Vec3(1.0D, 0.0D, 0.0D);
        }
        // E.g. width 0.6 gives 0.5 + 0.3 + 0.08 = 0.88 blocks out from the target along the face
        // direction.
        final double contactDistance = 0.5D + mob.m_20205_() * 0.5D + CONTACT_MARGIN;
        return target.m_82549_(horizontal.m_82541_().m_82490_(contactDistance));
    }

    public Vec3 localSideFromWorld(final Vec3 worldSide) {
        // Once a face is stored, the caller's worldSide is ignored and that face's local unit
        // vector is returned.
        if (this.targetSide != null) {
            return new Vec3(this.targetSide.m_122429_(), 0.0D, this.targetSide.m_122431_());
        }
        final Ship ship = this.ship();
        if (ship == null) {
            return Vec3.f_82478_;
        }
        if (worldSide.m_82556_() < 0.01D) {
            return Vec3.f_82478_;
        }
        // transformDirection ignores translation, and the result is flattened to the horizontal
        // plane and normalised.
        final Vector3d local = ship.getWorldToShip().transformDirection(new Vector3d(worldSide.f_82479_, worldSide.f_82480_, worldSide.f_82481_));
        return normalizeHorizontal(local);
    }

    public Vec3 worldSideFromLocal(final Vec3 localSide) {
        final Optional<Vec3> targetWorldSide = this.targetWorldSide();
        // Same as localSideFromWorld: a stored face overrides the argument.
        if (targetWorldSide.isPresent()) {
            return targetWorldSide.get();
        }
        final Ship ship = this.ship();
        if (ship == null) {
            return Vec3.f_82478_;
        }
        if (localSide.m_82556_() < 0.01D) {
            return Vec3.f_82478_;
        }
        final Vector3d world = ship.getShipToWorld().transformDirection(new Vector3d(localSide.f_82479_, localSide.f_82480_, localSide.f_82481_));
        return normalizeHorizontal(world);
    }

    private boolean isPlayerRelevantToShip(final Player player) {
        // Four tests in order: the player is mounted to this ship, the player's vehicle is, the
        // player is in water near the anchor, or the player stands on the ship.
        final Ship mounted = ValkyrienSkies.api().getShipMountedTo(player);
        if (mounted != null && mounted.getId() == this.shipId) {
            return true;
        }

        if (player.m_20202_() != null) {
            final Ship vehicleShip = ValkyrienSkies.api().getShipMountedTo(player.m_20202_());
            if (vehicleShip != null && vehicleShip.getId() == this.shipId) {
                return true;
            }
        }

        if (this.isPlayerInWaterNearAnchor(player)) {
            return true;
        }

        final Ship ship = this.ship();
        if (ship == null) {
            return false;
        }
        // Check whether the block just below the player's feet belongs to this ship.
        final Vector3d inShip = ship.getWorldToShip().transformPosition(new Vector3d(player.m_20185_(), player.m_20186_() - 0.5D, player.m_20189_()));
        // The point is now in shipyard coordinates, so asking which ship manages it shows whether
        // the player stands on this ship.
        final Ship underPlayer = ValkyrienSkies.getShipManagingBlock(this.level, inShip.x(), inShip.y(), inShip.z());
        return underPlayer != null && underPlayer.getId() == this.shipId;
    }

    private boolean hasWaterNearShip(final Ship ship) {
        final AABBdc box = ship.getWorldAABB();

        // The sampled region is the world box grown by one block sideways, two below and one
        // above.
        final int minX = (int) Math.floor(box.minX()) - 1;
        final int maxX = (int) Math.ceil(box.maxX()) + 1;

        final int minY = (int) Math.floor(box.minY()) - 2;
        final int maxY = (int) Math.ceil(box.maxY()) + 1;

        final int minZ = (int) Math.floor(box.minZ()) - 1;
        final int maxZ = (int) Math.ceil(box.maxZ()) + 1;

        // Steps give about 8 samples per horizontal axis and 5 vertically, so a large ship is
        // sampled rather than fully scanned; e.g. a span of 40 gives step 5.
        for (int x = minX; x <= maxX; x += Math.max(1, (maxX - minX) / 8)) {
            for (int y = minY; y <= maxY; y += Math.max(1, (maxY - minY) / 5)) {
                for (int z = minZ; z <= maxZ; z += Math.max(1, (maxZ - minZ) / 8)) {
                    if (this.level.m_6425_(new BlockPos(x, y, z)).m_205070_(FluidTags.f_13131_)) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Returns null when the ship or its shipyard box is missing or no exposed face exists.
     */
    private AttackTarget selectAttackTarget() {
        final Ship ship = this.ship();
        if (ship == null || ship.getShipAABB() == null) {
            return null;
        }

        final AABBic box = ship.getShipAABB();
        final Vector3d shipCenter = new Vector3d(
            (box.minX() + box.maxX()) * 0.5D,
            (box.minY() + box.maxY()) * 0.5D,
            (box.minZ() + box.maxZ()) * 0.5D
        );
        final List<AttackCandidate> candidates = new ArrayList<>();

        // Collect every exposed horizontal face of a solid ship block.
        for (int y = box.minY(); y <= box.maxY(); y++) {
            for (int x = box.minX(); x <= box.maxX(); x++) {
                for (int z = box.minZ(); z <= box.maxZ(); z++) {
                    final BlockPos pos = new BlockPos(x, y, z);
                    final BlockState state = this.level.m_8055_(pos);
                    if (!isAttackSolid(state)) {
                        continue;
                    }

                    for (final Direction direction : HORIZONTAL_DIRECTIONS) {
                        final BlockPos neighbor = pos.m_121945_(direction);
                        // A face counts only when its horizontal neighbour is not attack-solid,
                        // i.e. empty or holding fluid.
                        if (isAttackSolid(this.level.m_8055_(neighbor))) {
                            continue;
                        }

                        final Vector3d worldCenter = blockWorldCenter(ship, pos);
                        // Horizontal distance in shipyard space from the block centre to the box
                        // centre; Y is zeroed by the multiply.
                        final double radial = new Vector3d(x + 0.5D, y + 0.5D, z + 0.5D)
                            .sub(shipCenter)
                            .mul(1.0D, 0.0D, 1.0D)
                            .length();
                        candidates.add(new AttackCandidate(
                            pos,
                            direction,
                            BlockPos.m_274561_(worldCenter.x(), worldCenter.y(), worldCenter.z()).m_123342_(),
                            isWorldWaterNear(ship, neighbor),
                            radial
                        ));
                    }
                }
            }
        }

        if (candidates.isEmpty()) {
            return null;
        }

        // Only candidates on the chosen shipyard layer compete, and the highest candidateScore
        // wins.
        final int targetLayer = selectAttackLayer(candidates, this.findWaterSurfaceBlockYNearShip(ship));
        return candidates.stream()
            .filter(candidate -> candidate.pos().m_123342_() == targetLayer)
            .max(Comparator.comparingDouble(candidate -> candidateScore(candidate, shipCenter)))
            .map(candidate -> new AttackTarget(candidate.pos(), candidate.side()))
            .orElse(null);
    }

    private int selectAttackLayer(final List<AttackCandidate> candidates, final OptionalInt waterSurfaceBlockY) {
        // Prefer the layer at the waterline; otherwise use the lowest layer.
        if (waterSurfaceBlockY.isPresent()) {
            final int waterY = waterSurfaceBlockY.getAsInt();
            // Finds the candidate whose world Y is closest to the water surface, but uses it only
            // within one block, e.g. water 62 and candidate 63 selects that candidate's layer,
            // while 65 falls back to the lowest layer.
            final Optional<AttackCandidate> closestToWater = candidates.stream()
                .min(Comparator.comparingDouble(candidate -> Math.abs(candidate.worldBlockY() - waterY)));
            if (closestToWater.isPresent() && Math.abs(closestToWater.get().worldBlockY() - waterY) <= 1) {
                return closestToWater.get().pos().m_123342_();
            }
        }

        return candidates.stream()
            .mapToInt(candidate -> candidate.pos().m_123342_())
            .min()
            .orElse(0);
    }

    private double candidateScore(final AttackCandidate candidate, final Vector3d shipCenter) {
        // A face whose neighbour touches water gets a bonus that dominates; outer blocks are
        // favoured next, e.g. radial 3 facing straight out scores 60 + 3 = 63.
        final double sideWaterBonus = candidate.sideTouchesWater() ? 100000.0D : 0.0D;
        final double radial = candidate.radialDistance();
        // Dot of the face direction with the offset from the centre: positive when the face points
        // away from the centre.
        final double sideFacingOut = new Vector3d(candidate.side().m_122429_(), 0.0D, candidate.side().m_122431_())
            .dot(new Vector3d(candidate.pos().m_123341_() + 0.5D - shipCenter.x(), 0.0D, candidate.pos().m_123343_() + 0.5D - shipCenter.z()));
        return sideWaterBonus + radial * 20.0D + sideFacingOut;
    }

    private OptionalInt findWaterSurfaceBlockYNearShip(final Ship ship) {
        // Searches the world box grown by 2 sideways and 3 vertically, in about 12 columns per
        // axis, for a fluid-tagged block whose block above lacks the tag.
        final AABBdc box = ship.getWorldAABB();
        final int minX = (int) Math.floor(box.minX()) - 2;
        final int maxX = (int) Math.ceil(box.maxX()) + 2;
        final int minY = (int) Math.floor(box.minY()) - 3;
        final int maxY = (int) Math.ceil(box.maxY()) + 3;
        final int minZ = (int) Math.floor(box.minZ()) - 2;
        final int maxZ = (int) Math.ceil(box.maxZ()) + 2;
        final int stepX = Math.max(1, (maxX - minX) / 12);
        final int stepZ = Math.max(1, (maxZ - minZ) / 12);

        int best = Integer.MIN_VALUE;
        for (int x = minX; x <= maxX; x += stepX) {
            for (int z = minZ; z <= maxZ; z += stepZ) {
                // Each column is scanned top-down and stops at its first surface; the highest
                // surface over all columns is kept.
                for (int y = maxY; y >= minY; y--) {
                    final BlockPos pos = new BlockPos(x, y, z);
                    if (this.level.m_6425_(pos).m_205070_(FluidTags.f_13131_)
                        && !this.level.m_6425_(pos.m_7494_()).m_205070_(FluidTags.f_13131_)) {
                        best = Math.max(best, y);
                        break;
                    }
                }
            }
        }

        return best == Integer.MIN_VALUE ? OptionalInt.empty() : OptionalInt.of(best);
    }

    private boolean isWorldWaterNear(final Ship ship, final BlockPos shipyardPos) {
        // The neighbour position is in shipyard space, so it is moved to world space before the
        // world fluid there is read.
        final Vector3d world = blockWorldCenter(ship, shipyardPos);
        return this.level.m_6425_(BlockPos.m_274561_(world.x(), world.y(), world.z())).m_205070_(FluidTags.f_13131_);
    }

    private Optional<Vec3> targetBlockLowerSidePoint(final Mob mob) {
        final Ship ship = this.ship();
        if (ship == null || this.targetBlock == null) {
            return Optional.empty();
        }

        // E.g. a mob 2 tall lowers the aim point by 0.64 below the point that sits 0.14 up the
        // block.
        final Vector3d world = blockWorldPoint(ship, this.targetBlock, 0.5D, LOWER_SIDE_LOCAL_Y, 0.5D);
        return Optional.of(new Vec3(world.x(), world.y() - mob.m_20206_() * BRUCE_VISUAL_BITE_HEIGHT_RATIO, world.z()));
    }

    private Optional<Vec3> targetWorldSide() {
        final Ship ship = this.ship();
        if (ship == null || this.targetSide == null) {
            return Optional.empty();
        }
        // Turns the stored ship-local face into a world direction that follows the ship's
        // rotation.
        final Vector3d world = ship.getShipToWorld().transformDirection(new Vector3d(this.targetSide.m_122429_(), 0.0D, this.targetSide.m_122431_()));
        return Optional.of(normalizeHorizontal(world));
    }

    private void removeShipBlock(final BlockPos pos) {
        final Ship managing = ValkyrienSkies.getShipManagingBlock(this.level, pos);
        // Stops when the block is no longer managed by this ship or its state already counts as
        // empty.
        if (managing == null || managing.getId() != this.shipId) {
            return;
        }
        if (this.level.m_8055_(pos).m_60795_()) {
            return;
        }

        final BlockEntity blockEntity = this.level.m_7702_(pos);
        // Contents are cleared and the block entity removed before the block is replaced.
        if (blockEntity != null) {
            Clearable.m_18908_(blockEntity);
            this.level.m_46747_(pos);
        }

        // Read after block-entity removal and used by the change notification that follows.
        final BlockState oldState = this.level.m_8055_(pos);
        // Update clients, skip neighbour shape updates and item drops.
        final int flags = 2 | 16 | 32;
        this.level.m_7731_(pos, Blocks.f_50016_.m_49966_(), flags);
        // The remaining three calls send follow-up notifications for this position with the old
        // and new states.
        this.level.m_6550_(pos, oldState, Blocks.f_50016_.m_49966_());
        this.level.m_6289_(pos, Blocks.f_50016_);
        this.level.m_7726_().m_7827_().m_7174_(pos);
        WelvaNexValkyrienSkies.debug("Bruce removed Valkyrien Skies ship block {} on ship {}", pos.m_123344_(), this.shipId);
    }

    private Ship ship() {
        // Looked up fresh on each call; null when the level holds no ship with this id.
        return ValkyrienSkies.getShipById(this.level, this.shipId);
    }

    private static boolean isAttackSolid(final BlockState state) {
        // A block counts only if its state is non-empty and holds no fluid, so blocks that hold
        // fluid are never targets.
        return !state.m_60795_() && state.m_60819_().m_76178_();
    }

    private static Vector3d blockWorldCenter(final Ship ship, final BlockPos shipyardPos) {
        return blockWorldPoint(ship, shipyardPos, 0.5D, 0.5D, 0.5D);
    }

    private static Vector3d blockWorldPoint(
        final Ship ship,
        final BlockPos shipyardPos,
        final double localX,
        final double localY,
        final double localZ
    ) {
        // Offsets inside the shipyard block are added before the ship-to-world transform, so the
        // point follows the ship's pose.
        return ship.getShipToWorld().transformPosition(new Vector3d(
            shipyardPos.m_123341_() + localX,
            shipyardPos.m_123342_() + localY,
            shipyardPos.m_123343_() + localZ
        ));
    }

    private static Vec3 normalizeHorizontal(final Vector3dc vector) {
        final Vec3 horizontal = new Vec3(vector.x(), 0.0D, vector.z());
        // Squared length below 0.01, i.e. length below 0.1, gives the zero vector; otherwise a
        // unit vector.
        return horizontal.m_82556_() < 0.01D ? Vec3.f_82478_ : horizontal.m_82541_();
    }

    private static double horizontalDistanceSqr(final Vec3 first, final Vec3 second) {
        final double dx = first.f_82479_ - second.f_82479_;
        final double dz = first.f_82481_ - second.f_82481_;
        return dx * dx + dz * dz;
    }

    private static double looseContactRadius(final Mob mob) {
        // E.g. width 0.6 gives 1.91, raised to the 2.75 floor; width 2 gives 3.8.
        return Math.max(2.75D, mob.m_20205_() * 1.35D + 1.1D);
    }

    /**
     * One exposed face found during the scan: the shipyard position, face, world block Y, water
     * contact and horizontal distance from the ship centre.
     */
    private record AttackCandidate(
        BlockPos pos,
        Direction side,
        int worldBlockY,
        boolean sideTouchesWater,
        double radialDistance
    ) {
    }

    /**
     * The chosen block and face, copied into the anchor's fields by beginRaftAttack.
     */
    private record AttackTarget(BlockPos pos, Direction side) {
    }

}
