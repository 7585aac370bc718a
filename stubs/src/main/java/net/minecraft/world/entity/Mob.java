// Stand-in for Minecraft's Mob: a creature such as Bruce.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public class Mob extends Entity {
    public Mob(Level level, float width, float height) {
        super(level, width, height);
    }
}
