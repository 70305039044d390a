// Stand-in for Minecraft's Identifier (plain stand-in host, see README): a namespace:path name.
package net.minecraft.resources;

public record Identifier(String namespace, String path) implements Comparable<Identifier> {
    public static Identifier fromNamespaceAndPath(String namespace, String path) { return new Identifier(namespace, path); }
    public static Identifier withDefaultNamespace(String path) { return new Identifier("minecraft", path); }
    public static Identifier parse(String text) {
        int colon = text.indexOf(':');
        return colon < 0 ? withDefaultNamespace(text) : new Identifier(text.substring(0, colon), text.substring(colon + 1));
    }
    public static Identifier tryParse(String text) {
        return text == null || !text.matches("([a-z0-9_.-]+:)?[a-z0-9_./-]+") ? null : parse(text);
    }
    public String getNamespace() { return namespace; }
    public String getPath() { return path; }
    /**
     * Sorts by the whole namespace:path string; Minecraft's compares path first, then namespace.
     */
    @Override public int compareTo(Identifier o) { return toString().compareTo(o.toString()); }
    @Override public String toString() { return namespace + ":" + path; }
}
