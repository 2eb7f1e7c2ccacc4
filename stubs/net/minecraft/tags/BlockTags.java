// Stand-in for Minecraft 1.20.1: the block tags the mod reads.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

/**
 * Only three block tags are declared here, while Minecraft's BlockTags holds many more.
 */
public final class BlockTags {
    /** Leaves. */
    public static final TagKey<Block> f_13035_ = TagKey.m_203882_(Registries.f_256747_, new ResourceLocation("minecraft", "leaves"));
    /** Logs. */
    public static final TagKey<Block> f_13106_ = TagKey.m_203882_(Registries.f_256747_, new ResourceLocation("minecraft", "logs"));
    public static final TagKey<Block> WALLS = TagKey.m_203882_(Registries.f_256747_, new ResourceLocation("minecraft", "walls"));

    private BlockTags() {
    }
}
