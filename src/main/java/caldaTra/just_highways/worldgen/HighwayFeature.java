/*
 * Lays a grid-aligned highway network into the world as structure templates, with each call
 * handling at most one square cell. The origin's chunk is tested against a grid of crossings every
 * gridSpacing blocks: a crossing cell becomes a node, a cell on a grid row or column becomes a
 * straight piece if the edge between its two nodes is active, and every other cell is skipped.
 * Node and edge choices are recomputed from hashes of the seed and node coordinates, so every
 * chunk reaches the same network without coordination; biome and simulated-structure checks can
 * block an edge, and degree rules add edges back. After a template is placed, its border shapes
 * are reconnected and pillars are filled down to the ground, while static caches for blocks,
 * templates, edge checks and structure starts are shared by every call.
 */
package caldaTra.just_highways.worldgen;

import com.mojang.serialization.Codec;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.QuartPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.placement.StructurePlacement;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraftforge.registries.ForgeRegistries;

import caldaTra.just_highways.Config;

/**
 * Every field is static, so all instances share the config readers and caches; no instance carries
 * state of its own.
 */
public class HighwayFeature extends Feature<NoneFeatureConfiguration> {

    // ============================================================
    //  CONFIG ACCESSORS -- all tunables live in Config.java (.toml)
    // ============================================================

    // --- GRID ---
    private static int gridSpacing() { return Config.GRID_SPACING.get(); }
    /**
     * Width of one square cell in blocks; a cell is handled only by the call whose chunk start is
     * a multiple of it, and gridSpacing is divided by it to count cells per edge.
     */
    private static int cellSize() { return Config.CELL_SIZE.get(); }
    private static int roadWidth() { return Config.ROAD_WIDTH.get(); }
    /**
     * Margin that centers the road across a cell, rounded down: cell 32 and width 12 give 10, so
     * the road covers offsets 10 to 21; cell 32 and width 11 also give 10, leaving 11 blocks on
     * the far side.
     */
    private static int roadOffset() { return (cellSize() - roadWidth()) / 2; }
    /**
     * Y used for every anchor and for biome sampling, so it is also the lowest layer of each
     * placed box and the level pillars hang from.
     */
    private static int roadHeight() { return Config.ROAD_HEIGHT.get(); }

    // --- VISUAL ---
    private static Block supportAndesite() { return resolveBlock(Config.SUPPORT_ANDESITE_BLOCK.get(), Blocks.f_50334_); }
    private static Block supportPolishedAndesite() { return resolveBlock(Config.SUPPORT_POLISHED_ANDESITE_BLOCK.get(), Blocks.f_50387_); }
    private static Block supportUnderwaterBlock() { return resolveBlock(Config.SUPPORT_UNDERWATER_BLOCK.get(), Blocks.f_152496_); }
    /**
     * Chance of polished over plain andesite is this weight out of supportTotalWeight, drawn per
     * block only after the wall draw has failed.
     */
    private static int supportPolishedWeight() { return Config.SUPPORT_POLISHED_WEIGHT.get(); }
    private static int supportTotalWeight() { return Config.SUPPORT_TOTAL_WEIGHT.get(); }
    private static Block supportAndesiteWall() { return resolveBlock(Config.SUPPORT_WALL_BLOCK.get(), Blocks.f_50611_); }
    /**
     * Wall blocks are picked with probability supportWallWeight out of supportWallTotalWeight, and
     * this draw comes before the andesite one.
     */
    private static int supportWallWeight() { return Config.SUPPORT_WALL_WEIGHT.get(); }
    private static int supportWallTotalWeight() { return Config.SUPPORT_WALL_TOTAL_WEIGHT.get(); }
    /**
     * Side length of each square pillar in columns; buildPillar fills pillarSize by pillarSize
     * columns.
     */
    private static int pillarSize() { return Config.PILLAR_SIZE.get(); }
    /**
     * Positions of straight-road pillars, counted from the placed box's minimum along the road
     * axis; each offset yields one pillar on each road edge.
     */
    private static List<? extends Integer> straightSupportOffsets() { return Config.STRAIGHT_SUPPORT_OFFSETS.get(); }
    private static int straightEdgeInset() { return Config.STRAIGHT_EDGE_INSET.get(); }
    // Corner pillars of a square node sit at the road's edge inside the cell
    private static int intersectionSupportInset() { return roadOffset(); }
    // Pillars on the open edges of a square node, moved in by the straight edge inset
    private static int intersectionEdgeSupportInset() { return roadOffset() + straightEdgeInset(); }

    // --- VARIANTS ---
    private record WeightedVariant(String structureName, int weight) {}

    /**
     * Splits each entry at its last colon, so a name may itself hold colons: "a:b:3" gives name
     * "a:b" and weight 3. Entries without a colon, starting or ending with one, with an unparsable
     * weight or with a weight of zero or less are logged and dropped; if none survive, the
     * fallback list is returned, so a non-empty fallback means the caller never gets an empty
     * list.
     */
    private static List<WeightedVariant> parseWeightedVariants(List<? extends String> raw, List<WeightedVariant> fallback) {
        List<WeightedVariant> result = new ArrayList<>();
        for (String entry : raw) {
            int sep = entry.lastIndexOf(':');
            if (sep <= 0 || sep == entry.length() - 1) {
                System.out.println("[HIGHWAY] WARNING: malformed variant entry in config: \"" + entry + "\" (expected \"structureName:weight\") -- skipping");
                continue;
            }
            // Both parts are trimmed, so "highway_t : 3" parses as name highway_t and weight 3.
            String name = entry.substring(0, sep).trim();
            String weightStr = entry.substring(sep + 1).trim();
            int weight;
            try {
                weight = Integer.parseInt(weightStr);
            } catch (NumberFormatException e) {
                System.out.println("[HIGHWAY] WARNING: malformed weight in config entry \"" + entry + "\" -- skipping");
                continue;
            }
            if (weight <= 0) {
                System.out.println("[HIGHWAY] WARNING: non-positive weight in config entry \"" + entry + "\" -- skipping");
                continue;
            }
            result.add(new WeightedVariant(name, weight));
        }
        return result.isEmpty() ? fallback : result;
    }

    /**
     * The config list is parsed again on every call, so each placement uses the current values;
     * the built-in fallback favours the first straight template 50 to 1.
     */
    private static List<WeightedVariant> straightVariants() {
        return parseWeightedVariants(Config.STRAIGHT_VARIANTS.get(),
                List.of(new WeightedVariant("highway_straight", 50), new WeightedVariant("highway_straight_01", 1)));
    }
    private static List<WeightedVariant> intersectionVariants() {
        return parseWeightedVariants(Config.INTERSECTION_VARIANTS.get(),
                List.of(new WeightedVariant("highway_intersection", 1)));
    }
    private static List<WeightedVariant> tVariants() {
        return parseWeightedVariants(Config.T_VARIANTS.get(),
                List.of(new WeightedVariant("highway_t", 1)));
    }
    private static List<WeightedVariant> cornerVariants() {
        return parseWeightedVariants(Config.CORNER_VARIANTS.get(),
                List.of(new WeightedVariant("highway_corner", 1)));
    }
    // The unrotated T template has its missing side to the NORTH
    private static final Direction T_REFERENCE_MISSING = Direction.NORTH;
    // The unrotated corner template is open to EAST and SOUTH
    private static final Direction CORNER_REFERENCE_A = Direction.EAST;
    private static final Direction CORNER_REFERENCE_B = Direction.SOUTH;

    // --- NETWORK ---
    private static double edgeConnectProbability() { return Config.EDGE_CONNECT_PROBABILITY.get(); }
    /**
     * Target degree used by ownForced: a node with fewer primal edges forces extra ones up to this
     * count, as far as unblocked directions allow.
     */
    private static int minNodeDegree() { return Config.MIN_NODE_DEGREE.get(); }
    /**
     * Threshold compared against each node's hashed score in [0, 1); 0 activates no node and 1
     * activates every node.
     */
    private static double nodeActiveProbability() { return Config.NODE_ACTIVE_PROBABILITY.get(); }

    // --- TUNNELS ---
    private static String straightTunnelVariant() { return Config.STRAIGHT_TUNNEL_VARIANT.get(); }
    private static String intersectionTunnelVariant() { return Config.INTERSECTION_TUNNEL_VARIANT.get(); }
    private static String tTunnelVariant() { return Config.T_TUNNEL_VARIANT.get(); }
    private static String cornerTunnelVariant() { return Config.CORNER_TUNNEL_VARIANT.get(); }
    private static String straightReferenceVariant() { return Config.STRAIGHT_REFERENCE_VARIANT.get(); }
    private static String intersectionReferenceVariant() { return Config.INTERSECTION_REFERENCE_VARIANT.get(); }
    /**
     * Ceiling probes needed out of the five that hasOverheadCeiling tests; a solid center probe
     * counts as a ceiling on its own.
     */
    private static int tunnelTriggerMinPoints() { return Config.TUNNEL_TRIGGER_MIN_POINTS.get(); }
    /**
     * How many of the four neighboring straight cells must be buried for a node to switch to its
     * tunnel variant.
     */
    private static int intersectionNeighborTunnelTrigger() { return Config.INTERSECTION_NEIGHBOR_TUNNEL_TRIGGER.get(); }

