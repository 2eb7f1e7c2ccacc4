// Stand-in for Minecraft 1.20.1: a structure template read from the structure file format
// (size, palette of block names, blocks with pos and state), placed turned about its anchor.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.nbt.BinaryTag;
import net.kyori.adventure.nbt.CompoundBinaryTag;
import net.kyori.adventure.nbt.ListBinaryTag;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

public class StructureTemplate {
    private int[] size = {0, 0, 0};
    private final List<int[]> positions = new ArrayList<>();
    private final List<BlockState> states = new ArrayList<>();

    /** Reads the template; a palette name that no block has reads as air. */
    public void m_246595_(HolderLookup.RegistryLookup<Block> blocks, CompoundTag nbt) {
        CompoundBinaryTag tag = nbt.tag();
        ListBinaryTag sizeTag = tag.getList("size");
        size = new int[] {sizeTag.getInt(0), sizeTag.getInt(1), sizeTag.getInt(2)};
        List<BlockState> palette = new ArrayList<>();
        for (BinaryTag entry : tag.getList("palette")) {
            ResourceLocation name = ResourceLocation.m_135820_(((CompoundBinaryTag) entry).getString("Name"));
            Block block = name == null ? null : blocks.getValue(name);
            palette.add((block == null ? Blocks.AIR : block).m_49966_());
        }
        for (BinaryTag entry : tag.getList("blocks")) {
            CompoundBinaryTag block = (CompoundBinaryTag) entry;
            ListBinaryTag pos = block.getList("pos");
            positions.add(new int[] {pos.getInt(0), pos.getInt(1), pos.getInt(2)});
            states.add(palette.get(block.getInt("state")));
        }
    }

    /** The box the template fills when placed at the anchor with the settings' rotation. */
    public BoundingBox m_74633_(StructurePlaceSettings settings, BlockPos anchor) {
        BlockPos a = transform(settings.rotation(), anchor, 0, 0, 0);
        BlockPos b = transform(settings.rotation(), anchor, size[0] - 1, size[1] - 1, size[2] - 1);
        return new BoundingBox(Math.min(a.m_123341_(), b.m_123341_()), Math.min(a.m_123342_(), b.m_123342_()),
                Math.min(a.m_123343_(), b.m_123343_()), Math.max(a.m_123341_(), b.m_123341_()),
                Math.max(a.m_123342_(), b.m_123342_()), Math.max(a.m_123343_(), b.m_123343_()));
    }

    /** Sets every block of the template, turned about pos; true only when it placed some. */
    public boolean m_230328_(WorldGenLevel level, BlockPos pos, BlockPos pivot, StructurePlaceSettings settings,
                             RandomSource random, int flags) {
        for (int i = 0; i < positions.size(); i++) {
            int[] local = positions.get(i);
            level.m_7731_(transform(settings.rotation(), pos, local[0], local[1], local[2]), states.get(i), flags);
        }
        return !positions.isEmpty();
    }

    private static BlockPos transform(Rotation rotation, BlockPos anchor, int x, int y, int z) {
        int[] turned = rotation.rotate(x, z);
        return new BlockPos(anchor.m_123341_() + turned[0], anchor.m_123342_() + y, anchor.m_123343_() + turned[1]);
    }
}
