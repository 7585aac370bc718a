// Stand-in for Minecraft's Clearable: something whose contents can be emptied.
package net.minecraft.world;

public interface Clearable {
    void clearContent();

    /** Empties the object when it is Clearable. */
    static void m_18908_(Object object) {
        if (object instanceof Clearable clearable) {
            clearable.clearContent();
        }
    }
}
