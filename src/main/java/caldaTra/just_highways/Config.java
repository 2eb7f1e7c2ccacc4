/*
 * Declares every tunable of the highway generator as a Forge config value and checks two rules
 * that span several settings whenever the file is loaded. A static initializer drives one shared
 * ForgeConfigSpec.Builder through seven named sections. For each section it pushes the section,
 * defines its values with defaults, ranges or element validators, then pops it, and at the end it
 * builds SPEC from everything defined. Because the builder is shared static state, the order of
 * the define calls fixes the order and nesting of keys in the TOML file, and every push has to be
 * matched by a pop. The public fields are handles that are read with get(). onLoad reads three of
 * them after a config event to log warnings, and it never changes a value.
 */
package caldaTra.just_highways;

import java.util.List;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.config.ModConfigEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * All runtime tunables for the highway mod, stored in
 * config/just_highways-common.toml.
 *
 * The structure-variant lists use "name:weight" strings (e.g. "highway_straight:50"),
 * which are trivially editable by hand in the config file.
 */
@Mod.EventBusSubscriber(modid = "just_highways", bus = Mod.EventBusSubscriber.Bus.MOD)
public class Config {
    /**
     * Log4j logger for this class. In the shown code it is used only by onLoad, to report
     * combinations of settings that break a rule, and it logs a warning instead of rejecting the
     * file.
     */
    private static final Logger LOGGER = LogManager.getLogger();
    /**
     * Shared builder that the static block fills step by step. It must already be initialized when
     * the static block starts, and its declaration above the block guarantees that, because static
     * initializers run in source order.
     */
    private static final ForgeConfigSpec.Builder BUILDER = new ForgeConfigSpec.Builder();

    // --- Grid & geometry ---
    public static final ForgeConfigSpec.IntValue GRID_SPACING;
    /**
     * Also the divisor in onLoad's gridSpacing check. Its minimum of 8 means that modulo never
     * divides by zero.
     */
    public static final ForgeConfigSpec.IntValue CELL_SIZE;
    /**
     * The per-value ranges allow up to 128 for both roadWidth and cellSize, so the rule roadWidth
     * <= cellSize can't be expressed by defineInRange and is checked only in onLoad.
     */
    public static final ForgeConfigSpec.IntValue ROAD_WIDTH;
    public static final ForgeConfigSpec.IntValue ROAD_HEIGHT;

    // --- Topology ---
    public static final ForgeConfigSpec.DoubleValue EDGE_CONNECT_PROBABILITY;
    /**
     * The range 0-4 matches the four grid neighbors a node can have. At 0 no node ever needs to
     * force an edge.
     */
    public static final ForgeConfigSpec.IntValue MIN_NODE_DEGREE;
    /** Fraction of grid nodes that take part in the network at all. A node
     *  that fails this roll never wants or forces any edge on its own; it
     *  becomes a hole in the grid unless a neighbor reaches it (which only
     *  happens because that neighbor forced an edge to satisfy its own
     *  minNodeDegree). */
    public static final ForgeConfigSpec.DoubleValue NODE_ACTIVE_PROBABILITY;

    // --- Tunnels ---
    public static final ForgeConfigSpec.IntValue TUNNEL_TRIGGER_MIN_POINTS;
    /**
     * At 0 every node passes this trigger, since zero tunnel neighbors already reaches "at least
     * 0".
     */
    public static final ForgeConfigSpec.IntValue INTERSECTION_NEIGHBOR_TUNNEL_TRIGGER;
    /**
     * The four tunnel names are single structure names with no ':weight' suffix and no validator,
     * so any string is accepted here. They are separate from the weighted pools in the variants
     * section.
     */
    public static final ForgeConfigSpec.ConfigValue<String> STRAIGHT_TUNNEL_VARIANT;
    public static final ForgeConfigSpec.ConfigValue<String> INTERSECTION_TUNNEL_VARIANT;
    public static final ForgeConfigSpec.ConfigValue<String> T_TUNNEL_VARIANT;
    public static final ForgeConfigSpec.ConfigValue<String> CORNER_TUNNEL_VARIANT;
    /** Used only to measure the bounding box for the straight segment ceiling
     *  check; the structure itself is never placed for this purpose. */
    public static final ForgeConfigSpec.ConfigValue<String> STRAIGHT_REFERENCE_VARIANT;
    /** Same as above, but for intersection/T/corner nodes (they all share one footprint). */
    public static final ForgeConfigSpec.ConfigValue<String> INTERSECTION_REFERENCE_VARIANT;

