// Stand-in for Minecraft's NbtIo (plain stand-in host, see README): gzip-compressed NBT files in the game's binary layout
// (a root compound with an empty name; tag ids 1 byte .. 12 long array).
package net.minecraft.nbt;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class NbtIo {
    private NbtIo() {}

    /**
     * The accounter is ignored, so no size or depth limit applies while reading, unlike the game,
     * which throws once the quota is used up.
     */
    public static CompoundTag readCompressed(Path file, NbtAccounter accounter) throws IOException {
        try (DataInputStream in = new DataInputStream(new GZIPInputStream(Files.newInputStream(file)))) {
            if (in.readByte() != 10) throw new IOException("Root tag must be a compound");
            in.readUTF();
            return (CompoundTag) read(in, 10);
        }
    }

    public static void writeCompressed(CompoundTag tag, Path file) throws IOException {
        Files.createDirectories(file.getParent());
        try (DataOutputStream out = new DataOutputStream(new GZIPOutputStream(Files.newOutputStream(file)))) {
            out.writeByte(10);
            out.writeUTF("");
            write(out, tag);
        }
    }

    private static int id(Object v) {
        return switch (v) {
            case Byte b -> 1; case Short s -> 2; case Integer i -> 3; case Long l -> 4; case Float f -> 5;
            case Double d -> 6; case byte[] a -> 7; case String s -> 8; case ListTag l -> 9; case CompoundTag c -> 10;
            case int[] a -> 11; case long[] a -> 12;
            default -> throw new IllegalArgumentException("Not an NBT value: " + v);
        };
    }

    private static void write(DataOutputStream out, Object v) throws IOException {
        switch (v) {
            case Byte b -> out.writeByte(b);
            case Short s -> out.writeShort(s);
            case Integer i -> out.writeInt(i);
            case Long l -> out.writeLong(l);
            case Float f -> out.writeFloat(f);
            case Double d -> out.writeDouble(d);
            case byte[] a -> { out.writeInt(a.length); out.write(a); }
            case String s -> out.writeUTF(s);
            case ListTag list -> {
                out.writeByte(list.isEmpty() ? 0 : id(list.getFirst()));
                out.writeInt(list.size());
                for (Tag t : list) write(out, t);
            }
            case CompoundTag c -> {
                for (var e : c.values.entrySet()) {
                    out.writeByte(id(e.getValue()));
                    out.writeUTF(e.getKey());
                    write(out, e.getValue());
                }
                out.writeByte(0);
            }
            case int[] a -> { out.writeInt(a.length); for (int i : a) out.writeInt(i); }
            case long[] a -> { out.writeInt(a.length); for (long l : a) out.writeLong(l); }
            default -> throw new IllegalArgumentException("Not an NBT value: " + v);
        }
    }

    private static Object read(DataInputStream in, int id) throws IOException {
        switch (id) {
            case 1: return in.readByte();
            case 2: return in.readShort();
            case 3: return in.readInt();
            case 4: return in.readLong();
            case 5: return in.readFloat();
            case 6: return in.readDouble();
            case 7: { byte[] a = new byte[in.readInt()]; in.readFully(a); return a; }
            case 8: return in.readUTF();
            case 9: {
                int element = in.readByte();
                int size = in.readInt();
                ListTag list = new ListTag();
                for (int i = 0; i < size; i++) {
                    Object value = read(in, element);
                    // Lists of plain values are read but not kept: the stand-in's lists hold only tags.
                    if (value instanceof Tag tag) list.add(tag);
                }
                return list;
            }
            case 10: {
                CompoundTag tag = new CompoundTag();
                for (int type; (type = in.readByte()) != 0; ) {
                    String name = in.readUTF();
                    tag.values.put(name, read(in, type));
                }
                return tag;
            }
            case 11: { int[] a = new int[in.readInt()]; for (int i = 0; i < a.length; i++) a[i] = in.readInt(); return a; }
            case 12: { long[] a = new long[in.readInt()]; for (int i = 0; i < a.length; i++) a[i] = in.readLong(); return a; }
            default: throw new IOException("Unknown NBT tag id " + id);
        }
    }

    /** Writes a compound's entries (no root name), as inside a packet. */
    public static void write(CompoundTag tag, java.io.DataOutput out) throws IOException {
        // Only a DataOutputStream is accepted, any other DataOutput gives an IOException, and the
        // stream is flushed at the end; the game's write takes any DataOutput.
        DataOutputStream data = out instanceof DataOutputStream d ? d : null;
        if (data == null) throw new IOException("Needs a DataOutputStream");
        write(data, tag);
        data.flush();
    }
    public static CompoundTag read(java.io.DataInput in) throws IOException {
        // Any DataInput other than a DataInputStream throws here, and no read quota applies.
        if (!(in instanceof DataInputStream data)) throw new IOException("Needs a DataInputStream");
        return (CompoundTag) read(data, 10);
    }
}
