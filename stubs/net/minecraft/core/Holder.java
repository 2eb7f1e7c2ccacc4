// Stand-in for Minecraft 1.20.1: a registry entry with its key (if any) and the tags it carries.
package net.minecraft.core;

import java.util.Optional;
import java.util.Set;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public final class Holder<T> {
    private final T value;
    private final ResourceKey<T> key;
    private final Set<TagKey<T>> tags;

    public Holder(T value, ResourceKey<T> key, Set<TagKey<T>> tags) {
        this.value = value;
        this.key = key;
        this.tags = tags;
    }

    public T m_203334_() { return value; }

    public Optional<ResourceKey<T>> m_203543_() { return Optional.ofNullable(key); }

    /** True when this entry is registered under the id. */
    public boolean m_203373_(ResourceLocation id) {
        return key != null && key.m_135782_().equals(id);
    }

    public boolean m_203656_(TagKey<T> tag) {
        return tags.contains(tag);
    }
}
