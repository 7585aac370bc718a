// Stand-in for Minecraft's Level: a world that stores blocks, block entities and entities and
// answers from them. No chunks, physics or clients.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;

public class Level {
    private final ResourceKey dimension;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    protected final List<Entity> entities = new ArrayList<>();
    private long gameTime;

    public Level(ResourceLocation dimension) {
        this.dimension = new ResourceKey(dimension);
    }

    public long m_46467_() {
        return gameTime;
    }

    /** Advances the game time by one tick. */
    public void tick() {
        gameTime++;
    }

    public ResourceKey m_46472_() {
        return dimension;
    }

    public BlockState m_8055_(BlockPos pos) {
        return blocks.getOrDefault(pos, Blocks.f_50016_.m_49966_());
    }

    public FluidState m_6425_(BlockPos pos) {
        return m_8055_(pos).m_60819_();
    }

    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        if (state.m_60795_()) {
            blocks.remove(pos);
        } else {
            blocks.put(pos, state);
        }
        return true;
    }

    public BlockEntity m_7702_(BlockPos pos) {
        return blockEntities.get(pos);
    }

    public void setBlockEntity(BlockPos pos, BlockEntity blockEntity) {
        blockEntities.put(pos, blockEntity);
    }

    public void m_46747_(BlockPos pos) {
        blockEntities.remove(pos);
    }

    /** Tells clients of a block change; there are no clients here. */
    public void m_6550_(BlockPos pos, BlockState oldState, BlockState newState) {
    }

    /** Tells neighbours that read this block of a change; no block here reads its neighbours. */
    public void m_6289_(BlockPos pos, Block block) {
    }

    public void addEntity(Entity entity) {
        entities.add(entity);
    }

    public boolean hasEntity(Entity entity) {
        return entities.contains(entity);
    }

    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> predicate) {
        return entities.stream()
                .filter(type::isInstance)
                .map(type::cast)
                .filter(entity -> box.contains(entity.m_20182_()) && predicate.test(entity))
                .toList();
    }
}
