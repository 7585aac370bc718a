// Stand-in for Minecraft's Block: a kind of block with one state, which may hold a fluid.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;

public class Block {
    private final BlockState defaultState;

    public Block(FluidState fluid) {
        this.defaultState = new BlockState(this, fluid);
    }

    public BlockState m_49966_() {
        return defaultState;
    }
}
