// Stand-in for Minecraft 1.20.1: the structure sets a world places, with the seed their placements draw from.
package net.minecraft.world.level.chunk;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.world.level.levelgen.structure.StructureSet;

public final class ChunkGeneratorStructureState {
    private final List<Holder<StructureSet>> structureSets;
    private final long levelSeed;

    public ChunkGeneratorStructureState(List<Holder<StructureSet>> structureSets, long levelSeed) {
        this.structureSets = structureSets;
        this.levelSeed = levelSeed;
    }

    public List<Holder<StructureSet>> m_255252_() { return structureSets; }

    public long m_254887_() { return levelSeed; }
}
