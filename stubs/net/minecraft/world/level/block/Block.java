// Stand-in for Minecraft 1.20.1: a block, with the tags it carries and whether it is air or holds water.
package net.minecraft.world.level.block;

import java.util.Set;

import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.state.BlockState;

public class Block {
    private final boolean air;
    private final boolean water;
    private final Set<TagKey<Block>> tags;
    private final BlockState defaultState = new BlockState(this);
    private final BlockState joinedState = new BlockState(this);

    public Block(boolean air, boolean water, Set<TagKey<Block>> tags) {
        this.air = air;
        this.water = water;
        this.tags = tags;
    }

    public BlockState m_49966_() { return defaultState; }

    /** A wall's state once joined to a neighbour. */
    public BlockState joinedState() { return joinedState; }

    public boolean isAir() { return air; }
    public boolean isWater() { return water; }
    public boolean hasTag(TagKey<Block> tag) { return tags.contains(tag); }
}
