// Stand-in for FML's FMLClientSetupEvent (plain stand-in host, see README): mod-bus event fired once at boot, on the client.
package net.neoforged.fml.event.lifecycle;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class FMLClientSetupEvent extends Event implements IModBusEvent {}
