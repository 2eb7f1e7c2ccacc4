// The example: it plays the host and no more. It loads the mod through the stand-in loader with the game
// folder run/, builds a world from the seed on the command line, runs the registered just_highways:highway
// feature on every chunk of a square around the origin, and prints a map read from the world's blocks and
// the pillar blocks placed. Its world has a village-sized surface structure set and an underground one.
package example;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.function.IntBinaryOperator;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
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
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.WorldOptions;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.placement.StructurePlacement;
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
        // With no argument the seed is 0; a non-numeric one makes Long.parseLong throw before the
        // mod loads.
        long seed = args.length > 0 ? Long.parseLong(args[0]) : 0L;
        // Loading comes first because the Config values and the just_highways:highway registry
        // entry read further down are set up when JustHighways is constructed.
        ModLoader.load(JustHighways.class, Path.of("run"));

        // One Random, seeded from the world seed, gives the two phases and then every tree offset
        // in loop order, so a seed yields the same terrain, biomes and trees each run; reordering
        // these draws changes the world for a given seed.
        Random random = new Random(seed);
        double phaseX = random.nextDouble() * 100;
        double phaseZ = random.nextDouble() * 100;
        // Hills up to about 90, above the default roadHeight of 70, and sea floors down to about 40.
        IntBinaryOperator surface = (x, z) -> 64 + (int) Math.round(
                20 * Math.sin(x / 150.0 + phaseX) * Math.sin(z / 130.0 + phaseZ) + 6 * Math.sin((x + z) / 61.0 + phaseZ));
        Holder<Biome> plains = biome("plains");
        Holder<Biome> forest = biome("forest", "is_forest");
        // The source takes coordinates in four-block units (the tree loop shifts block coordinates
        // right by 2), and qx * 4 turns them back into blocks; the two waves sum to between -2 and
        // 2, and only sums above 0.9 give forest. The y coordinate and the sampler are ignored.
        BiomeSource biomes = (qx, qy, qz, sampler) ->
                Math.sin(qx * 4 / 230.0 + phaseZ) + Math.cos(qz * 4 / 190.0 + phaseX) > 0.9 ? forest : plains;
        ChunkGenerator generator = new ChunkGenerator(biomes, surface, SEA_LEVEL, -64);
        // A village-sized surface structure on the ground of the plains, and tunnels underground anywhere.
        Holder<StructureSet> surfaceStructures = structureSet("village_plains", GenerationStep.Decoration.SURFACE_STRUCTURES,
                new HolderSet<>(List.of(plains)), true, 32, 1, List.of(new BoundingBox(0, 0, 0, 15, 12, 15),
                        new BoundingBox(24, 0, 0, 39, 8, 15), new BoundingBox(-24, 0, 0, -9, 8, 15),
                        new BoundingBox(0, 0, 24, 15, 8, 39), new BoundingBox(0, 0, -24, 15, 8, -9)));
        // Two 64-by-8 corridors crossing at the start's corner, y 20 to 60; with onGround false
        // these heights are used as given, and the set allows both biomes, spacing 24, salt 2 and
        // no village tag.
        Holder<StructureSet> undergroundStructures = structureSet("mineshaft", GenerationStep.Decoration.UNDERGROUND_STRUCTURES,
                new HolderSet<>(List.of(plains, forest)), false, 24, 2,
                List.of(new BoundingBox(0, 20, 0, 63, 60, 7), new BoundingBox(0, 20, 0, 7, 60, 63)));
        MinecraftServer server = new MinecraftServer(new WorldData(new WorldOptions(true)));
        ServerLevel level = new ServerLevel(server, new ResourceLocation("minecraft", "overworld"), seed, generator,
                List.of(surfaceStructures, undergroundStructures));

        // One tree attempt per 16-block square, at an offset of 0 to 11 on each axis; the first
        // square gives treeX in -1024..-1013. Both random draws happen whether or not a tree
        // grows, so later positions don't depend on the terrain.
        for (int x = -HALF_WIDTH; x < HALF_WIDTH; x += 16) {
            for (int z = -HALF_WIDTH; z < HALF_WIDTH; z += 16) {
                int treeX = x + random.nextInt(12);
                int treeZ = z + random.nextInt(12);
                int ground = surface.applyAsInt(treeX, treeZ);
                // The >> 2 shifts turn block coordinates into the biome source's four-block units;
                // an arithmetic shift rounds negatives down, so x = -1 maps to -1, not 0. The null
                // sampler is unused by this source.
                if (ground >= SEA_LEVEL && biomes.m_203407_(treeX >> 2, ground >> 2, treeZ >> 2, null) == forest) {
                    growTree(level, treeX, ground, treeZ);
                }
            }
        }

        var highway = ForgeRegistries.FEATURES.getValue(new ResourceLocation("just_highways", "highway"));
        // The unary minus binds before the shift, so the range is -64 to 63: 128 chunks on each
        // axis, exactly covering blocks -1024 to 1023.
        for (int chunkX = -HALF_WIDTH >> 4; chunkX < HALF_WIDTH >> 4; chunkX++) {
            for (int chunkZ = -HALF_WIDTH >> 4; chunkZ < HALF_WIDTH >> 4; chunkZ++) {
                level.placeFeature(highway, new ChunkPos(chunkX, chunkZ));
            }
        }

        int cell = Config.CELL_SIZE.get();
        int roadHeight = Config.ROAD_HEIGHT.get();
        // With the default 32-block cell this is 2048 / 32 = 64 characters a side; a cell size
        // that doesn't divide 2048 leaves the remaining strip unmapped.
        int cells = 2 * HALF_WIDTH / cell;
        char[][] map = new char[cells][cells];
        for (char[] row : map) {
            Arrays.fill(row, '.');
        }
        // Structures are drawn first so the deck read below overwrites them with '#' or 'T' where
        // a road lies and leaves their mark elsewhere.
        markStructures(level, map, cell, roadHeight);
        System.out.println("seed " + seed + ", gridSpacing " + Config.GRID_SPACING.get() + ", one character a " + cell
                + "-block cell, north up: '#' surface piece, 'T' tunnel piece, 'S' surface structure reaching into the"
                + " structure check window ('s' not reaching into it), 'U' underground structure, '.' nothing");
        for (int row = 0; row < cells; row++) {
            for (int column = 0; column < cells; column++) {
                // The centre block of the cell: column 0 with 32-block cells gives x = -1024 + 16
                // = -1008; row grows with z, so the first row printed is the northernmost.
                int x = -HALF_WIDTH + column * cell + cell / 2;
                int z = -HALF_WIDTH + row * cell + cell / 2;
                BlockState deck = level.m_8055_(new BlockPos(x, roadHeight, z));
                map[row][column] = deck.m_60713_(Blocks.SMOOTH_STONE) ? '#' : deck.m_60713_(Blocks.STONE_BRICKS) ? 'T' : map[row][column];
            }
            System.out.println(new String(map[row]));
        }
        for (Block pillar : List.of(Blocks.f_50334_, Blocks.f_50387_, Blocks.f_50611_, Blocks.f_152496_)) {
            long count = level.placedBlocks().values().stream().filter(state -> state.m_60713_(pillar)).count();
            System.out.println(ForgeRegistries.BLOCKS.getKey(pillar) + ": " + count);
        }
    }

    private static Holder<Biome> biome(String id, String... tags) {
        // Set.of throws IllegalArgumentException if a tag is given twice; with no tags the holder
        // gets an empty set.
        Set<TagKey<Biome>> tagKeys = Set.of(tags).stream()
                .map(tag -> TagKey.m_203882_(Registries.f_256952_, new ResourceLocation("minecraft", tag)))
                .collect(java.util.stream.Collectors.toSet());
        return new Holder<>(new Biome(), ResourceKey.create(Registries.f_256952_, new ResourceLocation("minecraft", id)), tagKeys);
    }

    /**
     * Each set holds exactly one structure, which markStructures relies on when it reads entry 0;
     * only on-ground structures get the minecraft:village tag, and the set's own holder has a null
     * key and no tags.
     */
    private static Holder<StructureSet> structureSet(String id, GenerationStep.Decoration step, HolderSet<Biome> biomes,
                                                     boolean onGround, int spacing, int salt, List<BoundingBox> pieces) {
        Structure structure = new Structure(step, biomes, pieces, onGround);
        Set<TagKey<Structure>> tags = onGround
                ? Set.of(TagKey.m_203882_(Registries.f_256944_, new ResourceLocation("minecraft", "village"))) : Set.of();
        Holder<Structure> holder = new Holder<>(structure,
                ResourceKey.create(Registries.f_256944_, new ResourceLocation("minecraft", id)), tags);
        StructureSet set = new StructureSet(List.of(new StructureSet.StructureSelectionEntry(holder)),
                new StructurePlacement(spacing, salt));
        return new Holder<>(set, null, Set.of());
    }

    /** Marks the cells that the pieces of every structure starting in or near the square cover. */
    private static void markStructures(ServerLevel level, char[][] map, int cell, int roadHeight) {
        ChunkGeneratorStructureState state = level.m_7726_().m_255415_();
        ChunkGenerator generator = level.m_7726_().m_8481_();
        int windowBottom = roadHeight - Config.STRUCTURE_CHECK_BELOW.get();
        int windowTop = roadHeight + Config.STRUCTURE_CHECK_ABOVE.get();
        for (Holder<StructureSet> set : state.m_255252_()) {
            Structure structure = set.m_203334_().f_210003_().get(0).f_210026_().m_203334_();
            boolean surface = structure.m_226619_() == GenerationStep.Decoration.SURFACE_STRUCTURES;
            // The range is widened by 4 chunks (64 blocks) on each side so starts just outside the
            // square whose pieces reach back in are drawn: with the 63-block corridors, a start in
            // chunk -67 (x -1072) reaches -1009, inside, while one in chunk -68 stops at -1025.
            for (int chunkX = (-HALF_WIDTH >> 4) - 4; chunkX < (HALF_WIDTH >> 4) + 4; chunkX++) {
                for (int chunkZ = (-HALF_WIDTH >> 4) - 4; chunkZ < (HALF_WIDTH >> 4) + 4; chunkZ++) {
                    if (!set.m_203334_().f_210004_().m_255071_(state, chunkX, chunkZ)) {
                        continue;
                    }
                    StructureStart start = structure.m_226596_(level.m_9598_(), generator, generator.m_62218_(),
                            level.m_7726_().m_214994_(), level.m_7654_().m_236738_(), state.m_254887_(),
                            new ChunkPos(chunkX, chunkZ), 0, level, structure.m_226559_()::m_203333_);
                    for (StructurePiece piece : start.m_73602_()) {
                        BoundingBox box = piece.m_73547_();
                        boolean inWindow = box.m_162400_() >= windowBottom && box.m_162396_() <= windowTop;
                        // Surface pieces get 'S' or 's' by the window test; underground pieces are
                        // 'U' whatever their height.
                        char mark = surface ? (inWindow ? 'S' : 's') : 'U';
                        for (int x = box.m_162395_(); x <= box.m_162399_(); x++) {
                            for (int z = box.m_162398_(); z <= box.m_162401_(); z++) {
                                // floorDiv keeps negative coordinates in the right cell: with
                                // 32-block cells x = -1024 gives column 0, x = -1 gives 1023 / 32
                                // = 31 and x = 1023 gives 63; the bounds check drops parts outside
                                // the map. An 'S' is never replaced, so an in-window surface piece
                                // wins its cell over any other mark.
                                int column = Math.floorDiv(x + HALF_WIDTH, cell);
                                int row = Math.floorDiv(z + HALF_WIDTH, cell);
                                if (row >= 0 && row < map.length && column >= 0 && column < map.length && map[row][column] != 'S') {
                                    map[row][column] = mark;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /** A trunk of five logs under a crown of leaves. */
    private static void growTree(ServerLevel level, int x, int ground, int z) {
        // The crown, 5 by 5 from ground + 3 to ground + 6, goes in first so the logs placed after
        // it replace the leaves in its centre column at ground + 3 and + 4; swapping the loops
        // would leave leaves there.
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
