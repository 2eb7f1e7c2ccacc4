// Stand-in for Minecraft 1.20.1: biome ("quart") coordinates, four blocks to a unit.
package net.minecraft.core;

public final class QuartPos {
    private QuartPos() {
    }

    public static int m_175400_(int block) {
        return block >> 2;
    }
}
