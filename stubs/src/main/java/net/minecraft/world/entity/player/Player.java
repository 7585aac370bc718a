// Stand-in for Minecraft's Player: 0.6 wide, 1.8 tall; there are no game modes, so no spectators.
package net.minecraft.world.entity.player;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class Player extends Entity {
    public Player(Level level) {
        super(level, 0.6F, 1.8F);
    }

    public boolean m_5833_() {
        return false;
    }
}
