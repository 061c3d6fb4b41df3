// Stand-in for the mod-file discovery of NeoForge's loader: the classpath roots (directory or jar) that hold a META-INF/neoforge.mods.toml.
package net.neoforged.fml.loading;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.FileSystem;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;

public final class ModRoots {
    public static final String MODS_TOML = "META-INF/neoforge.mods.toml";
    private static List<Path> roots;

    private ModRoots() {
    }

    /** Each root as a Path (inside a zip file system for a jar), found once. */
    public static synchronized List<Path> roots() {
        if (roots == null) {
            List<Path> found = new ArrayList<>();
            try {
                ClassLoader loader = Thread.currentThread().getContextClassLoader();
                // NeoForge's loader finds mod files through its own locators, such as the mods
                // folder. This stub finds only classpath roots that hold MODS_TOML.
                Enumeration<URL> urls = (loader != null ? loader : ModRoots.class.getClassLoader()).getResources(MODS_TOML);
                while (urls.hasMoreElements()) {
                    Path root = rootOf(urls.nextElement().toURI());
                    if (!found.contains(root)) {
                        found.add(root);
                    }
                }
            } catch (IOException | URISyntaxException e) {
                throw new IllegalStateException("cannot list mod files", e);
            }
            roots = List.copyOf(found);
        }
        return roots;
    }

    private static Path rootOf(URI toml) throws IOException {
        if ("jar".equals(toml.getScheme())) {
            String text = toml.toString();
            URI jar = URI.create(text.substring(0, text.indexOf("!/") + 2));
            FileSystem fs;
            try {
                fs = FileSystems.newFileSystem(jar, Map.of());
            } catch (FileSystemAlreadyExistsException e) {
                fs = FileSystems.getFileSystem(jar);
            }
            return fs.getPath("/");
        }
        return Path.of(toml).getParent().getParent();
    }
}