    // --- Support pillars ---
    public static final ForgeConfigSpec.IntValue PILLAR_SIZE;
    public static final ForgeConfigSpec.IntValue STRAIGHT_EDGE_INSET;
    /**
     * The validator checks only that each entry is an Integer, so keeping the values in range is
     * up to the user. With the defaults 0 and 16 and cellSize 32, each segment gets rows at 0 and
     * 16. The next segment's row at its own 0 lands 16 blocks after the previous row, so the
     * spacing stays even across the joins between segments.
     */
    public static final ForgeConfigSpec.ConfigValue<List<? extends Integer>> STRAIGHT_SUPPORT_OFFSETS;
    /**
     * The four block ids are plain strings with no validator, so the spec accepts any text,
     * including an id that names no block.
     */
    public static final ForgeConfigSpec.ConfigValue<String> SUPPORT_ANDESITE_BLOCK;
    public static final ForgeConfigSpec.ConfigValue<String> SUPPORT_POLISHED_ANDESITE_BLOCK;
    public static final ForgeConfigSpec.ConfigValue<String> SUPPORT_UNDERWATER_BLOCK;
    public static final ForgeConfigSpec.ConfigValue<String> SUPPORT_WALL_BLOCK;
    /**
     * Worked split with the defaults: polished andesite gets 3 of 4 parts (75%), and plain
     * andesite gets the remaining 4 - 3 = 1 part (25%).
     */
    public static final ForgeConfigSpec.IntValue SUPPORT_POLISHED_WEIGHT;
    /**
     * The minimum of 1 keeps the total from being zero. The ranges bound each weight on its own
     * and do not relate the weight to its total.
     */
    public static final ForgeConfigSpec.IntValue SUPPORT_TOTAL_WEIGHT;
    /**
     * Worked split with the defaults: the wall block gets 1 of 20 parts (5%) and a solid block
     * gets 19 parts (95%). According to the supportAndesiteBlock description, that solid block is
     * then chosen by the andesite/polished roll.
     */
    public static final ForgeConfigSpec.IntValue SUPPORT_WALL_WEIGHT;
    public static final ForgeConfigSpec.IntValue SUPPORT_WALL_TOTAL_WEIGHT;

    // --- Variant pools ("name:weight") ---
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> STRAIGHT_VARIANTS;
    /**
     * The three node pools each default to a single entry. A one-entry pool gives that entry the
     * whole weight, whatever its number is.
     */
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> INTERSECTION_VARIANTS;
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> T_VARIANTS;
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> CORNER_VARIANTS;

    // --- Biomes ---
    /** Blacklist of biome ids and/or tags ("#namespace:tag") the road network
     *  must avoid entirely. An edge is cancelled (the whole edge, exactly like
     *  a random failure -- see EDGE_CONNECT_PROBABILITY) if any of its
     *  straight segments would generate in a matching biome. Empty by default. */
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> EXCLUDED_BIOMES;

    // --- Structure avoidance ---
    public static final ForgeConfigSpec.BooleanValue AVOID_STRUCTURES;
    public static final ForgeConfigSpec.IntValue STRUCTURE_AVOID_MARGIN;
    public static final ForgeConfigSpec.IntValue STRUCTURE_CHECK_BELOW;
    /**
     * With the defaults roadHeight 70, structureCheckBelow 16 and structureCheckAbove 20, a piece
     * counts only if it reaches somewhere between Y 54 and Y 90.
     */
    public static final ForgeConfigSpec.IntValue STRUCTURE_CHECK_ABOVE;
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> CHECKED_STRUCTURE_STEPS;
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> IGNORED_STRUCTURES;

