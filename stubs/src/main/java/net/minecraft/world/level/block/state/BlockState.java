// Stand-in for Minecraft's BlockState: a block as placed in a level.
package net.minecraft.world.level.block.state;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.FluidState;

/**
 * Only its block being Blocks.f_50016_ makes it air.
 */
public final class BlockState {
    private final Block block;
    private final FluidState fluid;

    public BlockState(Block block, FluidState fluid) {
        this.block = block;
        this.fluid = fluid;
    }

    public boolean m_60795_() {
        return block == Blocks.f_50016_;
    }

    public FluidState m_60819_() {
        return fluid;
    }
}
