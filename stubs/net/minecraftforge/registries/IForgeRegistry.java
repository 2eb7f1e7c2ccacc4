// Stand-in for Forge 47: a registry of game objects by id.
package net.minecraftforge.registries;

import net.minecraft.core.HolderLookup;
import net.minecraft.resources.ResourceLocation;

public interface IForgeRegistry<V> extends HolderLookup.RegistryLookup<V> {
    boolean containsKey(ResourceLocation id);

    /** The id the value is registered under, or null. */
    ResourceLocation getKey(V value);

    void register(ResourceLocation id, V value);
}
