// Stand-in for Minecraft's ResourceManager (plain stand-in host, see README): serves assets/<namespace>/<path> from the
// class path (the mod's resources).
package net.minecraft.server.packs.resources;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import net.minecraft.resources.Identifier;

public class ResourceManager {
    public Resource getResourceOrThrow(Identifier id) throws FileNotFoundException {
        URL url = ResourceManager.class.getClassLoader().getResource("assets/" + id.getNamespace() + "/" + id.getPath());
        if (url == null) throw new FileNotFoundException(id.toString());
        return new Resource(url);
    }

    /** One asset; open() reads it. */
    public static final class Resource {
        private final URL url;

        Resource(URL url) { this.url = url; }

        public InputStream open() throws IOException { return url.openStream(); }
    }
}
