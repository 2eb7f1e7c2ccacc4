/*
 * Builds small worlds through Host, runs the highway feature over a block of chunks and reads the
 * result back one 32-block cell at a time, Host.cell reporting '#', 'T' or '.' from the block at y
 * 70 in the cell's centre. Each test loads the mod with its own TOML before building its world;
 * the cases cover the grid layout and chunk-order independence, tunnels, pillars, biome and
 * structure avoidance, and how bad config entries are reported.
 */
package caldaTra.just_highways.worldgen;

import static caldaTra.just_highways.Host.cell;
import static caldaTra.just_highways.Host.generate;
import static caldaTra.just_highways.Host.world;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.level.levelgen.structure.placement.StructurePlacement;

import caldaTra.just_highways.Host;
import caldaTra.just_highways.init.ModFeatures;

class HighwayFeatureTest {
    private static final int GRID = 128;
    /** Every node active and every edge wanted: a full grid, unless something blocks an edge. */
    private static final String FULL_GRID = "[grid]\ngridSpacing = 128\n[topology]\nedgeConnectProbability = 1.0\nnodeActiveProbability = 1.0\n";

    @TempDir
    Path gameDir;

    @Test
    void straightsRunOnlyBetweenNodePiecesAndAnyOrderGivesTheSameWorld() throws Exception {
        Host.load(gameDir, "[grid]\ngridSpacing = 128\n");
        // Flat ground at 60 and sea level 50; chunks -16 to 15 cover blocks -256 to 255, so the
        // cells run from -256 to 224 in steps of 32.
        ServerLevel level = generate(world(1001, (x, z) -> 60, 50), -16, 15);

        int nodes = 0;
        for (int x = -256; x < 256; x += 32) {
            for (int z = -256; z < 256; z += 32) {
                boolean onRow = z % GRID == 0;
                boolean onColumn = x % GRID == 0;
                if (cell(level, x, z) == '.' || onRow && onColumn) {
                    continue;
                }
                assertTrue(onRow || onColumn, "piece off the grid lines at " + x + "," + z);
                // An edge starts at the node before the straight: x = -96 on a row gives
                // floorDiv(-96, 128) = -1, node -128, and cells -128 to 0 must all be filled; the
                // 224 cap stops the check at the last generated cell.
                int node = Math.floorDiv(onRow ? x : z, GRID) * GRID;
                for (int along = node; along <= Math.min(node + GRID, 224); along += 32) {
                    assertTrue(cell(level, onRow ? along : x, onRow ? z : along) != '.', "gap in the edge through " + x + "," + z);
                }
            }
        }
        // Only nodes -128, 0 and 128 are checked, since those at -256 lack a generated neighbour
        // on one side; each filled node must join at least two neighbouring cells, so no node is a
        // dead end.
        for (int x = -128; x <= 128; x += GRID) {
            for (int z = -128; z <= 128; z += GRID) {
                if (cell(level, x, z) != '.') {
                    nodes++;
                    int links = (cell(level, x - 32, z) != '.' ? 1 : 0) + (cell(level, x + 32, z) != '.' ? 1 : 0)
                            + (cell(level, x, z - 32) != '.' ? 1 : 0) + (cell(level, x, z + 32) != '.' ? 1 : 0);
                    assertTrue(links >= 2, "node at " + x + "," + z + " has " + links + " connections");
                }
            }
        }
        assertTrue(nodes > 0);

        // Same seed and terrain, but chunks from last to first; Map equality ignores insertion
        // order, so this checks that the placed blocks don't depend on which chunk ran first.
        ServerLevel reversed = world(1001, (x, z) -> 60, 50);
        for (int x = 15; x >= -16; x--) {
            for (int z = 15; z >= -16; z--) {
                reversed.placeFeature(ModFeatures.HIGHWAY.get(), new ChunkPos(x, z));
            }
        }
        assertEquals(level.placedBlocks(), reversed.placedBlocks());
    }

    @Test
    void groundOverTheFootprintMakesATunnelAndTunnelNeighboursTurnANode() throws Exception {
        Host.load(gameDir, FULL_GRID);
        // A hill along the row z = 0, with a pit over the node cell at the origin alone.
        ServerLevel level = generate(world(1002, (x, z) -> z >= -32 && z < 64 && !(x >= 0 && x < 32 && z >= 0 && z < 32) ? 80 : 60, 50), -4, 11);

        // Both straights into the hill become tunnels; the column cell at z = 64 lies beyond the
        // hill and stays a surface piece, and the origin node turns to a tunnel although its own
        // ground is 60, because its neighbours are tunnels.
        assertEquals('T', cell(level, 32, 0));
        assertEquals('T', cell(level, 0, 32));
        assertEquals('#', cell(level, 0, 64));
        assertEquals('T', cell(level, 0, 0));
    }

