// Stand-in for Minecraft's BlockEntity: extra data a level keeps for one block.
package net.minecraft.world.level.block.entity;

public class BlockEntity {
}
