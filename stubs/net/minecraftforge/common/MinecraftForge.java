// Stand-in for Forge 47: the game's event bus, where game events go; mod-bus events are never posted here.
package net.minecraftforge.common;

import net.minecraftforge.eventbus.api.IEventBus;

public final class MinecraftForge {
    public static final IEventBus EVENT_BUS = IEventBus.create(false);

    private MinecraftForge() {
    }
}
