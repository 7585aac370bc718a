// Stand-in for Minecraft's Direction: the four horizontal sides the mod uses.
package net.minecraft.core;

import java.util.Locale;

public enum Direction {
    NORTH(0, -1),
    SOUTH(0, 1),
    WEST(-1, 0),
    EAST(1, 0);

    private final int stepX;
    private final int stepZ;

    Direction(int stepX, int stepZ) {
        this.stepX = stepX;
        this.stepZ = stepZ;
    }

    public int m_122429_() {
        return stepX;
    }

    public int m_122431_() {
        return stepZ;
    }

    public String m_122433_() {
        return name().toLowerCase(Locale.ROOT);
    }
}
