// Stand-in for FML's mod discovery: reads every META-INF/neoforge.mods.toml on the classpath and
// scans its root's class files with ASM (without loading them) for @Mod, @EventBusSubscriber and class annotations.
package net.neoforged.fml.loading;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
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
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.neoforged.api.distmarker.Dist;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;

public final class ModScanner {
    public static final String MODS_TOML = "META-INF/neoforge.mods.toml";
    private static final String MOD = "Lnet/neoforged/fml/common/Mod;";
    private static final String SUBSCRIBER = "Lnet/neoforged/fml/common/EventBusSubscriber;";
    private static final Pattern MOD_ID = Pattern.compile("^\\s*modId\\s*=\\s*\"([^\"]+)\"");

    /** A class annotated @EventBusSubscriber: its mod id ("" = unset) and sides. */
    public record Subscriber(String className, String modId, Set<Dist> sides) {
    }

    /** One mods.toml with what its classpath root holds (classAnnotations: annotation class -> annotated classes). */
    public record ModFile(List<String> modIds, Map<String, String> modClasses, List<Subscriber> subscribers,
                          Map<String, List<String>> classAnnotations) {
    }

    private ModScanner() {
    }

    public static List<ModFile> scan(ClassLoader loader) {
        List<ModFile> files = new ArrayList<>();
        try {
            Enumeration<URL> tomls = loader.getResources(MODS_TOML);
            Set<String> seen = new LinkedHashSet<>();
            while (tomls.hasMoreElements()) {
                URL url = tomls.nextElement();
                if (seen.add(url.toString())) files.add(read(url));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return files;
    }

    /** The [[mods]] ids of a mods.toml (only modId lines inside [[mods]] tables count). */
    static List<String> modIds(String toml) {
        // Ids come from a per-line pattern, not from a TOML parser as in FML, so a modId counts
        // only when written as modId = "..." at the start of a line, after optional spaces, inside
        // a header spelled exactly [[mods]].
        List<String> ids = new ArrayList<>();
        boolean inMods = false;
        for (String line : toml.split("\\R")) {
            String t = line.trim();
            if (t.startsWith("[")) inMods = t.equals("[[mods]]");
            Matcher m = MOD_ID.matcher(line);
            if (inMods && m.find()) ids.add(m.group(1));
        }
        return ids;
    }

    private static ModFile read(URL toml) throws IOException {
        String text;
        try (InputStream in = toml.openStream()) {
            text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        ModFile file = new ModFile(modIds(text), new LinkedHashMap<>(), new ArrayList<>(), new LinkedHashMap<>());
        if ("jar".equals(toml.getProtocol())) {
            JarURLConnection connection = (JarURLConnection) toml.openConnection();
            connection.setUseCaches(false);
            try (JarFile jar = connection.getJarFile()) {
                Enumeration<JarEntry> entries = jar.entries();
                while (entries.hasMoreElements()) {
                    JarEntry entry = entries.nextElement();
                    if (entry.getName().endsWith(".class")) {
                        try (InputStream in = jar.getInputStream(entry)) {
                            visit(in.readAllBytes(), file);
                        }
                    }
                }
            }
        } else {
            Path root;
            try {
                root = Path.of(toml.toURI()).getParent().getParent();
            } catch (URISyntaxException e) {
                throw new IOException(e);
            }
            try (Stream<Path> paths = Files.walk(root)) {
                for (Path p : (Iterable<Path>) paths.filter(p -> p.toString().endsWith(".class"))::iterator) {
                    visit(Files.readAllBytes(p), file);
                }
            }
        }
        return file;
    }

    private static void visit(byte[] bytes, ModFile file) {
        ClassReader reader = new ClassReader(bytes);
        String className = reader.getClassName().replace('/', '.');
        reader.accept(new ClassVisitor(Opcodes.ASM9) {
            @Override
            public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                file.classAnnotations().computeIfAbsent(Type.getType(descriptor).getClassName(),
                        k -> new ArrayList<>()).add(className);
                if (MOD.equals(descriptor)) {
                    return new AnnotationVisitor(Opcodes.ASM9) {
                        @Override
                        public void visit(String name, Object value) {
                            if ("value".equals(name)) file.modClasses().put((String) value, className);
                        }
                    };
                }
                if (!SUBSCRIBER.equals(descriptor)) return null;
                String[] modId = { "" };
                Set<Dist> sides = new LinkedHashSet<>();
                return new AnnotationVisitor(Opcodes.ASM9) {
                    @Override
                    public void visit(String name, Object value) {
                        if ("modid".equals(name)) modId[0] = (String) value;
                    }

                    @Override
                    public AnnotationVisitor visitArray(String name) {
                        return !"value".equals(name) ? null : new AnnotationVisitor(Opcodes.ASM9) {
                            @Override
                            public void visitEnum(String n, String desc, String value) {
                                sides.add(Dist.valueOf(value));
                            }
                        };
                    }

                    @Override
                    public void visitEnd() {
                        file.subscribers().add(new Subscriber(className, modId[0],
                                sides.isEmpty() ? Set.of(Dist.values()) : sides));
                    }
                };
            }
        }, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
    }
}
