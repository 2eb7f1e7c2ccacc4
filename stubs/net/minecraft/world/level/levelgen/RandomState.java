// Stand-in for Minecraft 1.20.1: the noise state of a world, here only the climate sampler it hands to biome sources.
package net.minecraft.world.level.levelgen;

import net.minecraft.world.level.biome.Climate;

public final class RandomState {
    private final Climate.Sampler sampler = new Climate.Sampler();

    public Climate.Sampler m_224579_() { return sampler; }
}
