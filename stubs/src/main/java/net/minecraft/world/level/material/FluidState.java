// Stand-in for Minecraft's FluidState: the fluid a block holds, known by its tags.
package net.minecraft.world.level.material;

import java.util.Set;

import net.minecraft.tags.TagKey;

public final class FluidState {
    public static final FluidState EMPTY = new FluidState();

    private final Set<TagKey> tags;

    public FluidState(TagKey... tags) {
        this.tags = Set.of(tags);
    }

    public boolean m_205070_(TagKey tag) {
        return tags.contains(tag);
    }

    public boolean m_76178_() {
        return tags.isEmpty();
    }
}