    /**
     * Package-private and built exactly once, at the end of the static block. Every handle above
     * belongs to this one spec, so their get() calls return file data only after this spec has
     * been loaded.
     */
    static final ForgeConfigSpec SPEC;

    static {
        // Every section follows the same pattern. comment() attaches the section's TOML comment,
        // push() opens a nested table, and the matching pop() closes it. Leaving out a pop would
        // nest every later key inside the wrong table.
        BUILDER.comment("Grid & geometry",
                "Controls the size and layout of the global road grid the mod is built on.")
            .push("grid");

        // Worked example: the default 512 with cellSize 32 gives 512 / 32 = 16 cells from one node
        // to the next, and 512 % 32 = 0, so onLoad stays quiet. The lower bound of 32 equals the
        // default cellSize, but ranges are checked per value, so the multiple rule is enforced
        // only by the warning in onLoad.
        GRID_SPACING = BUILDER
            .comment("Distance, in blocks, between two neighboring grid nodes (intersections / T-junctions /",
                "corners / straight crossings). This is the main knob for how DENSE the whole highway",
                "network is on the map: smaller values mean nodes are closer together.",
                "IMPORTANT: must be an exact multiple of 'cellSize' below, otherwise grid lines will never",
                "line up with generated chunks and the feature will silently place no roads at all.")
            .defineInRange("gridSpacing", 512, 32, 100000);

        CELL_SIZE = BUILDER
            .comment("Size, in blocks, of a single grid cell. This is also the length of one straight road",
                "segment and MUST match the X/Z footprint that the bundled .nbt structures were built at",
                "(32x32 for intersection/T/corner structures, 32x16 for straight segments).",
                "Only change this if you also rebuild every structure in",
                "data/just_highways/structures/ at the new size -- otherwise structures will be cut off,",
                "overlap, or fail to place correctly.")
            .defineInRange("cellSize", 32, 8, 128);

        // Worked centering: with cellSize 32 and roadWidth 16, the lane starts (32 - 16) / 2 = 8
        // blocks into the cell and ends at block 24, leaving 8 blocks on each side.
        ROAD_WIDTH = BUILDER
            .comment("Width, in blocks, of the actual road lane baked into the structures. The lane is",
                "automatically centered inside a cell: roadOffset = (cellSize - roadWidth) / 2.",
                "Must be <= cellSize and match the lane width used inside the .nbt structures, or the",
                "straight segments will no longer line up with the lane inside intersection/T/corner",
                "structures.")
            .defineInRange("roadWidth", 16, 1, 128);

        ROAD_HEIGHT = BUILDER
            .comment("Fixed world Y level at which every road structure is anchored. Terrain height is",
                "currently NOT taken into account for the road deck itself (flat 'test mode') -- only",
                "the support pillars underneath adapt to the terrain below this Y.")
            .defineInRange("roadHeight", 70, -64, 320);

        // Closes the grid table. The next comment()/push() pair starts a sibling table at the
        // root, not a child of grid.
        BUILDER.pop();

        BUILDER.comment("Network topology",
                "How often grid nodes/edges exist and how connected the resulting network is.",
                "See the HighwayFeature class comment (Java source) for the full algorithm explanation.")
            .push("topology");

        EDGE_CONNECT_PROBABILITY = BUILDER
            .comment("Base chance, in [0.0, 1.0], that an edge between two neighboring ACTIVE grid nodes",
                "exists, before the minNodeDegree minimum is enforced. At 0.5 the shapes of active",
                "nodes come out roughly as: ~69% degree-2 (straight-through or corner, corners being",
                "twice as common as straight-throughs), ~25% T-junctions, ~6% full intersections.",
                "This only affects density WITHIN already-active nodes -- to control how many nodes",
                "participate in the network at all, use nodeActiveProbability below instead.")
            .defineInRange("edgeConnectProbability", 0.67, 0.0, 1.0);

        MIN_NODE_DEGREE = BUILDER
            .comment("Guaranteed minimum number of connections (0-4) on every ACTIVE grid node (see",
                "nodeActiveProbability). At 2, dead ends among active nodes are impossible: every",
                "active node forces itself enough extra edges to reach this minimum.")
            .defineInRange("minNodeDegree", 2, 0, 4);

        // The default 0.81 leaves roughly one node in five failing its roll. Those nodes become
        // holes unless a neighbor forces an edge to them.
        NODE_ACTIVE_PROBABILITY = BUILDER
            .comment("Fraction, in [0.0, 1.0], of grid nodes that participate in the network at all.",
                "A node that fails this roll never wants or forces any edge on its own -- it becomes a",
                "'hole' in the grid (no node structure, no road reaching it), unless a neighboring node",
                "was forced to stretch a connection to it anyway to satisfy its own minNodeDegree.",
                "1.0 = every node is active (a fully connected grid). Lower values make the network",
                "itself sparser/patchier, independent of edgeConnectProbability.")
            .defineInRange("nodeActiveProbability", 0.81, 0.0, 1.0);

        BUILDER.pop();

        BUILDER.comment("Tunnels",
                "When a road segment/node is placed as its underground variant instead of the surface",
                "one, and which structures those tunnel variants use.")
            .push("tunnels");

        // Worked cases with the default of 2: solid blocks at two top corners trigger a tunnel,
        // and one solid corner alone does not. A solid center alone triggers regardless. A value
        // of 1 makes any single solid point enough, and 5 needs all five points unless the center
        // is solid.
        TUNNEL_TRIGGER_MIN_POINTS = BUILDER
            .comment("A cell's own ceiling check samples 5 points right above the structure's bounding box",
                "(4 top corners + center). A tunnel variant is used if a solid block is found in at",
                "least this many of the 5 points, OR is found at the center point alone (even if it's",
                "the only one).")
            .defineInRange("tunnelTriggerMinPoints", 2, 1, 5);

        INTERSECTION_NEIGHBOR_TUNNEL_TRIGGER = BUILDER
            .comment("An intersection/T/corner node also becomes a tunnel if at least this many of its 4",
                "neighboring straight segments are (independently) tunnels themselves, even if the",
                "node's own ceiling check didn't trigger.")
            .defineInRange("intersectionNeighborTunnelTrigger", 2, 0, 4);

        STRAIGHT_TUNNEL_VARIANT = BUILDER
            .comment("Structure (data/just_highways/structures/<name>.nbt) used for a straight segment",
                "when a tunnel is needed instead of the normal weighted pick from straightVariants below.")
            .define("straightTunnelVariant", "highway_straight_tunnel");

        INTERSECTION_TUNNEL_VARIANT = BUILDER
            .comment("Structure used for a full 4-way intersection node when a tunnel is needed.")
            .define("intersectionTunnelVariant", "highway_intersection_tunnel");

        T_TUNNEL_VARIANT = BUILDER
            .comment("Structure used for a T-junction node when a tunnel is needed.",
                "Must share the same footprint and reference orientation as the normal T structure.")
            .define("tTunnelVariant", "highway_t_tunnel");

        CORNER_TUNNEL_VARIANT = BUILDER
            .comment("Structure used for a corner node when a tunnel is needed.",
                "Must share the same footprint and reference orientation as the normal corner structure.")
            .define("cornerTunnelVariant", "highway_corner_tunnel");

        // The two reference names are separate from the weighted pools. Changing the pools
        // therefore does not change the bounding box used for the ceiling check.
        STRAIGHT_REFERENCE_VARIANT = BUILDER
            .comment("Structure used ONLY to measure the bounding box for the straight-segment ceiling check",
                "(see tunnelTriggerMinPoints). The structure itself is never placed for this purpose --",
                "this must be a structure that always exists, independent of which weighted variant from",
                "straightVariants would actually be picked.")
            .define("straightReferenceVariant", "highway_straight");

        INTERSECTION_REFERENCE_VARIANT = BUILDER
            .comment("Same as straightReferenceVariant, but for intersection/T/corner nodes (they all",
                "share one footprint, so one reference structure covers all three shapes).")
            .define("intersectionReferenceVariant", "highway_intersection");

        BUILDER.pop();

        BUILDER.comment("Support pillars",
                "Look and placement of the pillars generated underneath every road structure.")
            .push("supports");

        // The default of 2 gives 2 x 2 = 4 columns per pillar, each drilled on its own. The cap of
        // 8 allows at most 64 columns.
        PILLAR_SIZE = BUILDER
            .comment("Width/depth, in blocks, of one support pillar (a pillar is a PILLAR_SIZE x PILLAR_SIZE",
                "square of independent vertical columns, each drilled down to solid ground on its own).")
            .defineInRange("pillarSize", 2, 1, 8);

        STRAIGHT_EDGE_INSET = BUILDER
            .comment("How far, in blocks, a straight segment's edge-row pillars are inset from the road's",
                "edge toward its center.")
            .defineInRange("straightEdgeInset", 1, 0, 64);

        STRAIGHT_SUPPORT_OFFSETS = BUILDER
            .comment("Local offsets (in blocks, measured from the start of each straight segment's own",
                "bounding box) at which a row of pillars is placed along the road. The pattern restarts",
                "at 0 for every segment, so it should evenly divide cellSize (default: two offsets, 16",
                "blocks apart, fitting exactly into the default 32-block segment).")
            .defineList("straightSupportOffsets", List.of(0, 16), o -> o instanceof Integer);

        SUPPORT_ANDESITE_BLOCK = BUILDER
            .comment("Registry name of the main pillar block (used when the wall/underwater rolls don't",
                "trigger). Must be a valid block id, e.g. 'minecraft:andesite'.")
            .define("supportAndesiteBlock", "minecraft:andesite");

        SUPPORT_POLISHED_ANDESITE_BLOCK = BUILDER
            .comment("Registry name of the secondary ('polished') pillar block, used according to the",
                "supportPolishedWeight / supportTotalWeight ratio below.")
            .define("supportPolishedAndesiteBlock", "minecraft:polished_andesite");

        SUPPORT_UNDERWATER_BLOCK = BUILDER
            .comment("Registry name of the block used ONLY for the individual pillar blocks that replace",
                "water -- the rest of the same column still uses the normal andesite/wall roll.")
            .define("supportUnderwaterBlock", "minecraft:tuff");

        SUPPORT_WALL_BLOCK = BUILDER
            .comment("Registry name of the 'wall' variant occasionally used instead of a solid pillar block",
                "(see supportWallWeight / supportWallTotalWeight below). Never used for the underwater",
                "block replacement.")
            .define("supportWallBlock", "minecraft:andesite_wall");

        // The range starts at 0, so setting this to 0 takes polished andesite out of the roll.
        SUPPORT_POLISHED_WEIGHT = BUILDER
            .comment("Relative weight of supportPolishedAndesiteBlock when randomly picking a pillar",
                "block (out of supportTotalWeight total parts). Default 3 out of 4 = 75% polished.")
            .defineInRange("supportPolishedWeight", 3, 0, 1_000_000);
        SUPPORT_TOTAL_WEIGHT = BUILDER
            .comment("Total parts for the andesite/polished-andesite pick above",
                "(supportAndesiteBlock gets supportTotalWeight - supportPolishedWeight parts).")
            .defineInRange("supportTotalWeight", 4, 1, 1_000_000);
        SUPPORT_WALL_WEIGHT = BUILDER
            .comment("Relative weight of supportWallBlock when randomly picking a pillar block",
                "(out of supportWallTotalWeight total parts). Default 1 out of 20 = 5% wall.")
            .defineInRange("supportWallWeight", 1, 0, 1_000_000);
        SUPPORT_WALL_TOTAL_WEIGHT = BUILDER
            .comment("Total parts for the solid-block/wall pick above.")
            .defineInRange("supportWallTotalWeight", 20, 1, 1_000_000);

        BUILDER.pop();

        // The element validators in this section only check for String, so an entry missing the
        // 'name:weight' form still passes the spec.
        BUILDER.comment("Structure variants",
                "Weighted pools of interchangeable .nbt structures for each road shape.",
                "Each entry has the form \"structureName:weight\" and structureName must exist at",
                "data/just_highways/structures/<structureName>.nbt. Higher weight = picked more often;",
                "weights are relative to each other within the same list, they don't need to add up to",
                "100 or any particular total. Add your own structure file and a matching entry here to",
                "add a new variant without touching any Java code.")
            .push("variants");

        STRAIGHT_VARIANTS = BUILDER
            .comment("Weighted variants for a plain straight road segment.")
            .defineList("straightVariants",
                List.of("highway_straight:50", "highway_straight_01:1"),
                o -> o instanceof String);

        INTERSECTION_VARIANTS = BUILDER
            .comment("Weighted variants for a full 4-way intersection node.")
            .defineList("intersectionVariants",
                List.of("highway_intersection:1"),
                o -> o instanceof String);

        T_VARIANTS = BUILDER
            .comment("Weighted variants for a T-junction node (3 connections). Every listed structure must",
                "share the same footprint and reference orientation as highway_t.nbt (EAST+SOUTH+WEST",
                "connected, NORTH capped) -- see the HighwayFeature class comment for details.")
            .defineList("tVariants",
                List.of("highway_t:1"),
                o -> o instanceof String);

        CORNER_VARIANTS = BUILDER
            .comment("Weighted variants for a corner node (2 adjacent connections). Every listed structure",
                "must share the same footprint and reference orientation as highway_corner.nbt",
                "(EAST+SOUTH connected, NORTH+WEST capped) -- see the HighwayFeature class comment.")
            .defineList("cornerVariants",
                List.of("highway_corner:1"),
                o -> o instanceof String);

        BUILDER.pop();

        BUILDER.comment("Biome restrictions",
                "Biomes in which the highway network must never generate.")
            .push("biomes");

        // List.of() writes an empty list to the TOML, so by default no biome id or tag is listed
        // for a match.
        EXCLUDED_BIOMES = BUILDER
            .comment("Blacklist of biomes the road network must avoid entirely (default: empty, no biome is",
                "excluded). Each entry is either:",
                "  - an exact biome registry id, e.g. 'minecraft:forest' (matches ONLY that biome --",
                "    NOT birch_forest/dark_forest/flower_forest/etc., add those separately if wanted), or",
                "  - a biome TAG, prefixed with '#', e.g. '#minecraft:is_forest' or '#c:is_mountain' --",
                "    matches every biome carrying that tag (vanilla, modded, or datapack-added), so one",
                "    entry can blacklist a whole family of biomes at once. Useful vanilla tags include",
                "    minecraft:is_forest, is_jungle, is_savanna, is_badlands, is_mountain, is_ocean,",
                "    is_river, is_beach, is_taiga, is_nether, is_end.",
                "Add as many entries (ids and/or tags, mixed freely) as you like, one per list line.",
                "If ANY straight segment along an edge between two grid nodes would land in a blacklisted",
                "biome, the WHOLE edge is cancelled -- not just that one segment -- exactly as if the",
                "edge had failed its random topology roll (see edgeConnectProbability/",
                "nodeActiveProbability in [topology] above). Node shapes are then picked from",
                "whatever connections survive, so a node next to a blacklisted biome comes out as a T-",
                "junction, a corner, or nothing at all instead of a full intersection -- no special",
                "casing needed, this falls straight out of the normal topology algorithm.")
            .defineList("excludedBiomes",
                List.of(),
                o -> o instanceof String);

        BUILDER.pop();

        BUILDER.comment("Structure avoidance",
                "If a road edge (node cell to node cell) would overlap another structure, the WHOLE edge",
                "is cancelled, exactly as if it had failed its random topology roll. Node shapes are then",
                "picked from whatever connections survive (cross -> T -> corner -> nothing).")
            .push("structures");

        AVOID_STRUCTURES = BUILDER
            .comment("Master switch. When true, before an edge is allowed the generator simulates which",
                "structures will start in the chunks around it (same placement + generation logic the",
                "game uses, no chunks are loaded) and cancels the edge if any piece intersects it.",
                "The first check of each edge is expensive (may generate e.g. villages 'on paper');",
                "results are cached afterwards.")
            .define("avoidStructures", true);

        // The margin widens the tested area on X and Z only. Vertical reach is governed separately
        // by the two check windows below.
        STRUCTURE_AVOID_MARGIN = BUILDER
            .comment("Extra blocks of clearance, on X/Z, around the road when testing for structures.")
            .defineInRange("structureAvoidMargin", 4, 0, 64);

        STRUCTURE_CHECK_BELOW = BUILDER
            .comment("How many blocks BELOW roadHeight a structure piece may reach and still count as an",
                "obstacle (covers support pillars). Pieces entirely below this window are ignored.")
            .defineInRange("structureCheckBelow", 16, 0, 384);

        STRUCTURE_CHECK_ABOVE = BUILDER
            .comment("How many blocks ABOVE roadHeight a structure piece may reach and still count as an",
                "obstacle. Pieces entirely above this window (e.g. a village on a hill above a tunnel)",
                "are ignored.")
            .defineInRange("structureCheckAbove", 20, 0, 384);

        // Entries are matched as step names. The validator accepts any string, so a misspelled
        // step name is not rejected by the spec.
        CHECKED_STRUCTURE_STEPS = BUILDER
            .comment("Only structures whose generation step is listed here are treated as obstacles.",
                "Default: just 'surface_structures' (villages, outposts, temples, mansions, ...), so",
                "underground stuff (mineshafts, strongholds, ancient cities) never blocks roads.",
                "Valid steps: raw_generation, lakes, local_modifications, underground_structures,",
                "surface_structures, strongholds, underground_ores, underground_decoration,",
                "fluid_springs, vegetal_decoration, top_layer_modification.")
            .defineList("checkedStructureSteps",
                List.of("surface_structures"),
                o -> o instanceof String);

        // The empty default exempts no structure. Entries here only narrow the set already chosen
        // by checkedStructureSteps.
        IGNORED_STRUCTURES = BUILDER
            .comment("Structures that must NOT block roads even if their step is checked. Each entry is an",
                "exact structure id (e.g. 'minecraft:ruined_portal') or a structure TAG with '#'",
                "(e.g. '#minecraft:ruined_portal'). Malformed entries are skipped with a warning.")
            .defineList("ignoredStructures",
                List.of(),
                o -> o instanceof String);

        BUILDER.pop();

        // build() runs after the last pop, so the builder is back at the root table when SPEC is
        // created from all definitions.
        SPEC = BUILDER.build();
    }

