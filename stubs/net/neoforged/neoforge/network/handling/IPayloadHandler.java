// Stand-in for NeoForge's IPayloadHandler (plain stand-in host, see README).
package net.neoforged.neoforge.network.handling;

@FunctionalInterface
public interface IPayloadHandler<T> {
    void handle(T payload, IPayloadContext context);
}
