// Stand-in for Minecraft's EntityDataSerializers (plain stand-in host, see README): the synched value kinds the mod uses.
package net.minecraft.network.syncher;

import org.joml.Vector3f;
import org.joml.Vector3fc;

public final class EntityDataSerializers {
    public static final EntityDataSerializer<Vector3fc> VECTOR3 = EntityDataSerializer.of(Vector3f::new);
    private EntityDataSerializers() {}

    public static final EntityDataSerializer<Integer> INT = EntityDataSerializer.of(v -> v);
    public static final EntityDataSerializer<Long> LONG = EntityDataSerializer.of(v -> v);
    public static final EntityDataSerializer<Float> FLOAT = EntityDataSerializer.of(v -> v);
    public static final EntityDataSerializer<Boolean> BOOLEAN = EntityDataSerializer.of(v -> v);
}
