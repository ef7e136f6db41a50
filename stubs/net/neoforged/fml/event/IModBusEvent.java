// Stand-in for NeoForge FML's net.neoforged.fml.event.IModBusEvent: marks events posted on a mod's own bus.
package net.neoforged.fml.event;

public interface IModBusEvent {}
