// Stand-in for Minecraft 1.20.1: the state of a block; this world's blocks have one state each.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.FluidState;

public final class BlockState {
    private final Block block;

    public BlockState(Block block) {
        this.block = block;
    }

    public boolean m_60795_() { return block.isAir(); }

    public FluidState m_60819_() { return block.isWater() ? FluidState.WATER : FluidState.EMPTY; }

    public boolean m_204336_(TagKey<Block> tag) { return block.hasTag(tag); }

    public boolean m_60713_(Block other) { return block == other; }

    /** The state after a neighbour changed: a wall joins a solid neighbour; no other shape is modelled. */
    public BlockState m_60728_(Direction direction, BlockState neighbor, WorldGenLevel level, BlockPos pos, BlockPos neighborPos) {
        boolean joins = block.hasTag(BlockTags.WALLS) && !neighbor.m_60795_() && neighbor.m_60819_().m_76178_();
        return joins ? block.joinedState() : this;
    }
}
