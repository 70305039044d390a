// Stand-in for FML's IModBusEvent (plain stand-in host, see README): events posted on the mod bus.
package net.neoforged.fml.event;

public interface IModBusEvent {}
