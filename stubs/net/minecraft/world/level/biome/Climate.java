// Stand-in for Minecraft 1.20.1: the climate sampler a biome source is asked with; this world's biome sources do not need it.
package net.minecraft.world.level.biome;

public final class Climate {
    private Climate() {
    }

    public static final class Sampler {
    }
}
