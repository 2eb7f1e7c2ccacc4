// Stand-in for Forge 47: marks an event that is posted on a mod's own bus.
package net.minecraftforge.fml.event;

public interface IModBusEvent {
}