    /**
     * Registered on the mod event bus through the EventBusSubscriber annotation on the class,
     * which is the bus Forge posts config events on. Because the parameter is the base
     * ModConfigEvent type, the method receives every subtype, including the first load and later
     * reloads of the file.
     */
    @SubscribeEvent
    static void onLoad(ModConfigEvent event) {
        // Sanity-check a couple of cross-field constraints the per-value
        // defineInRange() calls above can't express on their own.
        int gridSpacing = GRID_SPACING.get();
        int cellSize = CELL_SIZE.get();
        int roadWidth = ROAD_WIDTH.get();
        // Worked example: gridSpacing 500 with cellSize 32 leaves 500 % 32 = 20, so the warning
        // fires, while 512 leaves 0 and passes. cellSize's range keeps it at 8 or more, so this
        // modulo never throws.
        if (gridSpacing % cellSize != 0) {
            LOGGER.warn("[just_highways] config: gridSpacing ({}) is not a multiple of cellSize ({}) -- the road grid will not align with chunks and no roads will generate. Fix config/just_highways-common.toml.", gridSpacing, cellSize);
        }
        // Equal values are allowed: roadWidth 32 in a 32-block cell gives a lane offset of (32 -
        // 32) / 2 = 0. Both checks only log, and the loaded values stay as they are.
        if (roadWidth > cellSize) {
            LOGGER.warn("[just_highways] config: roadWidth ({}) is larger than cellSize ({}) -- the road lane will not fit inside a grid cell. Fix config/just_highways-common.toml.", roadWidth, cellSize);
        }
    }
}
