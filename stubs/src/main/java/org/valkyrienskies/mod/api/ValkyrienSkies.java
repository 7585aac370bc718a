// Stand-in for Valkyrien Skies' mod API: keeps each level's ships and finds them by world box, by
// shipyard block, by id and by the seat an entity rides.
package org.valkyrienskies.mod.api;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

import org.joml.Matrix4dc;
import org.joml.Vector3dc;
import org.joml.primitives.AABBd;
import org.joml.primitives.AABBdc;
import org.joml.primitives.AABBic;
import org.valkyrienskies.core.api.ships.Ship;

public final class ValkyrienSkies {
    private static final Map<Level, List<Ship>> SHIPS = new WeakHashMap<>();
    private static final Api API = new Api();
    private static long nextId = 1;

    private ValkyrienSkies() {
    }

    /** Makes a ship of the blocks the level holds inside shipAABB. */
    public static Ship createShip(Level level, AABBic shipAABB, Matrix4dc shipToWorld, Vector3dc velocity) {
        Ship ship = new Ship(nextId++, shipAABB, shipToWorld, velocity);
        ships(level).add(ship);
        return ship;
    }

    public static List<Ship> getShipsIntersecting(Level level, AABBdc box) {
        AABBd query = new AABBd(box);
        return ships(level).stream().filter(ship -> query.intersectsAABB(new AABBd(ship.getWorldAABB()))).toList();
    }

    public static Ship getShipManagingBlock(Level level, BlockPos pos) {
        return ships(level).stream().filter(ship -> ship.holdsBlock(pos.x(), pos.y(), pos.z())).findFirst().orElse(null);
    }

    public static Ship getShipManagingBlock(Level level, double x, double y, double z) {
        return getShipManagingBlock(level, BlockPos.m_274561_(x, y, z));
    }

    public static Ship getShipById(Level level, long id) {
        return ships(level).stream().filter(ship -> ship.getId() == id).findFirst().orElse(null);
    }

    public static Api api() {
        return API;
    }

    private static List<Ship> ships(Level level) {
        return SHIPS.computeIfAbsent(level, key -> new ArrayList<>());
    }

    public static final class Api {
        /** The ship whose shipyard holds the seat the entity rides, else null. */
        public Ship getShipMountedTo(Entity entity) {
            Entity seat = entity.m_20202_();
            return seat == null ? null : getShipManagingBlock(seat.m_9236_(), seat.m_20185_(), seat.m_20186_(), seat.m_20189_());
        }
    }
}
