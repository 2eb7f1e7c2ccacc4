// Stand-in for Minecraft 1.20.1: a world being generated. It holds only the blocks set in it; every other
// block is the terrain its ChunkGenerator stands for.
package net.minecraft.server.level;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.structure.StructureSet;

public class ServerLevel implements WorldGenLevel {
    private final MinecraftServer server;
    private final ResourceKey<ServerLevel> dimension;
    private final long seed;
    private final ServerChunkCache chunkSource;
    private final RegistryAccess registryAccess = new RegistryAccess();
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private RandomSource random;

    public ServerLevel(MinecraftServer server, ResourceLocation dimension, long seed, ChunkGenerator generator,
                       List<Holder<StructureSet>> structureSets) {
        this.server = server;
        this.dimension = ResourceKey.create(ResourceKey.createRegistryKey(new ResourceLocation("minecraft", "dimension")), dimension);
        this.seed = seed;
        this.chunkSource = new ServerChunkCache(generator, new ChunkGeneratorStructureState(structureSets, seed));
        this.random = RandomSource.create(seed);
    }

    @Override
    public ServerLevel m_6018_() { return this; }

    public long m_7328_() { return seed; }
    public ResourceKey<ServerLevel> m_46472_() { return dimension; }
    public ServerChunkCache m_7726_() { return chunkSource; }
    public MinecraftServer m_7654_() { return server; }
    public RegistryAccess m_9598_() { return registryAccess; }

    @Override
    public BlockState m_8055_(BlockPos pos) {
        BlockState set = blocks.get(pos);
        return set != null ? set : chunkSource.m_8481_().terrainAt(pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
    }

    @Override
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        blocks.put(pos.immutable(), state);
        return true;
    }

    @Override
    public RandomSource m_213780_() { return random; }

    @Override
    public int m_141937_() { return chunkSource.m_8481_().minY(); }

    /** Every block set in this world so far, by position. */
    public Map<BlockPos, BlockState> placedBlocks() {
        return Collections.unmodifiableMap(blocks);
    }

    /**
     * The decoration of one chunk: the feature gets the chunk's corner at the lowest y as its origin, and a
     * random drawn from the world seed and the chunk alone, so chunks decorated in any order come out the same.
     */
    public <FC> boolean placeFeature(Feature<FC> feature, ChunkPos chunk) {
        random = RandomSource.create(seed ^ (chunk.x * 0x2545F4914F6CDD1DL + chunk.z) * 0x9E3779B97F4A7C15L);
        return feature.m_142674_(new FeaturePlaceContext<>(this, random,
                new BlockPos(chunk.getMinBlockX(), m_141937_(), chunk.getMinBlockZ())));
    }
}
