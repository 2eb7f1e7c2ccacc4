// Stand-in for Minecraft 1.20.1: spreads a structure set's starts, one chunk in each square region of
// spacing by spacing chunks, picked from the level seed, the region and a salt.
package net.minecraft.world.level.levelgen.structure.placement;

import java.util.Random;

import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;

public class StructurePlacement {
    private final int spacing;
    private final int salt;

    public StructurePlacement(int spacing, int salt) {
        this.spacing = spacing;
        this.salt = salt;
    }

    /** True when the chunk is its region's start chunk. */
    public boolean m_255071_(ChunkGeneratorStructureState state, int chunkX, int chunkZ) {
        int regionX = Math.floorDiv(chunkX, spacing);
        int regionZ = Math.floorDiv(chunkZ, spacing);
        Random random = new Random(state.m_254887_() ^ (regionX * 0x5DEECE66DL + regionZ) * 0x9E3779B97F4A7C15L ^ salt);
        return chunkX == regionX * spacing + random.nextInt(spacing)
                && chunkZ == regionZ * spacing + random.nextInt(spacing);
    }
}
