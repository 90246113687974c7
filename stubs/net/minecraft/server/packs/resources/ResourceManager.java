// Stand-in for the host's net.minecraft.server.packs.resources.ResourceManager: a plain stand-in, not the real class.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Enumeration;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;

public interface ResourceManager {
    Optional<Resource> m_213713_(ResourceLocation id);

    // Plain listing: every resource under <namespace>/<directory>/ whose path ends with suffix, by id (namespace:directory/...).
    Map<ResourceLocation, Resource> listResources(String directory, String suffix);

    // A resource manager over the classpath folder `root` ("data" for server data, "assets" for client assets).
    static ResourceManager classpath(String root) {
        // Serves files straight from the class loader, where the real server's manager merges its
        // enabled data packs.
        return new ClasspathResourceManager(root);
    }

    final class ClasspathResourceManager implements ResourceManager {
        private final String root;
        private final ClassLoader loader;

        ClasspathResourceManager(String root) {
            this.root = root;
            ClassLoader context = Thread.currentThread().getContextClassLoader();
            this.loader = context != null ? context : ResourceManager.class.getClassLoader();
        }

        @Override
        public Optional<Resource> m_213713_(ResourceLocation id) {
            String name = root + "/" + id.m_135827_() + "/" + id.m_135815_();
            URL url = loader.getResource(name);
            return url == null ? Optional.empty() : Optional.of(new Resource(url::openStream));
        }

        @Override
        public Map<ResourceLocation, Resource> listResources(String directory, String suffix) {
            Map<ResourceLocation, Resource> found = new TreeMap<>();
            try {
                Enumeration<URL> roots = loader.getResources(root);
                while (roots.hasMoreElements()) scan(roots.nextElement(), directory, suffix, found);
            } catch (IOException error) {
                throw new IllegalStateException("Cannot list classpath resources under " + root, error);
            }
            return found;
        }

        private void scan(URL rootUrl, String directory, String suffix, Map<ResourceLocation, Resource> found) throws IOException {
            if ("file".equals(rootUrl.getProtocol())) {
                Path base;
                try {
                    base = Paths.get(rootUrl.toURI());
                } catch (URISyntaxException error) {
                    throw new IOException(error);
                }
                try (Stream<Path> namespaces = Files.list(base)) {
                    for (Path namespace : namespaces.toList()) {
                        Path dir = namespace.resolve(directory);
                        if (!Files.isDirectory(dir)) continue;
                        try (Stream<Path> files = Files.walk(dir)) {
                            for (Path file : files.filter(Files::isRegularFile).toList()) {
                                String path = directory + "/" + dir.relativize(file).toString().replace('\\', '/');
                                if (!path.endsWith(suffix)) continue;
                                found.putIfAbsent(ResourceLocation.fromNamespaceAndPath(namespace.getFileName().toString(), path),
                                        new Resource(() -> Files.newInputStream(file)));
                            }
                        }
                    }
                }
            } else if ("jar".equals(rootUrl.getProtocol())) {
                JarURLConnection connection = (JarURLConnection) rootUrl.openConnection();
                try (JarFile jar = connection.getJarFile()) {
                    Enumeration<JarEntry> entries = jar.entries();
                    while (entries.hasMoreElements()) {
                        String name = entries.nextElement().getName();
                        if (!name.startsWith(root + "/") || !name.endsWith(suffix)) continue;
                        String[] parts = name.substring(root.length() + 1).split("/", 2);
                        if (parts.length < 2 || !parts[1].startsWith(directory + "/")) continue;
                        found.putIfAbsent(ResourceLocation.fromNamespaceAndPath(parts[0], parts[1]),
                                new Resource(() -> loader.getResource(name).openStream()));
                    }
                }
            }
        }
    }
}