    @Test
    void pillarsReachTheGroundWithTuffInWaterAndPassLeaves() throws Exception {
        Host.load(gameDir, FULL_GRID);
        // Ground at 50 under water up to sea level 60; the leaf block at y 65 sits where the
        // checked pillar column will be.
        ServerLevel level = world(1003, (x, z) -> 50, 60);
        level.m_7731_(new BlockPos(32, 65, 9), Blocks.OAK_LEAVES.m_49966_(), 2);
        generate(level, -4, 11);

        // The straight east of the origin: its first pillar row stands at x = 32, its near pillar from z = 9.
        for (int y = 50; y < 70; y++) {
            // Below 60, inside the water, each block must be f_152496_; from 60 up to the deck at
            // 70, any of the other three pillar blocks, including y 65 where the leaf block was.
            BlockState state = level.m_8055_(new BlockPos(32, y, 9));
            boolean pillar = state.m_60713_(Blocks.f_50334_) || state.m_60713_(Blocks.f_50387_) || state.m_60713_(Blocks.f_50611_);
            assertTrue(y < 60 ? state.m_60713_(Blocks.f_152496_) : pillar, "y " + y);
        }
        assertTrue(level.m_8055_(new BlockPos(32, 49, 9)).m_60713_(Blocks.STONE));

        // All walls, over ground 4 blocks lower under every even x: each wall joins its pillar, down to the lowest ground.
        Host.load(gameDir, FULL_GRID + "[supports]\nsupportWallWeight = 20\n");
        // Ground is 50 at even x and 54 at odd x, so 50 at x = 32 and 54 at x = 33; with sea level
        // -64 there is no water, and the wall column at x = 32 must run unbroken down to the lower
        // ground at 50.
        ServerLevel walls = generate(world(1013, (x, z) -> 50 + (x & 1) * 4, -64), -4, 11);
        for (int y = 50; y < 70; y++) {
            assertEquals(Blocks.f_50611_.joinedState(), walls.m_8055_(new BlockPos(32, y, 9)), "y " + y);
        }
    }

    @Test
    void anExcludedBiomeDropsTheWholeEdge() throws Exception {
        Holder<Biome> forest = Host.biome("forest", "is_forest");
        Holder<Biome> birchForest = Host.biome("birch_forest", "is_forest");
        // One case excludes the forest by id, the other the birch forest through its
        // #minecraft:is_forest tag; each gets its own seed.
        Object[][] cases = {{"minecraft:forest", forest, 1004L}, {"#minecraft:is_forest", birchForest, 1005L}};
        for (Object[] excluded : cases) {
            Host.load(gameDir, FULL_GRID + "[biomes]\nexcludedBiomes = [\"" + excluded[0] + "\"]\n");
            @SuppressWarnings("unchecked")
            Holder<Biome> woods = (Holder<Biome>) excluded[1];
            // Only the middle cell of the edge east of the origin lies in the woods.
            ServerLevel level = generate(Host.world((Long) excluded[2], (x, z) -> 60, 50,
                    (qx, qy, qz, sampler) -> qx >= 16 && qx < 24 && qz >= 0 && qz < 8 ? woods : Host.PLAINS, List.of(), true), -4, 11);

            // The woods cover qx 16 to 23 and qz 0 to 7, that is blocks x 64 to 95, z 0 to 31, the
            // middle cell of the edge from the origin to x = 128; all three straight cells go,
            // while the origin node and the cell at x = 160 on the next edge remain.
            assertEquals("...", "" + cell(level, 32, 0) + cell(level, 64, 0) + cell(level, 96, 0), (String) excluded[0]);
            assertEquals('#', cell(level, 0, 0));
            assertEquals('#', cell(level, 160, 0));
        }
    }

    @Test
    void malformedVariantEntriesAreSkippedAndTheFallbackServesWhenNoneIsLeft() throws Exception {
        // The entries lack a weight, have weight 0 or a non-numeric weight, so none is usable;
        // only chunk (2, 0), blocks x 32 to 47, is generated, and its straight cell is still
        // filled through the fallback.
        Host.load(gameDir, FULL_GRID + "[variants]\nstraightVariants = [\"highway_straight\", \"x:0\", \"y:abc\"]\n");
        ServerLevel level = world(1006, (x, z) -> 60, 50);
        String printed = Host.capture(() -> level.placeFeature(ModFeatures.HIGHWAY.get(), new ChunkPos(2, 0)));

        assertTrue(printed.contains("malformed variant entry in config: \"highway_straight\""), printed);
        assertTrue(printed.contains("non-positive weight in config entry \"x:0\""), printed);
        assertTrue(printed.contains("malformed weight in config entry \"y:abc\""), printed);
        assertEquals('#', cell(level, 32, 0));
    }

