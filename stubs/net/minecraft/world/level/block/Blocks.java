// Stand-in for Minecraft 1.20.1: the blocks of this world, registered by id in ForgeRegistries.BLOCKS.
package net.minecraft.world.level.block;

import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraftforge.registries.ForgeRegistries;

public final class Blocks {
    public static final Block AIR = register("air", new Block(true, false, Set.of()));
    public static final Block STONE = solid("stone");
    public static final Block WATER = register("water", new Block(false, true, Set.of()));
    /** Andesite. */
    public static final Block f_50334_ = solid("andesite");
    /** Polished andesite. */
    public static final Block f_50387_ = solid("polished_andesite");
    /** Tuff. */
    public static final Block f_152496_ = solid("tuff");
    /** Andesite wall. */
    public static final Block f_50611_ = register("andesite_wall", new Block(false, false, Set.of(BlockTags.WALLS)));
    /**
     * Tags are fixed here when the block is made, unlike Minecraft, where data packs give them and
     * oak_log also carries oak_logs.
     */
    public static final Block OAK_LOG = register("oak_log", new Block(false, false, Set.of(BlockTags.f_13106_)));
    public static final Block OAK_LEAVES = register("oak_leaves", new Block(false, false, Set.of(BlockTags.f_13035_)));
    public static final Block SMOOTH_STONE = solid("smooth_stone");
    public static final Block STONE_BRICKS = solid("stone_bricks");

    private Blocks() {
    }

    private static Block solid(String id) {
        return register(id, new Block(false, false, Set.of()));
    }

    private static Block register(String id, Block block) {
        ForgeRegistries.BLOCKS.register(new ResourceLocation("minecraft", id), block);
        return block;
    }
}
