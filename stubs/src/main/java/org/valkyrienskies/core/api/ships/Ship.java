// Stand-in for Valkyrien Skies' Ship: its blocks stand in the level inside its shipyard box, and its
// transform carries them into the world. No physics: the velocity is what it was given.
package org.valkyrienskies.core.api.ships;

import org.joml.Matrix4d;
import org.joml.Matrix4dc;
import org.joml.Vector3dc;
import org.joml.primitives.AABBd;
import org.joml.primitives.AABBdc;
import org.joml.primitives.AABBic;

public final class Ship {
    private final long id;
    private final AABBic shipAABB;
    private final Matrix4dc shipToWorld;
    private final Vector3dc velocity;

    /** shipAABB spans the shipyard blocks from its min corner up to, not including, its max corner. */
    public Ship(long id, AABBic shipAABB, Matrix4dc shipToWorld, Vector3dc velocity) {
        this.id = id;
        this.shipAABB = shipAABB;
        this.shipToWorld = shipToWorld;
        this.velocity = velocity;
    }

    public long getId() {
        return id;
    }

    public AABBic getShipAABB() {
        return shipAABB;
    }

    public Matrix4dc getShipToWorld() {
        return shipToWorld;
    }

    public Matrix4dc getWorldToShip() {
        return shipToWorld.invert(new Matrix4d());
    }

    public AABBdc getWorldAABB() {
        return new AABBd(shipAABB.minX(), shipAABB.minY(), shipAABB.minZ(),
                shipAABB.maxX(), shipAABB.maxY(), shipAABB.maxZ()).transform(shipToWorld);
    }

    /** In blocks per second. */
    public Vector3dc getVelocity() {
        return velocity;
    }

    /** True when the shipyard box holds the block at x, y, z. */
    public boolean holdsBlock(int x, int y, int z) {
        return x >= shipAABB.minX() && x < shipAABB.maxX()
                && y >= shipAABB.minY() && y < shipAABB.maxY()
                && z >= shipAABB.minZ() && z < shipAABB.maxZ();
    }
}
