// Stand-in for DataFixerUpper's Codec, as Minecraft 1.20.1 uses it: only a type that a feature is constructed with.
package com.mojang.serialization;

public interface Codec<A> {
}
