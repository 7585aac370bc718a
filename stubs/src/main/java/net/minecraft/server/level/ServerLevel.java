// Stand-in for Minecraft's ServerLevel: the server side of a level, with its players and a
// light engine that has no light to compute here.
package net.minecraft.server.level;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
    private final ChunkSource chunkSource = new ChunkSource();

    public ServerLevel(ResourceLocation dimension) {
        super(dimension);
    }

    public List<ServerPlayer> m_6907_() {
        return entities.stream().filter(ServerPlayer.class::isInstance).map(ServerPlayer.class::cast).toList();
    }

    public ChunkSource m_7726_() {
        return chunkSource;
    }

    public static final class ChunkSource {
        private final LightEngine lightEngine = new LightEngine();

        public LightEngine m_7827_() {
            return lightEngine;
        }
    }

    public static final class LightEngine {
        /** Rechecks the light at a block; this stand-in keeps no light. */
        public void m_7174_(BlockPos pos) {
        }
    }
}