    @Test
    void aMissingTemplateIsLoggedAndNothingPlaced() throws Exception {
        // "bad" is skipped as malformed and the one well-formed entry names a template that isn't
        // there, so the straight cell at x = 32 gets nothing while the node cell at the origin is
        // still placed.
        Host.load(gameDir, FULL_GRID + "[variants]\nstraightVariants = [\"bad\", \"highway_missing:1\"]\n");
        ServerLevel level = world(1007, (x, z) -> 60, 50);
        String printed = Host.capture(() -> generate(level, 0, 2));

        assertTrue(printed.contains("structure not found: just_highways:highway_missing"), printed);
        assertEquals('.', cell(level, 32, 0));
        assertEquals('#', cell(level, 0, 0));
    }

    @Test
    void anUnknownBlockIdFallsBackWithAWarning() throws Exception {
        // Zero polished and wall weights leave supportAndesiteBlock as the only choice, so the
        // unknown id is what the pillar at (32, 60, 9) falls back from; ground 50 and sea 40 keep
        // that spot dry.
        Host.load(gameDir, FULL_GRID + "[supports]\nsupportAndesiteBlock = \"minecraft:nonexistent\"\nsupportPolishedWeight = 0\nsupportWallWeight = 0\n");
        ServerLevel level = world(1008, (x, z) -> 50, 40);
        String printed = Host.capture(() -> level.placeFeature(ModFeatures.HIGHWAY.get(), new ChunkPos(2, 0)));

        assertTrue(printed.contains("unknown block id in config: \"minecraft:nonexistent\" -- falling back to minecraft:andesite"), printed);
        assertTrue(level.m_8055_(new BlockPos(32, 60, 9)).m_60713_(Blocks.f_50334_));
    }

    @Test
    void anEdgeMeetingASurfaceStructureIsDroppedOnlyWhileTheStructureCounts() throws Exception {
        BoundingBox onGround = new BoundingBox(0, 0, 0, 15, 5, 15);
        // Each case: extra config, the piece, whether its y is from the ground, structures on, edge dropped.
        Object[][] cases = {
            {"", onGround, true, true, true},
            {"[structures]\navoidStructures = false\n", onGround, true, true, false},
            {"[structures]\nignoredStructures = [\"minecraft:village_test\"]\n", onGround, true, true, false},
            {"[structures]\nignoredStructures = [\"#minecraft:village\"]\n", onGround, true, true, false},
            {"[structures]\ncheckedStructureSteps = [\"underground_structures\"]\n", onGround, true, true, false},
            {"", new BoundingBox(0, 30, 0, 15, 53, 15), false, true, false},
            {"", new BoundingBox(0, 91, 0, 15, 99, 15), false, true, false},
            {"", onGround, true, false, false},
        };
        Holder<Biome> meadow = Host.biome("meadow");
        long seed = 2000;
        for (Object[] c : cases) {
            Host.load(gameDir, FULL_GRID + c[0]);
            // Starts are wanted in every chunk, but only the chunk at x 64..79, z 0..15 lies in the meadow.
            Structure structure = new Structure(GenerationStep.Decoration.SURFACE_STRUCTURES, new HolderSet<>(List.of(meadow)),
                    List.of((BoundingBox) c[1]), (Boolean) c[2]);
            Holder<Structure> holder = new Holder<>(structure, ResourceKey.create(Registries.f_256944_, new ResourceLocation("minecraft", "village_test")),
                    Set.of(TagKey.m_203882_(Registries.f_256944_, new ResourceLocation("minecraft", "village"))));
            Holder<StructureSet> set = new Holder<>(new StructureSet(List.of(new StructureSet.StructureSelectionEntry(holder)),
                    new StructurePlacement(1, 0)), null, Set.of());
            // ++seed gives each case a fresh seed and c[3] switches structure generation. The
            // on-ground box rises 5 blocks from the ground at 60 and so reaches the check window
            // around road height 70, while the boxes at y 30 to 53 and 91 to 99, taken as given,
            // fall outside it.
            ServerLevel level = generate(Host.world(++seed, (x, z) -> 60, 50,
                    (qx, qy, qz, sampler) -> qx == 18 && qz == 2 ? meadow : Host.PLAINS, List.of(set), (Boolean) c[3]), -4, 11);

            String edge = "" + cell(level, 32, 0) + cell(level, 64, 0) + cell(level, 96, 0);
            // The edge's three straight cells are all gone or all there; the nodes at 0 and 128
            // stay either way.
            assertEquals((Boolean) c[4] ? "..." : "###", edge, c[0] + " " + c[1]);
            assertEquals('#', cell(level, 0, 0));
            assertEquals('#', cell(level, 128, 0));
        }
    }
}
