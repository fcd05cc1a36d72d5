/*
 * Gathers descriptive data for a shader pack in the shaderpacks directory, whether it is an
 * unpacked folder or a zip file, and caches one Metadata per pack name. load reads the pack.mcmeta
 * description, author and version from a shaders.properties file, and a pack.png thumbnail that
 * becomes a DynamicTexture. It also notes whether any path contains a Distant Horizons style name.
 * Each reader takes an InputStream that is null when the file is absent, and closes the stream
 * itself. An exception during loading is logged at debug level and the partly filled Metadata is
 * still cached, so a pack is read once until clear empties the cache.
 */
package net.irisshaders.iris.ocd;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.platform.NativeImage;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import net.irisshaders.iris.Iris;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;

/**
 * Reads optional metadata (description, author, version, thumbnail, Distant Horizons support)
 * from shader packs. Results are cached per pack name; thumbnails are registered as dynamic textures.
 */
public final class OcdShaderPackMetadata {
    /**
     * Defaults remain for anything a pack does not provide; thumbnail stays null without a
     * readable pack.png.
     */
    public static final class Metadata {
        public String description = "";
        public String author = "Unknown author";
        public String version = "Unknown version";
        public boolean distantHorizons;
        public ResourceLocation thumbnail;
        /**
         * Pixel size of the decoded thumbnail; 0 when none was loaded.
         */
        public int thumbnailWidth;
        public int thumbnailHeight;
    }

    /**
     * Keyed by pack name, including packs whose metadata could not be read.
     */
    private static final Map<String, Metadata> CACHE = new HashMap<>();

    private OcdShaderPackMetadata() {
    }

    public static Metadata get(String packName) {
        // computeIfAbsent reads a pack only on the first request; later calls return the same
        // object even if the pack changes on disk, until clear.
        return CACHE.computeIfAbsent(packName, OcdShaderPackMetadata::load);
    }

    public static void clear() {
        // Each non-null thumbnail location is passed to m_118513_ before the map is emptied, so
        // the next get registers a fresh texture.
        CACHE.values().stream().filter(metadata -> metadata.thumbnail != null)
                .forEach(metadata -> Minecraft.m_91087_().m_91097_().m_118513_(metadata.thumbnail));
        CACHE.clear();
    }

    private static Metadata load(String packName) {
        Metadata metadata = new Metadata();
        Path pack = Iris.getShaderpacksDirectory().resolve(packName);

        try {
            // A directory is probed by relative paths and a regular file is opened as a zip; any
            // other path leaves all defaults.
            if (Files.isDirectory(pack)) {
                readDescription(metadata, openIfExists(pack.resolve("pack.mcmeta")));
                // findProperties searches up to four levels below the pack folder and may return
                // null, which openIfExists passes on as a null stream.
                readProperties(metadata, openIfExists(findProperties(pack)));
                loadThumbnail(metadata, openIfExists(pack.resolve("pack.png")), packName);
                // Walks the whole tree with no depth limit, matching paths relative to the pack,
                // so the pack's own folder name cannot cause a match.
                metadata.distantHorizons = containsDhFileInDirectory(pack);
            } else if (Files.isRegularFile(pack)) {
                // Entry streams belong to this ZipFile, so every reader must finish before the try
                // block closes it.
                try (ZipFile zip = new ZipFile(pack.toFile())) {
                    readDescription(metadata, openEntry(zip, findEntry(zip, "pack.mcmeta")));
                    readProperties(metadata, openEntry(zip, findPropertiesEntry(zip)));
                    loadThumbnail(metadata, openEntry(zip, findEntry(zip, "pack.png")), packName);
                    // Entry names are already relative to the archive root, so no relativize step
                    // is needed.
                    metadata.distantHorizons = zip.stream().anyMatch(entry -> looksLikeDh(entry.getName()));
                }
            }
        } catch (Exception exception) {
            Iris.logger.debug("Could not read optional metadata for shader pack " + packName, exception);
        }

        return metadata;
    }

    private static void readDescription(Metadata metadata, InputStream input) throws IOException {
        if (input == null) {
            return;
        }
        // Declaring the caller's stream as a resource closes it even on the early returns below.
        try (InputStream stream = input;
             InputStreamReader reader = new InputStreamReader(stream, StandardCharsets.UTF_8)) {
            JsonElement root = JsonParser.parseReader(reader);
            // A non-object root, such as an array, keeps the empty description; a "pack" value
            // that is not an object throws and is caught in load.
            if (!root.isJsonObject()) {
                return;
            }

            JsonObject pack = root.getAsJsonObject().getAsJsonObject("pack");
            if (pack == null || !pack.has("description")) {
                return;
            }

            JsonElement description = pack.get("description");
            // A string description is used as is; any other JSON, such as an object or array, is
            // kept as its JSON text.
            metadata.description = description.isJsonPrimitive() ? description.getAsString() : description.toString();
        }
    }

