// Stand-in for Minecraft's FriendlyByteBuf (plain stand-in host, see README): a growable byte buffer a payload is
// written to and read back from.
package net.minecraft.network;

import java.nio.ByteBuffer;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;

public class FriendlyByteBuf {
    private ByteBuffer buffer = ByteBuffer.allocate(64);
    private int readAt;

    private void room(int bytes) {
        if (buffer.remaining() >= bytes) return;
        ByteBuffer bigger = ByteBuffer.allocate(Math.max(buffer.capacity() * 2, buffer.position() + bytes));
        buffer.flip();
        bigger.put(buffer);
        buffer = bigger;
    }

    public FriendlyByteBuf writeByte(int v) { room(1); buffer.put((byte) v); return this; }
    public FriendlyByteBuf writeInt(int v) { room(4); buffer.putInt(v); return this; }
    public FriendlyByteBuf writeFloat(float v) { room(4); buffer.putFloat(v); return this; }
    /**
     * Reads take absolute indexes into the backing buffer, so reading past the written bytes gives
     * zeros until the capacity runs out, where Netty's buffer in the game throws at once.
     */
    public byte readByte() { return buffer.get(readAt++); }
    public int readInt() { int v = buffer.getInt(readAt); readAt += 4; return v; }
    public float readFloat() { float v = buffer.getFloat(readAt); readAt += 4; return v; }
    public int writerIndex() { return buffer.position(); }
    public FriendlyByteBuf writeBoolean(boolean v) { return writeByte(v ? 1 : 0); }
    public boolean readBoolean() { return readByte() != 0; }
    /** Seven bits a byte, low first; the top bit says more follow. */
    public FriendlyByteBuf writeVarInt(int v) {
        while ((v & ~0x7F) != 0) {
            writeByte(v & 0x7F | 0x80);
            v >>>= 7;
        }
        return writeByte(v);
    }
    public int readVarInt() {
        int v = 0;
        // There is no cap on the byte count here; the game throws once a VarInt runs past five
        // bytes.
        for (int shift = 0; ; shift += 7) {
            byte b = readByte();
            v |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return v;
        }
    }
    /** Three bytes, high first. */
    public FriendlyByteBuf writeMedium(int v) { return writeByte(v >> 16).writeByte(v >> 8).writeByte(v); }
    public int readUnsignedMedium() { return (readByte() & 0xFF) << 16 | (readByte() & 0xFF) << 8 | readByte() & 0xFF; }

    public FriendlyByteBuf writeNbt(CompoundTag tag) {
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        try {
            NbtIo.write(tag, new java.io.DataOutputStream(bytes));
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        // A byte-count int goes ahead of the compound's bytes, which the game's writeNbt does not
        // write.
        writeInt(bytes.size());
        for (byte b : bytes.toByteArray()) writeByte(b);
        return this;
    }
    public CompoundTag readNbt() {
        byte[] bytes = new byte[readInt()];
        for (int i = 0; i < bytes.length; i++) bytes[i] = readByte();
        try {
            return NbtIo.read(new java.io.DataInputStream(new java.io.ByteArrayInputStream(bytes)));
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }
}
