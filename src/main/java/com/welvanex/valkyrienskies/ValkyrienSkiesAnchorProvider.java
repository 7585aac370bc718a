/*
 * Supplies raft anchors built from Valkyrien Skies ships through three lookups: a periodic scan
 * around every player in a level, the closest anchor for one player, and the closest anchor to a
 * point. Each lookup wraps ship ids in ValkyrienSkiesRaftAnchor and keeps only anchors whose
 * isValid holds. Ships near a player come from findShipsNearPlayer, which merges a cube query with
 * the ships the player and its vehicle are mounted to. Every lookup returns empty while the add-on
 * config is disabled and reads that config through WelvaNexValkyrienSkies.config(), which throws
 * until init has run.
 */
package com.welvanex.valkyrienskies;

import com.welvanex.config.WelvaNexSettings;
import com.welvanex.world.RaftAnchor;
import com.welvanex.world.RaftAnchorProvider;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

import org.joml.primitives.AABBd;
import org.valkyrienskies.core.api.ships.Ship;
import org.valkyrienskies.mod.api.ValkyrienSkies;

public final class ValkyrienSkiesAnchorProvider implements RaftAnchorProvider {
    @Override
    public List<RaftAnchor> scan(ServerLevel level, WelvaNexSettings settings) {
        WelvaNexValkyrienSkiesConfig config = WelvaNexValkyrienSkies.config();
        // The scan runs only when m_46467_() is an exact multiple of the interval; with 40, a
        // value of 80 scans and 81 returns empty. load clamps the interval to at least 1, so the
        // modulo never divides by zero.
        if (!config.enabled() || level.m_46467_() % config.valkyrienSkiesAnchorScanIntervalTicks() != 0) {
            return List.of();
        }

        // Keying by ship id means a ship near two players yields one anchor, built for the first
        // player found, while LinkedHashMap keeps discovery order.
        Map<Long, RaftAnchor> anchors = new LinkedHashMap<>();
        for (ServerPlayer player : level.m_6907_()) {
            for (Ship ship : findShipsNearPlayer(player, settings)) {
                anchors.putIfAbsent(ship.getId(), new ValkyrienSkiesRaftAnchor(level, ship.getId(), settings));
            }
        }
        // Validity is checked after de-duplication, so each ship is wrapped once; toList returns
        // an unmodifiable list.
        return anchors.values().stream().filter(RaftAnchor::isValid).toList();
    }

    @Override
    public Optional<RaftAnchor> findAnchorForPlayer(ServerPlayer player, WelvaNexSettings settings) {
        if (!WelvaNexValkyrienSkies.config().enabled()) return Optional.empty();
        // Anchors are ranked by m_82557_ between the anchor position and the player's m_20182_();
        // the result is empty when no nearby ship gives a valid anchor.
        return findShipsNearPlayer(player, settings).stream()
                .map(ship -> (RaftAnchor) new ValkyrienSkiesRaftAnchor((ServerLevel) player.m_9236_(), ship.getId(), settings))
                .filter(RaftAnchor::isValid)
                .min(Comparator.comparingDouble(anchor -> anchor.getPosition().m_82557_(player.m_20182_())));
    }

    @Override
    public Optional<RaftAnchor> findNearestAnchor(ServerLevel level, WelvaNexSettings settings, double x, double y, double z, double radius) {
        if (!WelvaNexValkyrienSkies.config().enabled()) return Optional.empty();
        // The query region is a cube of half-side radius around the point, not a sphere, so a ship
        // touching a corner can be returned; the ranking below uses m_82531_ against the point.
        AABBd box = new AABBd(x - radius, y - radius, z - radius, x + radius, y + radius, z + radius);
        List<RaftAnchor> anchors = new ArrayList<>();
        for (Ship ship : ValkyrienSkies.getShipsIntersecting(level, box)) {
            ValkyrienSkiesRaftAnchor anchor = new ValkyrienSkiesRaftAnchor(level, ship.getId(), settings);
            if (anchor.isValid()) anchors.add(anchor);
        }
        return anchors.stream().min(Comparator.comparingDouble(anchor -> anchor.getPosition().m_82531_(x, y, z)));
    }

    private List<Ship> findShipsNearPlayer(ServerPlayer player, WelvaNexSettings settings) {
        // The larger radius wins: with 8 and 16, the cube spans 32 blocks on each axis around the
        // player.
        double radius = Math.max(settings.boatDetectionRadius(), settings.playerDetectionRadius());
        AABBd box = new AABBd(
                player.m_20185_() - radius, player.m_20186_() - radius, player.m_20189_() - radius,
                player.m_20185_() + radius, player.m_20186_() + radius, player.m_20189_() + radius
        );
        // Keyed by id because the mounted ship is usually also inside the box and must not appear
        // twice.
        Map<Long, Ship> ships = new LinkedHashMap<>();
        for (Ship ship : ValkyrienSkies.getShipsIntersecting(player.m_9236_(), box)) {
            ships.putIfAbsent(ship.getId(), ship);
        }
        Ship mounted = ValkyrienSkies.api().getShipMountedTo(player);
        if (mounted != null) ships.putIfAbsent(mounted.getId(), mounted);
        // Also added is the ship that the player's vehicle is mounted to, when there is one.
        if (player.m_20202_() != null) {
            Ship vehicleShip = ValkyrienSkies.api().getShipMountedTo(player.m_20202_());
            if (vehicleShip != null) ships.putIfAbsent(vehicleShip.getId(), vehicleShip);
        }
        return new ArrayList<>(ships.values());
    }
}
