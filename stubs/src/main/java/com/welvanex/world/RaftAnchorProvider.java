// Stand-in for the WelvaNex base mod's RaftAnchorProvider: a source of raft anchors for Bruce.
package com.welvanex.world;

import com.welvanex.config.WelvaNexSettings;

import java.util.List;
import java.util.Optional;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public interface RaftAnchorProvider {
    List<RaftAnchor> scan(ServerLevel level, WelvaNexSettings settings);

    Optional<RaftAnchor> findAnchorForPlayer(ServerPlayer player, WelvaNexSettings settings);

    Optional<RaftAnchor> findNearestAnchor(ServerLevel level, WelvaNexSettings settings, double x, double y, double z, double radius);
}