    // Resolve a block id from config once, then cache. Unknown ids are logged and
    // replaced by the fallback block.
    private static final Map<String, Block> blockResolveCache = new ConcurrentHashMap<>();

    /**
     * The cache is checked first, so later calls with the same config string skip the registry; an
     * unknown id has its fallback stored under that id as well.
     */
    private static Block resolveBlock(String id, Block fallback) {
        Block cached = blockResolveCache.get(id);
        if (cached != null) return cached;
        ResourceLocation loc = ResourceLocation.m_135820_(id);
        // A null location or an id missing from the block registry both lead to the fallback.
        Block resolved = loc != null && ForgeRegistries.BLOCKS.containsKey(loc)
                ? ForgeRegistries.BLOCKS.getValue(loc)
                : null;
        if (resolved == null) {
            System.out.println("[HIGHWAY] WARNING: unknown block id in config: \"" + id + "\" -- falling back to " + ForgeRegistries.BLOCKS.getKey(fallback));
            resolved = fallback;
        }
        blockResolveCache.put(id, resolved);
        return resolved;
    }

    // Loaded structure templates, keyed by structure id
    private static final Map<ResourceLocation, StructureTemplate> templateCache = new ConcurrentHashMap<>();

    public HighwayFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    /**
     * Reduces the origin to its chunk start, keeps only chunks that begin a cell, then classifies
     * the cell as node, east-west straight, north-south straight or nothing. A straight needs its
     * edge active as seen from the node to its west or north, and uses the tunnel piece when its
     * own footprint is buried or both same-axis neighbors are. Returns whether a template was
     * placed.
     */
    @Override
    public boolean m_142674_(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        WorldGenLevel worldGen = context.m_159774_();
        BlockPos origin = context.m_159777_();
        RandomSource random = context.m_225041_();

        // Chunk-start in block coords
        int cellBlockX = origin.m_123341_() >> 4 << 4;
        // Shifting right then left by 4 clears the low four bits, rounding down to a multiple of
        // 16 even for negatives: -5 gives -16.
        int cellBlockZ = origin.m_123343_() >> 4 << 4;

        // Only generate in cell chunks
        if (Math.floorMod(cellBlockX, cellSize()) != 0 || Math.floorMod(cellBlockZ, cellSize()) != 0) {
            // Only a chunk that starts a cell goes on: with cellSize 32, starts 0 and 32 pass
            // while 16 and 48 stop here, so each cell is handled by one call.
            return false;
        }

        // Every network hash takes this value, so all chunks of a world compute the same nodes and
        // edges.
        long seed = worldGen.m_6018_().m_7328_();
        // Nearest grid line by rounding the quotient: with spacing 256, 192 rounds to 256 and 96
        // to 0. A cell lies on a line only when its start equals that rounded value, that is, an
        // exact multiple of the spacing.
        int lineX = Math.round((float) cellBlockX / gridSpacing()) * gridSpacing();
        int lineZ = Math.round((float) cellBlockZ / gridSpacing()) * gridSpacing();
        boolean onCrossing = cellBlockX == lineX && cellBlockZ == lineZ;
        boolean onEwRow = cellBlockZ == lineZ;
        boolean onNsColumn = cellBlockX == lineX;
        // Cells off every grid row and column hold no road.
        if (!onCrossing && !onEwRow && !onNsColumn) {
            return false;
        }
        // A crossing is on both a row and a column, so it has to be tested before the row and
        // column cases.
        if (onCrossing) {
            return placeNode(worldGen, random, seed, cellBlockX, cellBlockZ);
        }
        if (onEwRow) {
            // Floor division finds the node west of this cell: spacing 256 with cell start 320
            // gives 256, and -96 gives -256. The straight exists only if that node's EAST edge is
            // active.
            int nodeWestX = Math.floorDiv(cellBlockX, gridSpacing()) * gridSpacing();
            if (!edgeActive(worldGen, seed, nodeWestX, lineZ, Direction.EAST)) {
                return false;
            }
            // The road runs the full cell length along X and sits roadOffset in from the grid row
            // on Z.
            BlockPos anchor = new BlockPos(cellBlockX, roadHeight(), lineZ + roadOffset());
            // Tunnel when the piece's own reference footprint has a ceiling, or when the straights
            // before and after it along X are both buried.
            boolean tunnel = straightAlongXOwnTunnel(worldGen, cellBlockX, cellBlockZ) || straightNeighborsTrigger(worldGen, seed, cellBlockX, cellBlockZ, true);
            String name = tunnel ? straightTunnelVariant() : pickVariant(straightVariants(), random);
            return placeStructure(worldGen, name, anchor, Rotation.NONE, SupportLayout.STRAIGHT_ALONG_X);
        }
        // North-south case: the node north of the cell, found by floor division on Z, must have an
        // active SOUTH edge.
        int nodeNorthZ = Math.floorDiv(cellBlockZ, gridSpacing()) * gridSpacing();
        if (!edgeActive(worldGen, seed, lineX, nodeNorthZ, Direction.SOUTH)) {
            return false;
        }
        // Rotated counterclockwise, the template extends from its anchor toward decreasing Z, so
        // the anchor sits on the cell's last Z row and at the road's west edge; squareAnchor picks
        // the same corner for this rotation.
        BlockPos anchor = new BlockPos(lineX + roadOffset(), roadHeight(), cellBlockZ + cellSize() - 1);
        boolean tunnel = straightAlongZOwnTunnel(worldGen, cellBlockX, cellBlockZ) || straightNeighborsTrigger(worldGen, seed, cellBlockX, cellBlockZ, false);
        String name = tunnel ? straightTunnelVariant() : pickVariant(straightVariants(), random);
        return placeStructure(worldGen, name, anchor, Rotation.COUNTERCLOCKWISE_90, SupportLayout.STRAIGHT_ALONG_Z);
    }

    // ============================================================
    //  NODE PLACEMENT -- pick the variant by the number of active neighbors
    // ============================================================

    private boolean placeNode(WorldGenLevel worldGen, RandomSource random, long seed, int cellBlockX, int cellBlockZ) {
        // Fewer than two directions places nothing here, so an isolated or dead-end node stays
        // empty while a straight leading into a dead end can still be placed by its own cell.
        Set<Direction> active = nodeActiveDirections(worldGen, seed, cellBlockX, cellBlockZ);
        if (active.size() < 2) {
            return false;
        }
        // Tunnel if our own footprint is buried or enough neighboring straights are tunnels
        boolean tunnel = intersectionOwnTunnel(worldGen, cellBlockX, cellBlockZ) || intersectionNeighborsTrigger(worldGen, seed, cellBlockX, cellBlockZ);
        // All four sides open: the crossing template needs no rotation and anchors at the cell's
        // corner.
        if (active.size() == 4) {
            BlockPos anchor = new BlockPos(cellBlockX, roadHeight(), cellBlockZ);
            String name = tunnel ? intersectionTunnelVariant() : pickVariant(intersectionVariants(), random);
            return placeStructure(worldGen, name, anchor, Rotation.NONE, SupportLayout.INTERSECTION, active);
        }
        if (active.size() == 3) {
            // With exactly three active directions the loop finds the one missing side, so NORTH
            // is only a starting value.
            Direction missing = Direction.NORTH;
            for (Direction d : Direction.Plane.HORIZONTAL) {
                if (!active.contains(d)) {
                    missing = d;
                    break;
                }
            }
            // Example: missing EAST selects the rotation that turns the reference's missing NORTH
            // into EAST, and squareAnchor then moves the anchor to the matching cell corner.
            Rotation rotation = resolveTRotation(missing);
            BlockPos anchor = squareAnchor(cellBlockX, cellBlockZ, rotation);
            String name = tunnel ? tTunnelVariant() : pickVariant(tVariants(), random);
            return placeStructure(worldGen, name, anchor, rotation, SupportLayout.INTERSECTION, active);
        }
        // Two opposite directions: a straight road runs through the node
        boolean opposite = active.contains(Direction.NORTH) && active.contains(Direction.SOUTH)
                || active.contains(Direction.EAST) && active.contains(Direction.WEST);
        if (opposite) {
            // In an opposite pair, EAST implies the WEST-EAST line and otherwise it is
            // NORTH-SOUTH. Anchor and rotation match the straight cells, so a through-road node
            // lines up with its neighbors; no direction set is passed, which straight supports do
            // not use.
            boolean alongX = active.contains(Direction.EAST);
            BlockPos anchor = alongX
                    ? new BlockPos(cellBlockX, roadHeight(), cellBlockZ + roadOffset())
                    : new BlockPos(cellBlockX + roadOffset(), roadHeight(), cellBlockZ + cellSize() - 1);
            Rotation rotation = alongX ? Rotation.NONE : Rotation.COUNTERCLOCKWISE_90;
            SupportLayout layout = alongX ? SupportLayout.STRAIGHT_ALONG_X : SupportLayout.STRAIGHT_ALONG_Z;
            String name = tunnel ? straightTunnelVariant() : pickVariant(straightVariants(), random);
            return placeStructure(worldGen, name, anchor, rotation, layout);
        }
        // Two adjacent directions: a corner, rotated to match the active pair
        Rotation rotation = resolveCornerRotation(active);
        // Corners reuse the square-cell anchor and the INTERSECTION support layout with the two
        // active sides, so edge pillars appear only on an open WEST or NORTH side.
        BlockPos anchor = squareAnchor(cellBlockX, cellBlockZ, rotation);
        String name = tunnel ? cornerTunnelVariant() : pickVariant(cornerVariants(), random);
        return placeStructure(worldGen, name, anchor, rotation, SupportLayout.INTERSECTION, active);
    }

