// Stand-in for Minecraft 1.20.1: the server's registries, answered from the stand-in's Forge registries.
package net.minecraft.core;

import java.util.Optional;

import net.minecraft.resources.ResourceKey;
import net.minecraftforge.registries.ForgeRegistries;

public final class RegistryAccess {
    @SuppressWarnings("unchecked")
    public <E> Optional<HolderLookup.RegistryLookup<E>> m_254861_(ResourceKey<? extends Registry<? extends E>> registry) {
        return Optional.ofNullable((HolderLookup.RegistryLookup<E>) ForgeRegistries.byKey(registry));
    }
}
