/*
 * Lists each folder and .zip in the shaderpacks directory as a button, ordered by OcdSettings, and
 * beside the list draws the selected pack's name, thumbnail, description, author, version and
 * whether Distant Horizons hooks were detected. Choosing a pack saves it to the config with
 * shaders enabled and opens the loading screen. A right click flips a pack's favorite state, found
 * through its button label, and rebuilds the buttons.
 */
package net.irisshaders.iris.gui.screen;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.stream.Stream;

import net.irisshaders.iris.Iris;
import net.irisshaders.iris.ocd.OcdSettings;
import net.irisshaders.iris.ocd.OcdShaderPackMetadata;
import net.irisshaders.iris.ocd.gui.OcdShaderLoadingScreen;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/** The shader pack browser: left click applies a pack, right click toggles it as a favorite. */
public class ShaderPackScreen extends Screen {
	/**
	 * Appended to favorite labels; the mouse handler strips it to recover the pack name, so the
	 * two must stay the same string.
	 */
	private static final String FAVORITE_MARK = " \u2605";
	private final Screen parent;
	/**
	 * Pack whose details are drawn; it starts as the configured pack, or null when none is set.
	 */
	private String selected;

	public ShaderPackScreen(Screen parent) {
		super(Component.m_237113_("Shader Packs"));
		this.parent = parent;
		this.selected = Iris.getIrisConfig().getShaderPackName().orElse(null);
		OcdShaderPackMetadata.clear();
	}

	@Override
	protected void m_7856_() {
		this.m_169413_();
		int y = 30;
		// One 190x20 button per pack, 22 pixels apart from y 30, so the third button sits at y 74.
		for (String pack : listPacks()) {
			String label = OcdSettings.get().isFavorite(pack) ? pack + FAVORITE_MARK : pack;
			// The lambda captures the pack name, not the label, so the favorite mark never reaches
			// apply.
			this.m_142416_(Button.m_253074_(Component.m_237113_(label), button -> this.apply(pack))
				.m_252987_(10, y, 190, 20).m_253136_());
			y += 22;
		}
		this.m_142416_(Button.m_253074_(Component.m_237113_("Done"), button -> this.m_7379_())
			.m_252987_(this.f_96543_ / 2 - 75, this.f_96544_ - 28, 150, 20).m_253136_());
	}

	/** The packs in the shaderpacks folder (folders and zips): favorites first, then most recent, then by name. */
	private static List<String> listPacks() {
		OcdSettings settings = OcdSettings.get();
		// Packs sort by ascending recentIndex.
		Comparator<String> order = Comparator.comparingInt(settings::recentIndex);
		if ("FAVORITES".equals(settings.packSortMode)) {
			// false sorts before true, so negating isFavorite puts favorites first; recentIndex
			// breaks ties, then case-insensitive name.
			order = Comparator.comparing((String pack) -> !settings.isFavorite(pack)).thenComparing(order);
		}
		try (Stream<Path> paths = Files.list(Iris.getShaderpacksDirectory())) {
			// Keeps folders and files ending in .zip in any case, such as "Pack.ZIP"; the listing
			// does not descend into subfolders.
			return paths.filter(path -> Files.isDirectory(path) || path.getFileName().toString().toLowerCase(Locale.ROOT).endsWith(".zip"))
				.map(path -> path.getFileName().toString())
				.sorted(order.thenComparing(String.CASE_INSENSITIVE_ORDER))
				.toList();
		} catch (IOException exception) {
			Iris.logger.warn("Could not list the shader packs folder.", exception);
			// A missing or unreadable folder yields an empty list, so only the Done button
			// appears.
			return List.of();
		}
	}

	private void apply(String pack) {
		// Set before saving, so the details show the clicked pack even when the save fails.
		this.selected = pack;
		try {
			Iris.getIrisConfig().setShaderPackName(pack);
			Iris.getIrisConfig().setShadersEnabled(true);
			Iris.getIrisConfig().save();
		} catch (IOException exception) {
			Iris.logger.error("Could not save the selected shader pack.", exception);
			// When saving fails, the loading screen is not opened.
			return;
		}
		OcdShaderLoadingScreen.open(this);
	}

	@Override
	public boolean m_6375_(double mouseX, double mouseY, int button) {
		// Button 1 is the right mouse button; other clicks go to the default handler.
		if (button == 1) {
			for (Button widget : this.m_6702_()) {
				String label = widget.m_6035_().getString();
				if (!label.equals("Done") && widget.m_5953_(mouseX, mouseY)) {
					OcdSettings.get().toggleFavorite(label.endsWith(FAVORITE_MARK) ? label.substring(0, label.length() - FAVORITE_MARK.length()) : label);
					// Rebuilds the buttons so labels and order reflect the new favorite state.
					this.m_7856_();
					return true;
				}
			}
		}
		return super.m_6375_(mouseX, mouseY, button);
	}

	@Override
	public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
		graphics.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, 8, 0xFFFFFF);
		if (this.selected != null) {
			OcdShaderPackMetadata.Metadata metadata = OcdShaderPackMetadata.get(this.selected);
			int x = 215;
			int y = 30;
			graphics.m_280488_(this.f_96547_, this.selected, x, y, 0xFFFFFF);
			y += 12;
			if (metadata.thumbnail != null) {
				graphics.m_280163_(metadata.thumbnail, x, y, 0.0F, 0.0F, metadata.thumbnailWidth, metadata.thumbnailHeight,
					metadata.thumbnailWidth, metadata.thumbnailHeight);
				// The thumbnail is drawn at full size, but the text moves down by at most 64
				// pixels plus a 4-pixel gap: a 128-pixel-high thumbnail moves y by 68.
				y += Math.min(metadata.thumbnailHeight, 64) + 4;
			}
			if (!metadata.description.isEmpty()) {
				// The description is wrapped to 200 pixels and drawn 100 pixels right of the
				// column, 10 pixels per line.
				for (FormattedCharSequence line : this.f_96547_.m_92923_(Component.m_237113_(metadata.description), 200)) {
					graphics.m_280364_(this.f_96547_, line, x + 100, y, 0xD0D0D0);
					y += 10;
				}
			}
			graphics.m_280488_(this.f_96547_, metadata.author, x, y + 2, 0xCFCFCF);
			graphics.m_280488_(this.f_96547_, metadata.version, x, y + 14, 0xCFCFCF);
			graphics.m_280488_(this.f_96547_, "Distant Horizons hooks: " + (metadata.distantHorizons ? "Detected" : "Not detected"), x, y + 26, 0xCFCFCF);
		}
		// The parent class draws the buttons after the text.
		super.m_88315_(graphics, mouseX, mouseY, partialTick);
	}

	@Override
	public void m_7379_() {
		this.f_96541_.m_91152_(this.parent);
	}
}
