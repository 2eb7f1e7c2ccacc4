// Stand-in for Forge 47: a reference to a registry entry that is filled when the registry event ran.
package net.minecraftforge.registries;

import java.util.function.Supplier;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class RegistryObject<T> implements Supplier<T> {
    private final ResourceLocation id;
    private final ResourceKey<?> registryKey;

    RegistryObject(ResourceLocation id, ResourceKey<?> registryKey) {
        this.id = id;
        this.registryKey = registryKey;
    }

    /** The registered entry; throws NullPointerException while it is not registered yet. */
    @Override
    @SuppressWarnings("unchecked")
    public T get() {
        Object value = ForgeRegistries.byKey(registryKey).getValue(id);
        if (value == null) {
            throw new NullPointerException("Registry Object not present: " + id);
        }
        return (T) value;
    }
}
