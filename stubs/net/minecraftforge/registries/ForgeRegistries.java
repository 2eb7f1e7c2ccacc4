// Stand-in for Forge 47: the registries of this game, by registry key.
package net.minecraftforge.registries;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.levelgen.feature.Feature;

public final class ForgeRegistries {
    private static final Map<ResourceKey<?>, IForgeRegistry<?>> REGISTRIES = new LinkedHashMap<>();

    /**
     * Unlike Forge, only blocks and features exist here.
     */
    public static final IForgeRegistry<Block> BLOCKS = create(Registries.f_256747_);
    public static final IForgeRegistry<Feature<?>> FEATURES = create(Registries.f_256833_);

    private ForgeRegistries() {
    }

    /** The registry under the key, or null. */
    public static IForgeRegistry<?> byKey(ResourceKey<?> key) {
        return REGISTRIES.get(key);
    }

    public static Map<ResourceKey<?>, IForgeRegistry<?>> all() {
        return REGISTRIES;
    }

    private static <V> IForgeRegistry<V> create(ResourceKey<Registry<V>> key) {
        Map<ResourceLocation, V> byId = new LinkedHashMap<>();
        Map<V, ResourceLocation> ids = new HashMap<>();
        IForgeRegistry<V> registry = new IForgeRegistry<>() {
            @Override
            public boolean containsKey(ResourceLocation id) { return byId.containsKey(id); }

            // An unknown id gives null here, even for blocks, where Forge gives the registry's
            // default, air.
            @Override
            public V getValue(ResourceLocation id) { return byId.get(id); }

            @Override
            public ResourceLocation getKey(V value) { return ids.get(value); }

            @Override
            public void register(ResourceLocation id, V value) {
                byId.put(id, value);
                ids.put(value, id);
            }
        };
        REGISTRIES.put(key, registry);
        return registry;
    }
}
