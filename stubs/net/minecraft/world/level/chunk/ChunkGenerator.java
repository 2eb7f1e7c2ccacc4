// Stand-in for Minecraft 1.20.1: the terrain of a world, worked out per block rather than held in memory:
// stone under the surface height, water up to the sea level, air above.
package net.minecraft.world.level.chunk;

import java.util.function.IntBinaryOperator;

import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class ChunkGenerator {
    private final BiomeSource biomeSource;
    private final IntBinaryOperator surfaceHeight;
    private final int seaLevel;
    private final int minY;

    /** surfaceHeight gives, for (x, z), the y of the first air or water block above the ground. */
    public ChunkGenerator(BiomeSource biomeSource, IntBinaryOperator surfaceHeight, int seaLevel, int minY) {
        this.biomeSource = biomeSource;
        this.surfaceHeight = surfaceHeight;
        this.seaLevel = seaLevel;
        this.minY = minY;
    }

    public BiomeSource m_62218_() { return biomeSource; }

    public int surfaceHeight(int x, int z) { return surfaceHeight.applyAsInt(x, z); }

    public int minY() { return minY; }

    public BlockState terrainAt(int x, int y, int z) {
        if (y < surfaceHeight(x, z)) {
            return Blocks.STONE.m_49966_();
        }
        return (y < seaLevel ? Blocks.WATER : Blocks.AIR).m_49966_();
    }
}
