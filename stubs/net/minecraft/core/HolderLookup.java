// Stand-in for Minecraft 1.20.1: looking registry entries up by id.
package net.minecraft.core;

import net.minecraft.resources.ResourceLocation;

public interface HolderLookup {
    interface RegistryLookup<T> {
        /** The entry under the id, or null. */
        T getValue(ResourceLocation id);
    }
}
