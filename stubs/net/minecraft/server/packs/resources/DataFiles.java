// Stand-in for the game's resource/data pack loading: finds data/<ns>/<folder>/**.json (and assets/...) on the
// classpath (directories and jars of java.class.path, plus the context class loader's roots).
package net.minecraft.server.packs.resources;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import net.minecraft.resources.Identifier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class DataFiles {
    private static final Logger LOGGER = LoggerFactory.getLogger(DataFiles.class);

    private DataFiles() {
    }

    /** Every data/&lt;ns&gt;/&lt;folder&gt;/&lt;path&gt;.json, keyed &lt;ns&gt;:&lt;path&gt; (path without .json). */
    public static Map<Identifier, JsonElement> listJson(String folder) {
        return listJson("data", folder);
    }

    /** Same for another top folder, e.g. ("assets", "lang"). The first classpath root holding an id wins. */
    public static Map<Identifier, JsonElement> listJson(String root, String folder) {
        Map<Identifier, JsonElement> out = new LinkedHashMap<>();
        for (Path cp : classpathRoots(root)) {
            try {
                if (Files.isDirectory(cp)) {
                    scanDirectory(cp.resolve(root), folder, out);
                } else if (Files.isRegularFile(cp)) {
                    scanJar(cp, root, folder, out);
                }
            } catch (IOException e) {
                LOGGER.warn("Could not scan {} for {}/*/{}: {}", cp, root, folder, e.toString());
            }
        }
        return out;
    }

    private static Set<Path> classpathRoots(String root) {
        Set<Path> roots = new LinkedHashSet<>();
        for (String entry : System.getProperty("java.class.path", "").split(File.pathSeparator)) {
            if (!entry.isEmpty()) {
                roots.add(Path.of(entry).toAbsolutePath().normalize());
            }
        }
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        if (cl == null) {
            cl = DataFiles.class.getClassLoader();
        }
        try {
            Enumeration<URL> urls = cl.getResources(root);
            while (urls.hasMoreElements()) {
                URL url = urls.nextElement();
                try {
                    if ("file".equals(url.getProtocol())) {
                        roots.add(Path.of(url.toURI()).getParent().toAbsolutePath().normalize());
                    } else if ("jar".equals(url.getProtocol())) {
                        String spec = url.getPath();
                        int bang = spec.indexOf("!/");
                        roots.add(Path.of(new URI(bang < 0 ? spec : spec.substring(0, bang))).toAbsolutePath().normalize());
                    }
                } catch (Exception e) {
                    LOGGER.warn("Skipping classpath root {}: {}", url, e.toString());
                }
            }
        } catch (IOException e) {
            LOGGER.warn("Could not list classpath roots of {}: {}", root, e.toString());
        }
        return roots;
    }

    private static void scanDirectory(Path base, String folder, Map<Identifier, JsonElement> out) throws IOException {
        if (!Files.isDirectory(base)) {
            return;
        }
        List<Path> namespaces;
        try (Stream<Path> s = Files.list(base)) {
            namespaces = s.filter(Files::isDirectory).sorted().toList();
        }
        for (Path ns : namespaces) {
            Path dir = ns.resolve(folder);
            if (!Files.isDirectory(dir)) {
                continue;
            }
            List<Path> files;
            try (Stream<Path> s = Files.walk(dir)) {
                files = s.filter(p -> Files.isRegularFile(p) && p.toString().endsWith(".json")).sorted().toList();
            }
            for (Path f : files) {
                String rel = dir.relativize(f).toString().replace(File.separatorChar, '/');
                try (InputStream in = Files.newInputStream(f)) {
                    add(out, ns.getFileName().toString(), rel, in, f.toString());
                }
            }
        }
    }

    private static void scanJar(Path jar, String root, String folder, Map<Identifier, JsonElement> out) throws IOException {
        try (ZipFile zip = new ZipFile(jar.toFile())) {
            List<ZipEntry> entries = new ArrayList<>();
            zip.stream().forEach(entries::add);
            for (ZipEntry e : entries) {
                String name = e.getName();
                if (e.isDirectory() || !name.startsWith(root + "/") || !name.endsWith(".json")) {
                    continue;
                }
                String rest = name.substring(root.length() + 1);
                int slash = rest.indexOf('/');
                if (slash < 0 || !rest.startsWith(folder + "/", slash + 1)) {
                    continue;
                }
                String rel = rest.substring(slash + 1 + folder.length() + 1);
                try (InputStream in = zip.getInputStream(e)) {
                    add(out, rest.substring(0, slash), rel, in, jar + "!/" + name);
                }
            }
        }
    }

    private static void add(Map<Identifier, JsonElement> out, String namespace, String relFile, InputStream in,
                            String where) {
        Identifier id = Identifier.tryBuild(namespace, relFile.substring(0, relFile.length() - ".json".length()));
        if (id == null) {
            LOGGER.warn("Skipping data file with an invalid name: {}", where);
            return;
        }
        // A duplicate id keeps the file from the first classpath root that supplied it, and later
        // copies are skipped silently without being parsed. The game's resource manager differs:
        // there the highest-priority pack overrides an id that lower packs also contain.
        if (out.containsKey(id)) {
            return;
        }
        try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            out.put(id, JsonParser.parseReader(r));
        } catch (Exception e) {
            LOGGER.error("Could not parse data file {}: {}", where, e.toString());
        }
    }
}
