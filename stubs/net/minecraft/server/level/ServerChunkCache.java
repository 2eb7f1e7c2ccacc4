// Stand-in for Minecraft 1.20.1: a level's chunk source, here what generation asks of it.
package net.minecraft.server.level;

import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;
import net.minecraft.world.level.levelgen.RandomState;

public final class ServerChunkCache {
    private final ChunkGenerator generator;
    /**
     * This RandomState takes no seed, unlike Minecraft's, which is built from the world seed and
     * noise settings.
     */
    private final RandomState randomState = new RandomState();
    private final ChunkGeneratorStructureState structureState;

    public ServerChunkCache(ChunkGenerator generator, ChunkGeneratorStructureState structureState) {
        this.generator = generator;
        this.structureState = structureState;
    }

    public ChunkGenerator m_8481_() { return generator; }
    public RandomState m_214994_() { return randomState; }
    public ChunkGeneratorStructureState m_255415_() { return structureState; }
}