    private static void readProperties(Metadata metadata, InputStream input) throws IOException {
        if (input == null) {
            return;
        }

        Properties properties = new Properties();
        try (InputStream stream = input) {
            properties.load(stream);
        }
        // Keys are tried in order, e.g. a blank author and shaderPackAuthor=X give X; if both are
        // blank, the current default stays.
        metadata.author = firstNonBlank(properties.getProperty("author"), properties.getProperty("shaderPackAuthor"), metadata.author);
        metadata.version = firstNonBlank(properties.getProperty("version"), properties.getProperty("shaderPackVersion"), metadata.version);
    }

    private static void loadThumbnail(Metadata metadata, InputStream input, String packName) throws IOException {
        if (input == null) {
            return;
        }

        try (InputStream stream = input) {
            // Width and height are read from the decoded image before it is handed to the
            // DynamicTexture.
            NativeImage image = NativeImage.m_85058_(stream);
            metadata.thumbnailWidth = image.m_84982_();
            metadata.thumbnailHeight = image.m_85084_();
            DynamicTexture texture = new DynamicTexture(image);
            metadata.thumbnail = Minecraft.m_91087_().m_91097_()
                    .m_118490_("ocd_shaderpack_" + Integer.toUnsignedString(packName.hashCode()), texture);
        }
    }

    private static Path findProperties(Path root) throws IOException {
        try (Stream<Path> paths = Files.walk(root, 4)) {
            // Files.walk order decides which file wins when several match; the name comparison
            // ignores case.
            return paths.filter(Files::isRegularFile)
                    .filter(path -> path.getFileName().toString().equalsIgnoreCase("shaders.properties"))
                    .findFirst()
                    .orElse(null);
        }
    }

    private static InputStream openIfExists(Path path) throws IOException {
        // A null return means "absent" to every reader; the null check covers findProperties
        // finding nothing.
        return path != null && Files.exists(path) ? Files.newInputStream(path) : null;
    }

    private static InputStream openEntry(ZipFile zip, ZipEntry entry) throws IOException {
        return entry == null ? null : zip.getInputStream(entry);
    }

    private static ZipEntry findEntry(ZipFile zip, String fileName) {
        String lower = fileName.toLowerCase(Locale.ROOT);
        // Suffix match on the full entry name with case ignored, so pack.png inside a top-level
        // folder of the archive is found; the first match in archive order wins.
        return zip.stream()
                .filter(entry -> !entry.isDirectory())
                .filter(entry -> entry.getName().toLowerCase(Locale.ROOT).endsWith(lower))
                .findFirst()
                .orElse(null);
    }

    /**
     * Unlike the directory search, this has no depth limit.
     */
    private static ZipEntry findPropertiesEntry(ZipFile zip) {
        return zip.stream()
                .filter(entry -> !entry.isDirectory())
                .filter(entry -> entry.getName().toLowerCase(Locale.ROOT).endsWith("shaders.properties"))
                .findFirst()
                .orElse(null);
    }

    private static boolean containsDhFileInDirectory(Path root) throws IOException {
        try (Stream<Path> paths = Files.walk(root)) {
            // Files.walk includes the root itself, whose relative path is empty and matches
            // nothing.
            return paths.anyMatch(path -> looksLikeDh(root.relativize(path).toString()));
        }
    }

    private static boolean looksLikeDh(String value) {
        // Backslashes become slashes, and all checks are substring tests, so any folder or file
        // name along the path can match.
        String lower = value.toLowerCase(Locale.ROOT).replace('\\', '/');
        return lower.contains("dhterrain") || lower.contains("distanthorizons") || lower.contains("distant_horizons")
                || lower.contains("dhprojection") || lower.contains("dh_terrain");
    }

    /**
     * Blank means null, empty or whitespace only; the fallback is returned unchecked.
     */
    private static String firstNonBlank(String first, String second, String fallback) {
        if (first != null && !first.isBlank()) {
            return first;
        }
        if (second != null && !second.isBlank()) {
            return second;
        }
        return fallback;
    }
}
