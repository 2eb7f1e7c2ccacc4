// Stand-in for Forge 47: posted on the mod bus once for each registry, for mods to add their entries.
package net.minecraftforge.registries;

import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.event.IModBusEvent;

public final class RegisterEvent extends Event implements IModBusEvent {
    private final ResourceKey<?> registryKey;
    private final IForgeRegistry<?> registry;

    public RegisterEvent(ResourceKey<?> registryKey, IForgeRegistry<?> registry) {
        this.registryKey = registryKey;
        this.registry = registry;
    }

    /** Registers the supplied value under the id, when this event is for that registry. */
    @SuppressWarnings("unchecked")
    public <T> void register(ResourceKey<? extends Registry<T>> key, ResourceLocation id, Supplier<? extends T> value) {
        if (key.equals(registryKey)) {
            ((IForgeRegistry<T>) registry).register(id, value.get());
        }
    }
}
