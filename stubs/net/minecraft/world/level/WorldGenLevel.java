// Stand-in for Minecraft 1.20.1: the world a feature reads and writes while it generates.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

public interface WorldGenLevel {
    ServerLevel m_6018_();

    BlockState m_8055_(BlockPos pos);

    boolean m_7731_(BlockPos pos, BlockState state, int flags);

    RandomSource m_213780_();

    /** The lowest y a block may stand at. */
    int m_141937_();
}