    // Which rotation maps the reference template's missing direction onto the
    // actual missing direction -- tried over all 4 rotations, so no assumption about
    // the Rotation/Direction convention is needed.
    private static Rotation resolveTRotation(Direction actualMissing) {
        for (Rotation rotation : Rotation.values()) {
            if (rotation.m_55954_(T_REFERENCE_MISSING) == actualMissing) {
                return rotation;
            }
        }
        return Rotation.NONE; // unreachable
    }

    // Same search for corners: which rotation puts the template's open edges
    // (CORNER_REFERENCE_A/B) onto the active neighbor pair
    private static Rotation resolveCornerRotation(Set<Direction> active) {
        for (Rotation rotation : Rotation.values()) {
            Direction a = rotation.m_55954_(CORNER_REFERENCE_A);
            Direction b = rotation.m_55954_(CORNER_REFERENCE_B);
            if (active.contains(a) && active.contains(b)) {
                return rotation;
            }
        }
        return Rotation.NONE; // unreachable -- all 4 adjacent pairs covered
    }

    // Anchor differs per rotation: a rotated template turns around its anchor, so
    // the anchor moves to the cell corner that keeps the footprint inside the cell
    private static BlockPos squareAnchor(int cellBlockX, int cellBlockZ, Rotation rotation) {
        // Example: with cellSize 32, max is 31, so a CLOCKWISE_180 piece anchors at (x + 31, z +
        // 31) and extends back toward (x, z).
        int max = cellSize() - 1;
        return switch (rotation) {
            case NONE -> new BlockPos(cellBlockX, roadHeight(), cellBlockZ);
            case CLOCKWISE_90 -> new BlockPos(cellBlockX + max, roadHeight(), cellBlockZ);
            case CLOCKWISE_180 -> new BlockPos(cellBlockX + max, roadHeight(), cellBlockZ + max);
            case COUNTERCLOCKWISE_90 -> new BlockPos(cellBlockX, roadHeight(), cellBlockZ + max);
        };
    }

    /**
     * Excluded biomes split into exact ids and tags; isEmpty lets the edge check skip all biome
     * sampling when the config lists nothing.
     */
    private record ExcludedBiomes(Set<ResourceLocation> ids, Set<TagKey<Biome>> tags) {
        boolean isEmpty() {
            return ids.isEmpty() && tags.isEmpty();
        }
    }

    // Biome rule entries: plain id ("minecraft:beach") or tag id ("#minecraft:is_beach").
    private static ExcludedBiomes parseExcludedBiomes() {
        // Config entries are reparsed on every call; a leading # marks a tag, and an entry whose
        // id parses to null is logged and skipped.
        Set<ResourceLocation> ids = new HashSet<>();
        Set<TagKey<Biome>> tags = new HashSet<>();
        for (String raw : Config.EXCLUDED_BIOMES.get()) {
            String trimmed = raw.trim();
            boolean isTag = trimmed.startsWith("#");
            String idPart = isTag ? trimmed.substring(1) : trimmed;
            ResourceLocation id = ResourceLocation.m_135820_(idPart);
            if (id == null) {
                System.out.println("[HIGHWAY] WARNING: malformed biome id/tag in config: \"" + raw + "\" -- skipping");
                continue;
            }
            if (isTag) {
                tags.add(TagKey.m_203882_(Registries.f_256952_, id));
            } else {
                ids.add(id);
            }
        }
        return new ExcludedBiomes(ids, tags);
    }

    // Biome at a block position, sampled from the generator's biome source at road height
    private static Holder<Biome> sampleBiome(WorldGenLevel worldGen, int blockX, int blockZ) {
        // The biome is read from the generator's biome source with the server's random state
        // rather than from placed blocks, with every coordinate passed through QuartPos and Y
        // fixed at road height.
        ServerLevel serverLevel = worldGen.m_6018_();
        ChunkGenerator generator = serverLevel.m_7726_().m_8481_();
        RandomState randomState = serverLevel.m_7726_().m_214994_();
        return generator.m_62218_().m_203407_(
                QuartPos.m_175400_(blockX),
                QuartPos.m_175400_(roadHeight()),
                QuartPos.m_175400_(blockZ),
                randomState.m_224579_());
    }

