// Stand-in for Minecraft's Blocks: air (as the mod calls it), and the blocks the example builds with.
package net.minecraft.world.level.block;

import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.material.FluidState;

public final class Blocks {
    public static final Block f_50016_ = new Block(FluidState.EMPTY);
    public static final Block WATER = new Block(new FluidState(FluidTags.f_13131_));
    public static final Block STONE = new Block(FluidState.EMPTY);
    public static final Block PLANKS = new Block(FluidState.EMPTY);
    public static final Block CHEST = new Block(FluidState.EMPTY);

    private Blocks() {
    }
}
