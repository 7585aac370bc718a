// Stand-in for Minecraft's TagKey: the name of a tag that fluids can belong to.
package net.minecraft.tags;

public record TagKey(String name) {
}