    // True if the biome is excluded by id or by tag
    private static boolean isExcludedBiome(ExcludedBiomes excluded, Holder<Biome> biome) {
        // The id test needs a registry key; a holder without one goes straight to the tag loop,
        // where any matching tag also excludes.
        if (biome.m_203543_().map(key -> excluded.ids().contains(key.m_135782_())).orElse(false)) {
            return true;
        }

        for (TagKey<Biome> tag : excluded.tags()) {
            if (biome.m_203656_(tag)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Biome verdict per edge under the direction-free key; unlike the structure caches it has no
     * size limit, so entries stay for the class's lifetime.
     */
    private static final Map<EdgeKey, Boolean> edgeExcludedBiomeCache = new ConcurrentHashMap<>();

    // Biome check of a whole edge: every cell center between the node and its
    // neighbor is sampled; one excluded sample blocks the edge
    private static boolean edgeCrossesExcludedBiome(WorldGenLevel worldGen, int nodeX, int nodeZ, Direction dir) {
        int neighborX = nodeX + dir.m_122429_() * gridSpacing();
        int neighborZ = nodeZ + dir.m_122431_() * gridSpacing();
        EdgeKey key = edgeKey(worldGen.m_6018_(), nodeX, nodeZ, neighborX, neighborZ);
        Boolean cached = edgeExcludedBiomeCache.get(key);
        if (cached != null) {
            return cached;
        }
        ExcludedBiomes excluded = parseExcludedBiomes();
        boolean blocked = false;
        if (!excluded.isEmpty()) {
            // Only cells strictly between the two nodes are sampled, each at its center. Example:
            // spacing 256 and cell 32 give 8 steps, so for an EAST edge i runs 1 to 7 and samples
            // at offsets 48, 80, ... 240 along the edge and 16 across it. Walking the edge from
            // the other node hits the same centers, so the verdict does not depend on which end
            // asks.
            int steps = gridSpacing() / cellSize();
            int stepX = dir.m_122429_() * cellSize();
            int stepZ = dir.m_122431_() * cellSize();
            for (int i = 1; i < steps; i++) {
                int sampleX = nodeX + stepX * i + cellSize() / 2;
                int sampleZ = nodeZ + stepZ * i + cellSize() / 2;
                if (isExcludedBiome(excluded, sampleBiome(worldGen, sampleX, sampleZ))) {
                    blocked = true;
                    break;
                }
            }
        }
        edgeExcludedBiomeCache.put(key, blocked);
        return blocked;
    }

    /**
     * Identity of an undirected edge by its two node corners, in the order set by edgeKey.
     */
    private record EdgeKey(long seed, ResourceLocation dimension, int ax, int az, int bx, int bz) {}

    /**
     * Identity of a simulated structure start: structure-state seed, dimension, structure id and
     * start chunk.
     */
    private record StartKey(long seed, ResourceLocation dimension,
                            ResourceLocation structure, int chunkX, int chunkZ) {}

    // Direction-free edge identity: both endpoints are put in lexicographic order;
    // seed and dimension keep edges of different worlds apart
    private static EdgeKey edgeKey(ServerLevel level, int x1, int z1, int x2, int z2) {
        // Example: (256, 0) to (0, 0) is swapped to (0, 0, 256, 0), the same key node (0, 0)
        // builds for its EAST edge, so both ends share one cache entry.
        boolean swap = x1 > x2 || x1 == x2 && z1 > z2;
        long seed = level.m_7328_();
        ResourceLocation dim = level.m_46472_().m_135782_();
        return swap
                ? new EdgeKey(seed, dim, x2, z2, x1, z1)
                : new EdgeKey(seed, dim, x1, z1, x2, z2);
    }

    /**
     * Structure verdicts per edge and piece boxes per simulated start; when either map passes its
     * limit it is emptied whole before the new entry goes in, which bounds memory at the cost of
     * recomputation.
     */
    private static final Map<EdgeKey, Boolean> edgeStructureCache = new ConcurrentHashMap<>();
    private static final Map<StartKey, List<BoundingBox>> structureStartCache = new ConcurrentHashMap<>();
    private static final int MAX_EDGE_CACHE = 50_000;
    private static final int MAX_START_CACHE = 20_000;
    // Search radius in chunks around the edge corridor
    private static final int STRUCTURE_SEARCH_RADIUS_CHUNKS = 8;

    // An edge is blocked if it crosses an excluded biome or a structure
    private static boolean edgeBlocked(WorldGenLevel worldGen, int nodeX, int nodeZ, Direction dir) {
        // The biome test runs first and short-circuits, so structures are simulated only for edges
        // that pass it.
        return edgeCrossesExcludedBiome(worldGen, nodeX, nodeZ, dir)
                || edgeCrossesStructure(worldGen, nodeX, nodeZ, dir);
    }

    /**
     * Returns false without touching the cache when avoidance is off or the world has no
     * structures; otherwise the computed verdict is stored under the direction-free key.
     */
    private static boolean edgeCrossesStructure(WorldGenLevel worldGen, int nodeX, int nodeZ, Direction dir) {
        if (!Config.AVOID_STRUCTURES.get()) {
            return false;
        }
        ServerLevel serverLevel = worldGen.m_6018_();
        // Nothing to avoid when the world generates no structures
        if (!serverLevel.m_7654_().m_129910_().m_246337_().m_247749_()) {
            return false;
        }
        int neighborX = nodeX + dir.m_122429_() * gridSpacing();
        int neighborZ = nodeZ + dir.m_122431_() * gridSpacing();
        EdgeKey key = edgeKey(serverLevel, nodeX, nodeZ, neighborX, neighborZ);
        Boolean cached = edgeStructureCache.get(key);
        if (cached != null) {
            return cached;
        }
        boolean blocked = computeEdgeCrossesStructure(serverLevel, nodeX, nodeZ, dir);
        if (edgeStructureCache.size() > MAX_EDGE_CACHE) {
            edgeStructureCache.clear();
        }
        edgeStructureCache.put(key, blocked);
        return blocked;
    }

    // Boxes covering the road along an edge: full cells at both nodes, road-wide
    // strips for the straight cells in between, each widened by the avoid margin
    private static List<BoundingBox> edgeCorridor(int nodeX, int nodeZ, Direction dir) {
        // Boxes reach from roadHeight minus the check-below setting up to roadHeight plus
        // check-above; the margin widens them in X and Z only.
        int margin = Config.STRUCTURE_AVOID_MARGIN.get();
        int minY = roadHeight() - Config.STRUCTURE_CHECK_BELOW.get();
        int maxY = roadHeight() + Config.STRUCTURE_CHECK_ABOVE.get();
        int cell = cellSize();
        int steps = gridSpacing() / cell;
        List<BoundingBox> boxes = new ArrayList<>();
        // Indices 0 and steps are the two node cells, covered whole; indices between are
        // straights, covered only across the road's width. Example: spacing 256 and cell 32 give 9
        // boxes per edge, the ends 32 by 32 and seven of them 32 long by roadWidth wide.
        for (int i = 0; i <= steps; i++) {
            // For WEST and NORTH the step is negative, so cx and cz walk backward, but each box is
            // still built from its cell's low corner.
            int cx = nodeX + dir.m_122429_() * cell * i;
            int cz = nodeZ + dir.m_122431_() * cell * i;
            int x0;
            int x1;
            int z0;
            int z1;
            if (i != 0 && i != steps) {
                if (dir.m_122434_() == Direction.Axis.X) {
                    x0 = cx;
                    x1 = cx + cell - 1;
                    z0 = cz + roadOffset();
                    z1 = z0 + roadWidth() - 1;
                } else {
                    z0 = cz;
                    z1 = cz + cell - 1;
                    x0 = cx + roadOffset();
                    x1 = x0 + roadWidth() - 1;
                }
            } else {
                x0 = cx;
                x1 = cx + cell - 1;
                z0 = cz;
                z1 = cz + cell - 1;
            }
            boxes.add(new BoundingBox(x0 - margin, minY, z0 - margin, x1 + margin, maxY, z1 + margin));
        }
        return boxes;
    }

    // Which structures count: only those in the checked generation steps and not
    // ignored by id or tag
    private record StructureFilter(Set<String> steps, Set<ResourceLocation> ignoredIds,
                                   Set<TagKey<Structure>> ignoredTags) {
        /**
         * Reads checked steps trimmed and lowercased, and ignored entries with the same # tag
         * convention as excluded biomes.
         */
        static StructureFilter fromConfig() {
            Set<String> steps = new HashSet<>();
            for (String raw : Config.CHECKED_STRUCTURE_STEPS.get()) {
                steps.add(raw.trim().toLowerCase());
            }
            Set<ResourceLocation> ids = new HashSet<>();
            Set<TagKey<Structure>> tags = new HashSet<>();
            for (String raw : Config.IGNORED_STRUCTURES.get()) {
                String trimmed = raw.trim();
                boolean isTag = trimmed.startsWith("#");
                ResourceLocation id = ResourceLocation.m_135820_(isTag ? trimmed.substring(1) : trimmed);
                if (id == null) {
                    System.out.println("[HIGHWAY] WARNING: malformed structure id/tag in config: \"" + raw + "\" -- skipping");
                    continue;
                }
                if (isTag) {
                    tags.add(TagKey.m_203882_(Registries.f_256944_, id));
                } else {
                    ids.add(id);
                }
            }
            return new StructureFilter(steps, ids, tags);
        }

        boolean accepts(Holder<Structure> holder) {
            // The step string read from the structure must appear as-is in the lowercased
            // configured set; after that, any ignored id or tag rejects the structure.
            if (!steps.contains(holder.m_203334_().m_226619_().m_224194_())) {
                return false;
            }
            for (ResourceLocation id : ignoredIds) {
                if (holder.m_203373_(id)) {
                    return false;
                }
            }
            for (TagKey<Structure> tag : ignoredTags) {
                if (holder.m_203656_(tag)) {
                    return false;
                }
            }
            return true;
        }
    }

    // Simulates every structure start that could reach the corridor and checks its
    // pieces against the corridor boxes
    private static boolean computeEdgeCrossesStructure(ServerLevel level, int nodeX, int nodeZ, Direction dir) {
        // Chunk bounds of the whole corridor, widened by STRUCTURE_SEARCH_RADIUS_CHUNKS, limit
        // which start chunks are simulated. Example: spacing 256, cell 32, margin 0, EAST edge
        // from (0, 0): blocks x 0..287 and z 0..31 give chunks -8..25 by -8..9, 612 chunks per
        // structure set; starts farther out are not simulated.
        List<BoundingBox> corridor = edgeCorridor(nodeX, nodeZ, dir);
        int minX = Integer.MAX_VALUE;
        int minZ = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE;
        int maxZ = Integer.MIN_VALUE;
        for (BoundingBox b : corridor) {
            minX = Math.min(minX, b.m_162395_());
            minZ = Math.min(minZ, b.m_162398_());
            maxX = Math.max(maxX, b.m_162399_());
            maxZ = Math.max(maxZ, b.m_162401_());
        }
        int minCx = (minX >> 4) - STRUCTURE_SEARCH_RADIUS_CHUNKS;
        int maxCx = (maxX >> 4) + STRUCTURE_SEARCH_RADIUS_CHUNKS;
        int minCz = (minZ >> 4) - STRUCTURE_SEARCH_RADIUS_CHUNKS;
        int maxCz = (maxZ >> 4) + STRUCTURE_SEARCH_RADIUS_CHUNKS;
        ChunkGeneratorStructureState state = level.m_7726_().m_255415_();
        StructureFilter filter = StructureFilter.fromConfig();
        // Sets left with no accepted structure are skipped before any chunk is scanned.
        for (Holder<StructureSet> setHolder : state.m_255252_()) {
            StructureSet set = setHolder.m_203334_();
            List<Holder<Structure>> structures = new ArrayList<>();
            for (StructureSet.StructureSelectionEntry entry : set.f_210003_()) {
                if (filter.accepts(entry.f_210026_())) {
                    structures.add(entry.f_210026_());
                }
            }
            if (structures.isEmpty()) {
                continue;
            }
            StructurePlacement placement = set.f_210004_();
            for (int cx = minCx; cx <= maxCx; cx++) {
                for (int cz = minCz; cz <= maxCz; cz++) {
                    // At every chunk the set's placement accepts, each accepted structure of the
                    // set is simulated, not only the one the set would select, and the first piece
                    // box overlapping any corridor box ends the search with true.
                    if (placement.m_255071_(state, cx, cz)) {
                        for (Holder<Structure> structure : structures) {
                            for (BoundingBox piece : structurePieceBoxes(level, state, structure, cx, cz)) {
                                for (BoundingBox road : corridor) {
                                    if (piece.m_71049_(road)) {
                                        return true;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    // Piece boxes of the structure start a chunk would get, cached per start
    private static List<BoundingBox> structurePieceBoxes(ServerLevel level, ChunkGeneratorStructureState state,
                                                         Holder<Structure> holder, int chunkX, int chunkZ) {
        // A holder without a registry key has no cache identity, so it yields an empty list that
        // is not cached.
        ResourceLocation id = holder.m_203543_().map(ResourceKey::m_135782_).orElse(null);
        if (id == null) {
            return List.of();
        }
        // The key holds the structure state's seed and the dimension, so different worlds or
        // dimensions never share entries.
        StartKey key = new StartKey(state.m_254887_(), level.m_46472_().m_135782_(), id, chunkX, chunkZ);
        List<BoundingBox> cached = structureStartCache.get(key);
        if (cached != null) {
            return cached;
        }
        List<BoundingBox> boxes = List.of();
        // The start is built as the chunk would receive it, using the structure's own biome
        // predicate; only a non-null start that passes its check contributes piece boxes.
        try {
            Structure structure = holder.m_203334_();
            ChunkGenerator generator = level.m_7726_().m_8481_();
            StructureStart start = structure.m_226596_(level.m_9598_(), generator, generator.m_62218_(),
                    level.m_7726_().m_214994_(), level.m_7654_().m_236738_(), state.m_254887_(),
                    new ChunkPos(chunkX, chunkZ), 0, level, biome -> structure.m_226559_().m_203333_(biome));
            if (start != null && start.m_73603_()) {
                List<BoundingBox> pieceBoxes = new ArrayList<>();
                for (StructurePiece piece : start.m_73602_()) {
                    pieceBoxes.add(piece.m_73547_());
                }
                // The immutable copy is what gets cached, so callers cannot alter a cached entry.
                boxes = List.copyOf(pieceBoxes);
            }
        } catch (RuntimeException e) {
            System.out.println("[HIGHWAY] WARNING: failed to simulate structure " + id + " at chunk " + chunkX + "," + chunkZ + ": " + e);
        }
        // A failed or empty simulation is cached as an empty list too, so that start is not
        // simulated again until the cache is emptied.
        if (structureStartCache.size() > MAX_START_CACHE) {
            structureStartCache.clear();
        }
        structureStartCache.put(key, boxes);
        return boxes;
    }

    // ============================================================
    //  NETWORK -- deterministic per seed, computed independently per chunk
    // ============================================================

    private static long packNode(int nodeX, int nodeZ) {
        // X fills the high 32 bits and Z the low 32; masking Z stops a negative Z from setting the
        // high bits. Example: (1, -1) packs to 0x00000001FFFFFFFF.
        return ((long) nodeX << 32) ^ (nodeZ & 0xffffffffL);
    }

    // 64-bit hash mixing of two values
    private static long mix64(long a, long b) {
        // A multiply-add combines the two inputs, then three xor-shift steps with two multiplies
        // spread each input bit across the output, so neighboring coordinates give very different
        // hashes.
        long h = a * 0x9e3779b97f4a7c15L + b;
        h ^= h >>> 30;
        h *= 0xbf58476d1ce4e5b9L;
        h ^= h >>> 27;
        h *= 0x94d049bb133111ebL;
        h ^= h >>> 31;
        return h;
    }

    // Score in [0, 1) for an edge, the same from both endpoints
    private double edgeScore(long seed, int nodeAx, int nodeAz, int nodeBx, int nodeBz) {
        // Ordering the packed endpoints by value makes the score independent of which node asks.
        // The top 53 bits of the hash times 2^-53 give a double in [0, 1).
        long a = packNode(nodeAx, nodeAz);
        long b = packNode(nodeBx, nodeBz);
        long lo = Math.min(a, b);
        long hi = Math.max(a, b);
        long h = mix64(seed ^ lo, hi ^ 0xd6e8feb86659fd93L);
        return (h >>> 11) * 0x1.0p-53;
    }

    /**
     * The neighbor lies one gridSpacing away along the direction's X or Z step.
     */
    private double edgeScoreDir(long seed, int nodeX, int nodeZ, Direction dir) {
        int nx = nodeX + dir.m_122429_() * gridSpacing();
        int nz = nodeZ + dir.m_122431_() * gridSpacing();
        return edgeScore(seed, nodeX, nodeZ, nx, nz);
    }

    /**
     * Uses a constant distinct from edgeScore's, so a node's activity draw differs from its edge
     * draws; the node is active when the score is below nodeActiveProbability.
     */
    private boolean nodeActive(long seed, int nodeX, int nodeZ) {
        long h = mix64(seed ^ packNode(nodeX, nodeZ), 0xa24baed4963ee407L);
        double score = (h >>> 11) * 0x1.0p-53;
        return score < nodeActiveProbability();
    }

    // Edges to active, unblocked neighbors whose edge score passes the connect probability
    private Set<Direction> primalWanted(WorldGenLevel worldGen, long seed, int nodeX, int nodeZ) {
        // A primal edge needs both ends active, no blocking biome or structure, and a score below
        // edgeConnectProbability. Both endpoints run identical tests on the same edge, so a primal
        // edge is wanted from both sides or from neither.
        EnumSet<Direction> set = EnumSet.noneOf(Direction.class);
        if (!nodeActive(seed, nodeX, nodeZ)) {
            return set;
        }
        for (Direction d : Direction.Plane.HORIZONTAL) {
            int nx = nodeX + d.m_122429_() * gridSpacing();
            int nz = nodeZ + d.m_122431_() * gridSpacing();
            if (!nodeActive(seed, nx, nz) || edgeBlocked(worldGen, nodeX, nodeZ, d)
                    || !(edgeScoreDir(seed, nodeX, nodeZ, d) < edgeConnectProbability())) {
                continue;
            }
            set.add(d);
        }
        return set;
    }

    // Extra edges an active node forces to reach the minimum degree: active
    // neighbors first, then lowest edge score, then direction order
    private Set<Direction> ownForced(WorldGenLevel worldGen, long seed, int nodeX, int nodeZ, Set<Direction> primal) {
        // Inactive nodes force nothing, and active ones force only as many edges as the primal set
        // lacks. Example: minNodeDegree 2 with primal {EAST} gives need 1, taken from the best
        // unblocked remaining direction; fewer candidates than need leave the node short.
        if (!nodeActive(seed, nodeX, nodeZ)) {
            return EnumSet.noneOf(Direction.class);
        }
        int need = minNodeDegree() - primal.size();
        if (need <= 0) {
            return EnumSet.noneOf(Direction.class);
        }
        List<Direction> remaining = new ArrayList<>();
        for (Direction d : Direction.Plane.HORIZONTAL) {
            if (!primal.contains(d) && !edgeBlocked(worldGen, nodeX, nodeZ, d)) {
                remaining.add(d);
            }
        }
        // Sorting on the negated activity puts active neighbors first, since false orders before
        // true; ties go to the lower edge score, then to direction ordinal. Forced edges may point
        // at inactive neighbors, which then gain the edge through rawNodeDirections.
        remaining.sort(Comparator.comparing((Direction d1) -> {
            int nx = nodeX + d1.m_122429_() * gridSpacing();
            int nz = nodeZ + d1.m_122431_() * gridSpacing();
            return !nodeActive(seed, nx, nz);
        }).thenComparingDouble(d1 -> edgeScoreDir(seed, nodeX, nodeZ, d1)).thenComparingInt(Enum::ordinal));
        EnumSet<Direction> forced = EnumSet.noneOf(Direction.class);
        for (int i = 0; i < need && i < remaining.size(); i++) {
            forced.add(remaining.get(i));
        }
        return forced;
    }

    // Own primal and forced edges plus edges that neighbors force towards this node
    private EnumSet<Direction> rawNodeDirections(WorldGenLevel worldGen, long seed, int nodeX, int nodeZ) {
        // Adding each neighbor's forced edge that points back makes forced edges two-sided: if
        // node A forces EAST, node B east of it gains WEST. Each missing neighbor's primal and
        // forced sets are recomputed here, and those run their own edge checks.
        Set<Direction> primal = primalWanted(worldGen, seed, nodeX, nodeZ);
        EnumSet<Direction> active = EnumSet.copyOf(primal);
        active.addAll(ownForced(worldGen, seed, nodeX, nodeZ, primal));
        for (Direction d : Direction.Plane.HORIZONTAL) {
            if (active.contains(d)) {
                continue;
            }
            int nx = nodeX + d.m_122429_() * gridSpacing();
            int nz = nodeZ + d.m_122431_() * gridSpacing();
            Set<Direction> neighborPrimal = primalWanted(worldGen, seed, nx, nz);
            Set<Direction> neighborForced = ownForced(worldGen, seed, nx, nz, neighborPrimal);
            if (neighborForced.contains(d.m_122424_())) {
                active.add(d);
            }
        }
        return active;
    }

    // One extra edge for a node left with a single edge, so it is not a dead end
    private EnumSet<Direction> completionForced(WorldGenLevel worldGen, long seed, int nodeX, int nodeZ,
                                                Set<Direction> current) {
        // Same ordering as ownForced but at most one direction, chosen among every unblocked
        // direction not yet present, whether that neighbor is active or not; an empty list leaves
        // the node with one edge.
        List<Direction> remaining = new ArrayList<>();
        for (Direction d : Direction.Plane.HORIZONTAL) {
            if (!current.contains(d) && !edgeBlocked(worldGen, nodeX, nodeZ, d)) {
                remaining.add(d);
            }
        }
        remaining.sort(Comparator.comparing((Direction d1) -> {
            int nx = nodeX + d1.m_122429_() * gridSpacing();
            int nz = nodeZ + d1.m_122431_() * gridSpacing();
            return !nodeActive(seed, nx, nz);
        }).thenComparingDouble(d1 -> edgeScoreDir(seed, nodeX, nodeZ, d1)).thenComparingInt(Enum::ordinal));
        EnumSet<Direction> forced = EnumSet.noneOf(Direction.class);
        if (!remaining.isEmpty()) {
            forced.add(remaining.get(0));
        }
        return forced;
    }

    private Set<Direction> nodeActiveDirections(WorldGenLevel worldGen, long seed, int nodeX, int nodeZ) {
        // Completion runs only for a node with exactly one raw edge; a node with none stays empty.
        // The loop then adds the edge of any neighbor whose single raw edge is completed toward
        // this node, so completion edges are two-sided as well; neighbors are judged on raw sets
        // only, so completions do not chain further.
        EnumSet<Direction> active = rawNodeDirections(worldGen, seed, nodeX, nodeZ);
        if (active.size() == 1) {
            active.addAll(completionForced(worldGen, seed, nodeX, nodeZ, active));
        }
        for (Direction d : Direction.Plane.HORIZONTAL) {
            if (active.contains(d)) {
                continue;
            }
            int nx = nodeX + d.m_122429_() * gridSpacing();
            int nz = nodeZ + d.m_122431_() * gridSpacing();
            EnumSet<Direction> neighborRaw = rawNodeDirections(worldGen, seed, nx, nz);
            if (neighborRaw.size() == 1) {
                EnumSet<Direction> neighborCompletion = completionForced(worldGen, seed, nx, nz, neighborRaw);
                if (neighborCompletion.contains(d.m_122424_())) {
                    active.add(d);
                }
            }
        }
        return active;
    }

    /**
     * Straight cells call this from the west or north node; since primal, forced and completion
     * edges are all added at both ends, asking the other node gives the same answer.
     */
    private boolean edgeActive(WorldGenLevel worldGen, long seed, int nodeX, int nodeZ, Direction dir) {
        return nodeActiveDirections(worldGen, seed, nodeX, nodeZ).contains(dir);
    }

    /**
     * Chooses the pillar arrangement after placement: road-edge pairs along X or Z, or corner and
     * open-side pillars for square node cells.
     */
    private enum SupportLayout {
        STRAIGHT_ALONG_X,
        STRAIGHT_ALONG_Z,
        INTERSECTION
    }

    /**
     * A single variant returns without drawing a random number. Otherwise roll is uniform below
     * the summed weights and the first variant whose running total exceeds it wins. Example:
     * weights 50 and 1 sum to 51; rolls 0 to 49 pick the first and 50 picks the second.
     */
    private static String pickVariant(List<WeightedVariant> variants, RandomSource random) {
        if (variants.size() == 1) {
            return variants.get(0).structureName();
        }
        int totalWeight = 0;
        for (WeightedVariant v : variants) {
            totalWeight += v.weight();
        }
        int roll = random.m_188503_(totalWeight);
        int cumulative = 0;
        for (WeightedVariant v : variants) {
            cumulative += v.weight();
            if (roll < cumulative) {
                return v.structureName();
            }
        }
        return variants.get(variants.size() - 1).structureName();
    }

    private boolean placeStructure(WorldGenLevel worldGen, String structureName, BlockPos anchor, Rotation rotation,
                                   SupportLayout layout) {
        // Passes no direction set; addIntersectionSupports would then treat WEST and NORTH as
        // open, and the straight layouts ignore it.
        return placeStructure(worldGen, structureName, anchor, rotation, layout, null);
    }

    private boolean placeStructure(WorldGenLevel worldGen, String structureName, BlockPos anchor, Rotation rotation,
                                   SupportLayout layout, Set<Direction> activeDirections) {
        // Every name resolves inside the just_highways namespace; a missing template is logged
        // with the expected file path and nothing is placed.
        ResourceLocation id = new ResourceLocation("just_highways", structureName);
        StructureTemplate template = loadTemplate(worldGen, id);
        if (template == null) {
            System.out.println("[HIGHWAY] ERROR: structure not found: " + id + " -- check data/" + id.m_135827_() + "/structures/" + id.m_135815_() + ".nbt");
            return false;
        }
        // The same settings drive placement and the later box query, so seams and supports follow
        // the rotated footprint.
        StructurePlaceSettings settings = new StructurePlaceSettings().m_74379_(rotation).m_74392_(false).m_74402_(true);
        boolean placed = template.m_230328_(worldGen, anchor, anchor, settings, worldGen.m_213780_(), 2);
        // When placement reports failure, no seams or supports are added.
        if (!placed) {
            return false;
        }
        // Seams are connected before pillars are filled below the box; wall shapes inside the
        // pillars are reconnected separately in buildPillar.
        BoundingBox box = template.m_74633_(settings, anchor);
        connectSeams(worldGen, box);
        addSupports(worldGen, box, layout, activeDirections);
        return true;
    }

    // ============================================================
    //  TUNNELS
    // ============================================================

    // A placement needs a tunnel if the reference template's footprint has a ceiling above it
    private boolean needsTunnel(WorldGenLevel worldGen, BlockPos anchor, Rotation rotation, String referenceStructureName) {
        // Tests the configured reference template rather than the chosen variant, so burial is
        // judged on one fixed footprint; without that reference file the answer is no tunnel.
        ResourceLocation id = new ResourceLocation("just_highways", referenceStructureName);
        StructureTemplate template = loadTemplate(worldGen, id);
        if (template == null) {
            return false;
        }
        StructurePlaceSettings settings = new StructurePlaceSettings().m_74379_(rotation).m_74392_(false).m_74402_(true);
        BoundingBox box = template.m_74633_(settings, anchor);
        return hasOverheadCeiling(worldGen, box);
    }

    private enum CellType {
        NONE,
        INTERSECTION,
        STRAIGHT_ALONG_X,
        STRAIGHT_ALONG_Z
    }

    /**
     * Repeats the top-level cell decision without the cellSize alignment test and without the
     * node's degree check: every crossing counts as INTERSECTION even if its node places nothing,
     * and a straight needs its edge active from the west or north node.
     */
    private CellType classifyCell(WorldGenLevel worldGen, long seed, int cellBlockX, int cellBlockZ) {
        int lineX = Math.round((float) cellBlockX / gridSpacing()) * gridSpacing();
        int lineZ = Math.round((float) cellBlockZ / gridSpacing()) * gridSpacing();
        boolean onCrossing = cellBlockX == lineX && cellBlockZ == lineZ;
        boolean onEwRow = cellBlockZ == lineZ;
        boolean onNsColumn = cellBlockX == lineX;
        if (onCrossing) {
            return CellType.INTERSECTION;
        }
        if (onEwRow) {
            int nodeWestX = Math.floorDiv(cellBlockX, gridSpacing()) * gridSpacing();
            if (!edgeActive(worldGen, seed, nodeWestX, lineZ, Direction.EAST)) {
                return CellType.NONE;
            }
            return CellType.STRAIGHT_ALONG_X;
        }
        if (onNsColumn) {
            int nodeNorthZ = Math.floorDiv(cellBlockZ, gridSpacing()) * gridSpacing();
            if (!edgeActive(worldGen, seed, lineX, nodeNorthZ, Direction.SOUTH)) {
                return CellType.NONE;
            }
            return CellType.STRAIGHT_ALONG_Z;
        }
        return CellType.NONE;
    }

    /**
     * Square node footprint at the cell corner, tested with the intersection reference template
     * unrotated, whichever shape the node finally takes.
     */
    private boolean intersectionOwnTunnel(WorldGenLevel worldGen, int cellBlockX, int cellBlockZ) {
        BlockPos anchor = new BlockPos(cellBlockX, roadHeight(), cellBlockZ);
        return needsTunnel(worldGen, anchor, Rotation.NONE, intersectionReferenceVariant());
    }

    /**
     * Same anchor and rotation as the placed straight along X, so the tested footprint matches the
     * real one; the Z version below mirrors the north-south placement.
     */
    private boolean straightAlongXOwnTunnel(WorldGenLevel worldGen, int cellBlockX, int cellBlockZ) {
        int lineZ = Math.round((float) cellBlockZ / gridSpacing()) * gridSpacing();
        BlockPos anchor = new BlockPos(cellBlockX, roadHeight(), lineZ + roadOffset());
        return needsTunnel(worldGen, anchor, Rotation.NONE, straightReferenceVariant());
    }

    private boolean straightAlongZOwnTunnel(WorldGenLevel worldGen, int cellBlockX, int cellBlockZ) {
        int lineX = Math.round((float) cellBlockX / gridSpacing()) * gridSpacing();
        BlockPos anchor = new BlockPos(lineX + roadOffset(), roadHeight(), cellBlockZ + cellSize() - 1);
        return needsTunnel(worldGen, anchor, Rotation.COUNTERCLOCKWISE_90, straightReferenceVariant());
    }

    // A node becomes a tunnel when enough of its four neighboring straights are tunnels
    private boolean intersectionNeighborsTrigger(WorldGenLevel worldGen, long seed, int cellBlockX, int cellBlockZ) {
        // West and east neighbors must be straights along X, north and south along Z, and each
        // must be buried itself. Example: with the trigger at 2, buried straights on the west and
        // north sides alone turn the node into a tunnel.
        int tunnelNeighbors = 0;
        tunnelNeighbors += neighborStraightOwnTunnel(worldGen, seed, cellBlockX - cellSize(), cellBlockZ, true) ? 1 : 0;
        tunnelNeighbors += neighborStraightOwnTunnel(worldGen, seed, cellBlockX + cellSize(), cellBlockZ, true) ? 1 : 0;
        tunnelNeighbors += neighborStraightOwnTunnel(worldGen, seed, cellBlockX, cellBlockZ - cellSize(), false) ? 1 : 0;
        tunnelNeighbors += neighborStraightOwnTunnel(worldGen, seed, cellBlockX, cellBlockZ + cellSize(), false) ? 1 : 0;
        return tunnelNeighbors >= intersectionNeighborTunnelTrigger();
    }

    // A straight becomes a tunnel when the straights on both sides of it are tunnels
    private boolean straightNeighborsTrigger(WorldGenLevel worldGen, long seed, int cellBlockX, int cellBlockZ, boolean alongX) {
        // Only the two neighbors' own burial counts, not their neighbor triggers, so the rule does
        // not spread along a row. A cell next to a node never qualifies because the node cell
        // classifies as INTERSECTION. Example: one exposed straight between two buried ones
        // becomes a tunnel.
        int prevX = alongX ? cellBlockX - cellSize() : cellBlockX;
        int prevZ = alongX ? cellBlockZ : cellBlockZ - cellSize();
        int nextX = alongX ? cellBlockX + cellSize() : cellBlockX;
        int nextZ = alongX ? cellBlockZ : cellBlockZ + cellSize();
        CellType expected = alongX ? CellType.STRAIGHT_ALONG_X : CellType.STRAIGHT_ALONG_Z;
        if (classifyCell(worldGen, seed, prevX, prevZ) == expected && classifyCell(worldGen, seed, nextX, nextZ) == expected) {
            boolean prevTunnel = alongX ? straightAlongXOwnTunnel(worldGen, prevX, prevZ)
                    : straightAlongZOwnTunnel(worldGen, prevX, prevZ);
            boolean nextTunnel = alongX ? straightAlongXOwnTunnel(worldGen, nextX, nextZ)
                    : straightAlongZOwnTunnel(worldGen, nextX, nextZ);
            return prevTunnel && nextTunnel;
        }
        return false;
    }

    /**
     * Counts only a cell that really is a straight on the expected axis; a missing edge or the
     * other axis counts as not buried.
     */
    private boolean neighborStraightOwnTunnel(WorldGenLevel worldGen, long seed, int cellBlockX, int cellBlockZ, boolean alongX) {
        CellType expected = alongX ? CellType.STRAIGHT_ALONG_X : CellType.STRAIGHT_ALONG_Z;
        if (classifyCell(worldGen, seed, cellBlockX, cellBlockZ) != expected) {
            return false;
        }
        return alongX ? straightAlongXOwnTunnel(worldGen, cellBlockX, cellBlockZ) : straightAlongZOwnTunnel(worldGen, cellBlockX, cellBlockZ);
    }

    // Checks the center and the four corners one block above the box; the center
    // alone or enough points in total count as a ceiling
    private boolean hasOverheadCeiling(WorldGenLevel worldGen, BoundingBox box) {
        // Probes one block above the box's top at its integer center and its four top corners.
        // Example: a box spanning x 0..31 gives center x 15; with tunnelTriggerMinPoints 3, any
        // three solid probes or a solid center mark a ceiling.
        int ceilingY = box.m_162400_() + 1;
        int centerX = (box.m_162395_() + box.m_162399_()) / 2;
        int centerZ = (box.m_162398_() + box.m_162401_()) / 2;
        boolean centerFound = isSolidForCeiling(worldGen, new BlockPos(centerX, ceilingY, centerZ));
        int foundCount = centerFound ? 1 : 0;
        foundCount += isSolidForCeiling(worldGen, new BlockPos(box.m_162395_(), ceilingY, box.m_162398_())) ? 1 : 0;
        foundCount += isSolidForCeiling(worldGen, new BlockPos(box.m_162395_(), ceilingY, box.m_162401_())) ? 1 : 0;
        foundCount += isSolidForCeiling(worldGen, new BlockPos(box.m_162399_(), ceilingY, box.m_162398_())) ? 1 : 0;
        foundCount += isSolidForCeiling(worldGen, new BlockPos(box.m_162399_(), ceilingY, box.m_162401_())) ? 1 : 0;
        return foundCount >= tunnelTriggerMinPoints() || centerFound;
    }

    // Non-air, fluid-free and not leaves
    private boolean isSolidForCeiling(WorldGenLevel worldGen, BlockPos pos) {
        // A block counts only if it is not air and has no fluid, and the tag test can still reject
        // it; water above the road is therefore never a ceiling.
        BlockState state = worldGen.m_8055_(pos);
        if (!state.m_60795_() && state.m_60819_().m_76178_()) {
            return !state.m_204336_(BlockTags.f_13035_);
        }
        return false;
    }

    // ============================================================
    //  SEAMS AND SUPPORTS
    // ============================================================

    // Update block shapes on both sides of every face of the box so blocks connect
    // across the structure's border
    private void connectSeams(WorldGenLevel worldGen, BoundingBox box) {
        // Each horizontal layer of the box is walked along its four vertical faces; corner columns
        // are visited once per face, each time with a different direction.
        for (int y = box.m_162396_(); y <= box.m_162400_(); y++) {
            for (int z = box.m_162398_(); z <= box.m_162401_(); z++) {
                touchSeam(worldGen, new BlockPos(box.m_162395_(), y, z), Direction.WEST);
                touchSeam(worldGen, new BlockPos(box.m_162399_(), y, z), Direction.EAST);
            }
            for (int x = box.m_162395_(); x <= box.m_162399_(); x++) {
                touchSeam(worldGen, new BlockPos(x, y, box.m_162398_()), Direction.NORTH);
                touchSeam(worldGen, new BlockPos(x, y, box.m_162401_()), Direction.SOUTH);
            }
        }
    }

    private void touchSeam(WorldGenLevel worldGen, BlockPos edgePos, Direction towardOutside) {
        // The inside block is updated against the outside one and then the reverse, so shapes on
        // either side of the border can join.
        BlockPos outsidePos = edgePos.m_121945_(towardOutside);
        updateShapeAt(worldGen, edgePos, towardOutside, outsidePos);
        updateShapeAt(worldGen, outsidePos, towardOutside.m_122424_(), edgePos);
    }

    private void updateShapeAt(WorldGenLevel worldGen, BlockPos pos, Direction directionToNeighbor, BlockPos neighborPos) {
        // The block computes its shape from the neighbor, and the world is written only when a
        // different state comes back, so unchanged blocks cause no writes.
        BlockState state = worldGen.m_8055_(pos);
        BlockState neighborState = worldGen.m_8055_(neighborPos);
        BlockState updated = state.m_60728_(directionToNeighbor, neighborState, worldGen, pos, neighborPos);
        if (updated != state) {
            worldGen.m_7731_(pos, updated, 2);
        }
    }

    private void addSupports(WorldGenLevel worldGen, BoundingBox box, SupportLayout layout,
                             Set<Direction> activeDirections) {
        switch (layout) {
            case STRAIGHT_ALONG_X:
                addStraightSupports(worldGen, box, true);
                break;
            case STRAIGHT_ALONG_Z:
                addStraightSupports(worldGen, box, false);
                break;
            case INTERSECTION:
                addIntersectionSupports(worldGen, box, activeDirections);
                break;
            default:
                break;
        }
    }

    // Pillar pairs on both road edges at the configured offsets along the road
    private void addStraightSupports(WorldGenLevel worldGen, BoundingBox box, boolean alongX) {
        // Pillars hang from the box's lowest layer. Along X, the pairs sit straightEdgeInset in
        // from the north and south faces and grow toward the road center; the Z case mirrors this
        // on the west and east faces.
        int baseY = box.m_162396_();
        if (alongX) {
            int nearZ = box.m_162398_() + straightEdgeInset();
            int farZ = box.m_162401_() - straightEdgeInset();
            for (Integer offset : straightSupportOffsets()) {
                int x = box.m_162395_() + offset;
                buildPillar(worldGen, x, baseY, nearZ, 1, 1);
                buildPillar(worldGen, x, baseY, farZ, 1, -1);
            }
        } else {
            int nearX = box.m_162395_() + straightEdgeInset();
            int farX = box.m_162399_() - straightEdgeInset();
            for (Integer offset : straightSupportOffsets()) {
                int z = box.m_162398_() + offset;
                buildPillar(worldGen, nearX, baseY, z, 1, 1);
                buildPillar(worldGen, farX, baseY, z, -1, 1);
            }
        }
    }

    // Four corner pillars, plus edge pillars on the WEST and NORTH sides when open
    private void addIntersectionSupports(WorldGenLevel worldGen, BoundingBox box, Set<Direction> activeDirections) {
        // Corner pillars are inset by roadOffset and each grows inward. Example: a 32-wide box
        // with roadOffset 10 puts them at offsets 10 and 21 on both axes, and with pillarSize 2
        // they cover 10..11 and 20..21.
        int baseY = box.m_162396_();
        int nearX = box.m_162395_() + intersectionSupportInset();
        int farX = box.m_162399_() - intersectionSupportInset();
        int nearZ = box.m_162398_() + intersectionSupportInset();
        int farZ = box.m_162401_() - intersectionSupportInset();
        buildPillar(worldGen, nearX, baseY, nearZ, 1, 1);
        buildPillar(worldGen, nearX, baseY, farZ, 1, -1);
        buildPillar(worldGen, farX, baseY, nearZ, -1, 1);
        buildPillar(worldGen, farX, baseY, farZ, -1, -1);
        // A null set counts as fully open; only the WEST and NORTH faces receive edge pillars,
        // standing on the face itself.
        boolean westOpen = activeDirections == null || activeDirections.contains(Direction.WEST);
        boolean northOpen = activeDirections == null || activeDirections.contains(Direction.NORTH);
        if (westOpen) {
            int edgeNearZ = box.m_162398_() + intersectionEdgeSupportInset();
            int edgeFarZ = box.m_162401_() - intersectionEdgeSupportInset();
            buildPillar(worldGen, box.m_162395_(), baseY, edgeNearZ, 1, 1);
            buildPillar(worldGen, box.m_162395_(), baseY, edgeFarZ, 1, -1);
        }
        if (northOpen) {
            int edgeNearX = box.m_162395_() + intersectionEdgeSupportInset();
            int edgeFarX = box.m_162399_() - intersectionEdgeSupportInset();
            buildPillar(worldGen, edgeNearX, baseY, box.m_162398_(), 1, 1);
            buildPillar(worldGen, edgeFarX, baseY, box.m_162398_(), -1, 1);
        }
    }

    // A square pillar of pillarSize columns, growing from (x, z) in the given directions
    private void buildPillar(WorldGenLevel worldGen, int x, int baseY, int z, int growX, int growZ) {
        // Takes the minimum, so it ends as the lowest ground among the pillar's columns. Example:
        // columns meeting ground at 60 and 64 give 60, and wall shapes are then connected from
        // baseY-1 down to 61.
        int minSolidY = Integer.MAX_VALUE;
        // Each column is filled independently, and the lowest footing among them decides how far
        // down wall shapes are reconnected.
        for (int dx = 0; dx < pillarSize(); dx++) {
            for (int dz = 0; dz < pillarSize(); dz++) {
                int solidY = buildPillarColumn(worldGen, x + dx * growX, baseY, z + dz * growZ);
                minSolidY = Math.min(minSolidY, solidY);
            }
        }
        connectPillarWalls(worldGen, x, baseY, z, growX, growZ, minSolidY);
    }

    // Fills one column down from below the road to the first solid non-tree block;
    // returns that block's Y
    private int buildPillarColumn(WorldGenLevel worldGen, int x, int baseY, int z) {
        // Scans down from just under the road to minHeight, exclusive; the first block that is not
        // air, holds no fluid and carries neither tree tag becomes the footing, and with none
        // found the footing stays at minHeight. Example: baseY 100 with footing at 60 fills Y 99
        // to 61, 39 blocks; a solid block at 99 fills nothing.
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos(x, baseY - 1, z);
        int minHeight = worldGen.m_141937_();
        int solidY = minHeight;
        while (cursor.m_123342_() > minHeight) {
            BlockState state = worldGen.m_8055_(cursor);
            boolean isTreePart = state.m_204336_(BlockTags.f_13035_) || state.m_204336_(BlockTags.f_13106_);
            if (!state.m_60795_() && state.m_60819_().m_76178_() && !isTreePart) {
                solidY = cursor.m_123342_();
                break;
            }
            cursor.m_122184_(0, -1, 0);
        }
        RandomSource random = worldGen.m_213780_();
        // Every position between road and footing is overwritten, air and tree parts included; a
        // position holding water gets the underwater block, any other a random pillar material.
        for (int fillY = baseY - 1; fillY > solidY; fillY--) {
            BlockPos pos = new BlockPos(x, fillY, z);
            boolean isWater = worldGen.m_8055_(pos).m_60819_().m_205070_(FluidTags.f_13131_);
            BlockState fillState = isWater ? supportUnderwaterBlock().m_49966_() : pickPillarMaterial(random);
            worldGen.m_7731_(pos, fillState, 2);
        }
        return solidY;
    }

    private static BlockState pickPillarMaterial(RandomSource random) {
        // Two draws per block: the wall check first, then polished versus plain. Example: wall 1
        // of 10 and polished 1 of 3 give about 10% walls, 30% polished and 60% plain andesite.
        if (random.m_188503_(supportWallTotalWeight()) < supportWallWeight()) {
            return supportAndesiteWall().m_49966_();
        }
        boolean polished = random.m_188503_(supportTotalWeight()) < supportPolishedWeight();
        return (polished ? supportPolishedAndesite() : supportAndesite()).m_49966_();
    }

    // Updates wall shapes in the pillar so walls connect to their neighbors
    private void connectPillarWalls(WorldGenLevel worldGen, int x, int baseY, int z, int growX, int growZ, int minSolidY) {
        // Covers the band from under the road down to just above the lowest footing; positions
        // without a wall block, such as ground under a higher column, are skipped. Each wall
        // updates against its four horizontal neighbors both ways, so adjacent walls and pillar
        // blocks join.
        for (int fillY = baseY - 1; fillY > minSolidY; fillY--) {
            for (int dx = 0; dx < pillarSize(); dx++) {
                for (int dz = 0; dz < pillarSize(); dz++) {
                    BlockPos pos = new BlockPos(x + dx * growX, fillY, z + dz * growZ);
                    if (worldGen.m_8055_(pos).m_60713_(supportAndesiteWall())) {
                        for (Direction direction : Direction.Plane.HORIZONTAL) {
                            BlockPos neighborPos = pos.m_121945_(direction);
                            updateShapeAt(worldGen, pos, direction, neighborPos);
                            updateShapeAt(worldGen, neighborPos, direction.m_122424_(), pos);
                        }
                    }
                }
            }
        }
    }

    // Loads data/<namespace>/structures/<path>.nbt through the server's resource manager
    private StructureTemplate loadTemplate(WorldGenLevel worldGen, ResourceLocation id) {
        // Cached templates are reused; a missing file or block lookup returns null without
        // caching, so the lookup repeats on the next request.
        StructureTemplate cached = templateCache.get(id);
        if (cached != null) {
            return cached;
        }
        // Example: just_highways:highway_t becomes just_highways:structures/highway_t.nbt.
        ResourceLocation fileLocation = new ResourceLocation(id.m_135827_(), "structures/" + id.m_135815_() + ".nbt");
        ResourceManager resourceManager = worldGen.m_6018_().m_7654_().m_177941_();
        Optional<Resource> resourceOpt = resourceManager.m_213713_(fileLocation);
        if (resourceOpt.isEmpty()) {
            return null;
        }
        Optional<HolderLookup.RegistryLookup<Block>> blockGetterOpt = worldGen.m_6018_().m_9598_()
                .m_254861_(Registries.f_256747_);
        if (blockGetterOpt.isEmpty()) {
            return null;
        }
        // The try block closes the stream; the template is cached only once it has loaded, and a
        // read failure is logged and returns null.
        try (InputStream stream = resourceOpt.get().m_215507_()) {
            CompoundTag nbt = NbtIo.m_128939_(stream);
            StructureTemplate template = new StructureTemplate();
            template.m_246595_(blockGetterOpt.get(), nbt);
            templateCache.put(id, template);
            return template;
        } catch (IOException e) {
            System.out.println("[HIGHWAY] ERROR: failed to load " + id + ": " + e);
            return null;
        }
    }
}
