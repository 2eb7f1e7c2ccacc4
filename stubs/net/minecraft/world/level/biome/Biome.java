// Stand-in for Minecraft 1.20.1: a biome; its id and tags are carried by its holder.
package net.minecraft.world.level.biome;

public final class Biome {
}
