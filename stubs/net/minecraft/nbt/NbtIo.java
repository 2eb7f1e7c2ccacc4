// Stand-in for Minecraft 1.20.1: reading gzip NBT, handed on to adventure-nbt.
package net.minecraft.nbt;

import java.io.IOException;
import java.io.InputStream;

import net.kyori.adventure.nbt.BinaryTagIO;

public final class NbtIo {
    private NbtIo() {
    }

    /** Reads one gzip-compressed compound, as structure files are stored. */
    public static CompoundTag m_128939_(InputStream stream) throws IOException {
        return new CompoundTag(BinaryTagIO.unlimitedReader().read(stream, BinaryTagIO.Compression.GZIP));
    }
}
