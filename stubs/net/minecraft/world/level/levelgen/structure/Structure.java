// Stand-in for Minecraft 1.20.1: a structure with its generation step and biomes, laid out as fixed piece boxes
// relative to the chunk it starts in (x and z from the chunk's corner; y from the ground there when it stands on
// the ground, else absolute).
package net.minecraft.world.level.levelgen.structure;

import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.QuartPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

public class Structure {
    private final GenerationStep.Decoration step;
    private final HolderSet<Biome> biomes;
    private final List<BoundingBox> layout;
    private final boolean onGround;

    public Structure(GenerationStep.Decoration step, HolderSet<Biome> biomes, List<BoundingBox> layout, boolean onGround) {
        this.step = step;
        this.biomes = biomes;
        this.layout = layout;
        this.onGround = onGround;
    }

    public GenerationStep.Decoration m_226619_() { return step; }

    public HolderSet<Biome> m_226559_() { return biomes; }

    /** The start this structure would get in the chunk; it has no pieces where validBiome refuses the biome at the chunk's centre. */
    public StructureStart m_226596_(RegistryAccess registries, ChunkGenerator generator, BiomeSource biomeSource,
                                    RandomState randomState, StructureTemplateManager templates, long seed, ChunkPos chunk,
                                    int references, WorldGenLevel heightAccessor, Predicate<Holder<Biome>> validBiome) {
        int x = chunk.getMinBlockX();
        int z = chunk.getMinBlockZ();
        int ground = generator.surfaceHeight(x + 8, z + 8);
        Holder<Biome> biome = biomeSource.m_203407_(QuartPos.m_175400_(x + 8), QuartPos.m_175400_(ground),
                QuartPos.m_175400_(z + 8), randomState.m_224579_());
        if (!validBiome.test(biome)) {
            return new StructureStart(List.of());
        }
        int y = onGround ? ground : 0;
        return new StructureStart(layout.stream()
                .map(b -> new StructurePiece(new BoundingBox(x + b.m_162395_(), y + b.m_162396_(), z + b.m_162398_(),
                        x + b.m_162399_(), y + b.m_162400_(), z + b.m_162401_())))
                .toList());
    }
}
