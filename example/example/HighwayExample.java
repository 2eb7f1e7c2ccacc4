// The example: it plays the host and no more. It loads the mod through the stand-in loader with the game
// folder run/, builds a world from the seed on the command line, runs the registered just_highways:highway
// feature on every chunk of a square around the origin, and prints a map read from the world's blocks and
// the pillar blocks placed.
package example;

import java.nio.file.Path;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.function.IntBinaryOperator;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.WorldOptions;
import net.minecraft.world.level.storage.WorldData;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.registries.ForgeRegistries;

import caldaTra.just_highways.Config;
import caldaTra.just_highways.JustHighways;

public final class HighwayExample {
    /** Blocks from the origin to each side of the square that is generated. */
    private static final int HALF_WIDTH = 1024;
    private static final int SEA_LEVEL = 63;

    public static void main(String[] args) throws Exception {
        long seed = args.length > 0 ? Long.parseLong(args[0]) : 0L;
        ModLoader.load(JustHighways.class, Path.of("run"));

        Random random = new Random(seed);
        double phaseX = random.nextDouble() * 100;
        double phaseZ = random.nextDouble() * 100;
        // Hills up to about 90, above the default roadHeight of 70, and sea floors down to about 40.
        IntBinaryOperator surface = (x, z) -> 64 + (int) Math.round(
                20 * Math.sin(x / 150.0 + phaseX) * Math.sin(z / 130.0 + phaseZ) + 6 * Math.sin((x + z) / 61.0 + phaseZ));
        Holder<Biome> plains = biome("plains");
        Holder<Biome> forest = biome("forest", "is_forest");
        BiomeSource biomes = (qx, qy, qz, sampler) ->
                Math.sin(qx * 4 / 230.0 + phaseZ) + Math.cos(qz * 4 / 190.0 + phaseX) > 0.9 ? forest : plains;
        ChunkGenerator generator = new ChunkGenerator(biomes, surface, SEA_LEVEL, -64);
        MinecraftServer server = new MinecraftServer(new WorldData(new WorldOptions(true)));
        ServerLevel level = new ServerLevel(server, new ResourceLocation("minecraft", "overworld"), seed, generator, List.of());

        for (int x = -HALF_WIDTH; x < HALF_WIDTH; x += 16) {
            for (int z = -HALF_WIDTH; z < HALF_WIDTH; z += 16) {
                int treeX = x + random.nextInt(12);
                int treeZ = z + random.nextInt(12);
                int ground = surface.applyAsInt(treeX, treeZ);
                if (ground >= SEA_LEVEL && biomes.m_203407_(treeX >> 2, ground >> 2, treeZ >> 2, null) == forest) {
                    growTree(level, treeX, ground, treeZ);
                }
            }
        }

        var highway = ForgeRegistries.FEATURES.getValue(new ResourceLocation("just_highways", "highway"));
        for (int chunkX = -HALF_WIDTH >> 4; chunkX < HALF_WIDTH >> 4; chunkX++) {
            for (int chunkZ = -HALF_WIDTH >> 4; chunkZ < HALF_WIDTH >> 4; chunkZ++) {
                level.placeFeature(highway, new ChunkPos(chunkX, chunkZ));
            }
        }

        int cell = Config.CELL_SIZE.get();
        int roadHeight = Config.ROAD_HEIGHT.get();
        System.out.println("seed " + seed + ", gridSpacing " + Config.GRID_SPACING.get() + ", one character a " + cell
                + "-block cell, north up: '#' surface piece, 'T' tunnel piece, '.' nothing");
        for (int z = -HALF_WIDTH; z < HALF_WIDTH; z += cell) {
            StringBuilder row = new StringBuilder();
            for (int x = -HALF_WIDTH; x < HALF_WIDTH; x += cell) {
                BlockState deck = level.m_8055_(new BlockPos(x + cell / 2, roadHeight, z + cell / 2));
                row.append(deck.m_60713_(Blocks.SMOOTH_STONE) ? '#' : deck.m_60713_(Blocks.STONE_BRICKS) ? 'T' : '.');
            }
            System.out.println(row);
        }
        for (Block pillar : List.of(Blocks.f_50334_, Blocks.f_50387_, Blocks.f_50611_, Blocks.f_152496_)) {
            long count = level.placedBlocks().values().stream().filter(state -> state.m_60713_(pillar)).count();
            System.out.println(ForgeRegistries.BLOCKS.getKey(pillar) + ": " + count);
        }
    }

    private static Holder<Biome> biome(String id, String... tags) {
        Set<TagKey<Biome>> tagKeys = Set.of(tags).stream()
                .map(tag -> TagKey.m_203882_(Registries.f_256952_, new ResourceLocation("minecraft", tag)))
                .collect(java.util.stream.Collectors.toSet());
        return new Holder<>(new Biome(), ResourceKey.create(Registries.f_256952_, new ResourceLocation("minecraft", id)), tagKeys);
    }

    /** A trunk of five logs under a crown of leaves. */
    private static void growTree(ServerLevel level, int x, int ground, int z) {
        for (int dy = 3; dy <= 6; dy++) {
            for (int dx = -2; dx <= 2; dx++) {
                for (int dz = -2; dz <= 2; dz++) {
                    level.m_7731_(new BlockPos(x + dx, ground + dy, z + dz), Blocks.OAK_LEAVES.m_49966_(), 2);
                }
            }
        }
        for (int dy = 0; dy < 5; dy++) {
            level.m_7731_(new BlockPos(x, ground + dy, z), Blocks.OAK_LOG.m_49966_(), 2);
        }
    }
}
