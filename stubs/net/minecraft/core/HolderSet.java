// Stand-in for Minecraft 1.20.1: a set of registry entries, such as the biomes a structure may start in.
package net.minecraft.core;

import java.util.List;

public final class HolderSet<T> {
    private final List<Holder<T>> holders;

    public HolderSet(List<Holder<T>> holders) {
        this.holders = holders;
    }

    public boolean m_203333_(Holder<T> holder) {
        return holders.contains(holder);
    }
}
