// Stand-in for Minecraft's Entity: a thing with a position and a size in a level, that may ride
// another. It is alive while its level holds it.
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * m_6084_ is true while the level lists the entity, and m_20069_ checks for water at the block
 * holding its position on each call, unlike Minecraft's stored flags.
 */
public class Entity {
    private final Level level;
    private final float width;
    private final float height;
    private Vec3 position = Vec3.f_82478_;
    private Entity vehicle;

    public Entity(Level level, float width, float height) {
        this.level = level;
        this.width = width;
        this.height = height;
    }

    public void setPos(Vec3 position) {
        this.position = position;
    }

    public void startRiding(Entity vehicle) {
        this.vehicle = vehicle;
    }

    public Level m_9236_() {
        return level;
    }

    public Vec3 m_20182_() {
        return position;
    }

    public double m_20185_() {
        return position.f_82479_;
    }

    public double m_20186_() {
        return position.f_82480_;
    }

    public double m_20189_() {
        return position.f_82481_;
    }

    public Entity m_20202_() {
        return vehicle;
    }

    public boolean m_20159_() {
        return vehicle != null;
    }

    public boolean m_6084_() {
        return level.hasEntity(this);
    }

    public boolean m_20069_() {
        return level.m_6425_(BlockPos.m_274561_(m_20185_(), m_20186_(), m_20189_())).m_205070_(FluidTags.f_13131_);
    }

    public double m_20238_(Vec3 point) {
        return position.m_82557_(point);
    }

    public float m_20205_() {
        return width;
    }

    public float m_20206_() {
        return height;
    }
}
