// Stand-in for Minecraft 1.20.1: an NBT compound, handing on to adventure-nbt's CompoundBinaryTag.
package net.minecraft.nbt;

import net.kyori.adventure.nbt.CompoundBinaryTag;

public final class CompoundTag {
    private final CompoundBinaryTag tag;

    public CompoundTag(CompoundBinaryTag tag) {
        this.tag = tag;
    }

    public CompoundBinaryTag tag() {
        return tag;
    }
}
