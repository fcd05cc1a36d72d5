/*
 * Reads shader pack metadata for folder and zip packs: the description from pack.mcmeta, author
 * and version from shaders.properties under their alternative keys, the thumbnail from pack.png,
 * and whether Distant Horizons hooks are present. Defaults apply when files are missing or
 * malformed. packs gives each test a fresh client directory and points the loader paths at it.
 */
package net.irisshaders.iris.ocd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.irisshaders.iris.GameClient;
import net.minecraft.client.Minecraft;
import net.minecraftforge.fml.loading.FMLPaths;

class OcdShaderPackMetadataTest {
	@BeforeAll
	static void start(@TempDir Path gameDir) {
		new Minecraft(gameDir);
	}

	private static GameClient packs() throws Exception {
		GameClient client = new GameClient();
		FMLPaths.setup(client.gameDir);
		return client;
	}

	@Test
	void folderPackGivesDescriptionAlternativeKeysAndThumbnail() throws Exception {
		GameClient client = packs();
		client.folderPack("Folder", "pack.mcmeta", "{\"pack\": {\"description\": \"Warm\"}}",
			"shaders/world0/shaders.properties", "shaderPackAuthor=Ann\nversion= \nshaderPackVersion=r5\n");
		Files.write(client.gameDir.resolve("shaderpacks/Folder/pack.png"), GameClient.png(8, 4));
		OcdShaderPackMetadata.Metadata metadata = OcdShaderPackMetadata.get("Folder");
		assertEquals("Warm", metadata.description);
		assertEquals("Ann", metadata.author);
		assertEquals("r5", metadata.version);
		assertEquals(8, metadata.thumbnailWidth);
		assertEquals(4, metadata.thumbnailHeight);
		assertTrue(metadata.thumbnail.toString().startsWith("minecraft:dynamic/ocd_shaderpack_"));
		assertFalse(metadata.distantHorizons);
	}

	@Test
	void zipPackFindsNestedEntriesAndKeepsANonStringDescriptionAsJson() throws Exception {
		GameClient client = packs();
		// Each entry sits under a top folder named for the pack. The description object is kept as
		// compact JSON text rather than as its text value, and a DhTerrain program counts as
		// hooks.
		client.zipPack("Nested.zip", "Nested/pack.mcmeta", "{\"pack\": {\"description\": {\"text\": \"Cold\"}}}",
			"Nested/shaders/shaders.properties", "author=Bo\n", "Nested/shaders/DhTerrain.fsh", "");
		OcdShaderPackMetadata.Metadata metadata = OcdShaderPackMetadata.get("Nested.zip");
		assertEquals("{\"text\":\"Cold\"}", metadata.description);
		assertEquals("Bo", metadata.author);
		assertEquals("Unknown version", metadata.version);
		assertTrue(metadata.distantHorizons);
		// With no pack.png there is no thumbnail.
		assertNull(metadata.thumbnail);
	}

	@Test
	void missingFilesKeepTheDefaults() throws Exception {
		GameClient client = packs();
		// A pack.mcmeta holding a JSON array, not an object, leaves the empty description.
		client.folderPack("Bare", "pack.mcmeta", "[\"not an object\"]");
		OcdShaderPackMetadata.Metadata metadata = OcdShaderPackMetadata.get("Bare");
		assertEquals("", metadata.description);
		assertEquals("Unknown author", metadata.author);
		assertEquals("Unknown version", metadata.version);
		assertNull(metadata.thumbnail);
		// A pack that does not exist still gives the default metadata instead of failing.
		assertEquals("Unknown author", OcdShaderPackMetadata.get("Absent.zip").author);
	}
}
