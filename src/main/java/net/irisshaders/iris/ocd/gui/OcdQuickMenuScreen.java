/*
 * Builds a centered column of eight 180-pixel buttons for quick shader and settings actions:
 * toggling shaders, cycling favorite packs and profiles, flipping adaptive FPS, applying the
 * Screenshots profile, reloading through the loading screen, and opening the pack browser or
 * control center. Handlers write to the Iris config or OcdSettings, then either relabel their own
 * button or set status. The render method draws status in yellow under the buttons. Labels are
 * read from settings only when the buttons are built, so changes made elsewhere show after the
 * next rebuild. Closing switches back to the screen given to the constructor.
 */
package net.irisshaders.iris.ocd.gui;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.irisshaders.iris.Iris;
import net.irisshaders.iris.gui.screen.ShaderPackScreen;
import net.irisshaders.iris.ocd.OcdProfileManager;
import net.irisshaders.iris.ocd.OcdRecoveryManager;
import net.irisshaders.iris.ocd.OcdSettings;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** Small in-game overlay for the controls that should be one click away. */
public class OcdQuickMenuScreen extends Screen {
    private final Screen parent;
    /**
     * Starts empty and stays empty until a handler reports something; render draws nothing for an
     * empty status.
     */
    private Component status = Component.m_237119_();

    public OcdQuickMenuScreen(Screen parent) {
        super(Component.m_237113_("OCD Quick Menu"));
        this.parent = parent;
    }

    @Override
    protected void m_7856_() {
        this.m_169413_();
        // x is half the button width left of center. Starting 101 above center with seven 23-pixel
        // steps puts the last row at center+60, ending at +80, inside the panel drawn from -126 to
        // +112.
        int x = this.f_96543_ / 2 - 90;
        int y = this.f_96544_ / 2 - 101;

        this.m_142416_(Button.m_253074_(this.shaderToggleLabel(), button -> {
            try {
                // Passes the opposite of the saved state. The label is re-read afterwards, so it
                // shows whatever the config holds after the call; on IOException the old label
                // stays and status carries the message.
                Iris.toggleShaders(this.f_96541_, !Iris.getIrisConfig().areShadersEnabled());
                button.m_93666_(this.shaderToggleLabel());
            } catch (IOException e) {
                this.status = Component.m_237113_("Toggle failed: " + e.getMessage());
            }
        }).m_252987_(x, y, 180, 20).m_253136_());
        y += 23;

        this.m_142416_(Button.m_253074_(Component.m_237113_("Next Favorite Shader"), button -> this.cycleFavorite())
                .m_252987_(x, y, 180, 20).m_253136_());
        y += 23;

        // The label uses the active profile at build time; cycleProfile relabels the button after
        // each click.
        this.m_142416_(Button.m_253074_(Component.m_237113_("Profile: " + OcdSettings.get().activeProfile), button -> this.cycleProfile(button))
                .m_252987_(x, y, 180, 20).m_253136_());
        y += 23;

        this.m_142416_(Button.m_253074_(Component.m_237113_("Adaptive FPS: " + (OcdSettings.get().adaptiveFps ? "ON" : "OFF")), button -> {
            OcdSettings settings = OcdSettings.get();
            // The flip is saved straight away, so it persists even if the menu is closed before
            // anything else happens.
            settings.adaptiveFps = !settings.adaptiveFps;
            settings.save();
            button.m_93666_(Component.m_237113_("Adaptive FPS: " + (settings.adaptiveFps ? "ON" : "OFF")));
        }).m_252987_(x, y, 180, 20).m_253136_());
        y += 23;

        this.m_142416_(Button.m_253074_(Component.m_237113_("Screenshot Mode"), button -> {
            OcdProfileManager.applyProfile("Screenshots", true);
            this.status = Component.m_237113_("Cinematic screenshot profile applied.");
        }).m_252987_(x, y, 180, 20).m_253136_());
        y += 23;

        // Passing this screen makes the loading screen return here after a successful reload.
        this.m_142416_(Button.m_253074_(Component.m_237113_("Reload Shaders"), button -> OcdShaderLoadingScreen.open(this))
                .m_252987_(x, y, 180, 20).m_253136_());
        y += 23;

        this.m_142416_(Button.m_253074_(Component.m_237113_("Shader Browser"), button -> this.f_96541_.m_91152_(new ShaderPackScreen(this)))
                .m_252987_(x, y, 180, 20).m_253136_());
        y += 23;

        this.m_142416_(Button.m_253074_(Component.m_237113_("Full Control Center"), button -> this.f_96541_.m_91152_(new OcdControlCenterScreen(this)))
                .m_252987_(x, y, 180, 20).m_253136_());
    }

    private Component shaderToggleLabel() {
        return Component.m_237113_("Shaders: " + (Iris.getIrisConfig().areShadersEnabled() ? "ON" : "OFF"));
    }

    private void cycleFavorite() {
        // Works on a copy of the favorites list, so the list read for indexing and selection
        // cannot change mid-method.
        List<String> favorites = new ArrayList<>(OcdSettings.get().favorites);
        if (favorites.isEmpty()) {
            this.status = Component.m_237113_("No favorites. Right-click a pack in the browser to favorite it.");
            return;
        }

        String current = Iris.getIrisConfig().getShaderPackName().orElse("");
        // indexOf gives -1 when the current pack is not a favorite, so -1+1 wraps to the first
        // entry. With [A, B, C], current B gives C, current C gives (2+1)%3 = 0, which is A.
        int index = favorites.indexOf(current);
        String next = favorites.get((index + 1) % favorites.size());
        // Name, enabled flag and save happen before Iris.reload(); an IOException from any of them
        // is recorded against the chosen pack and shown only as a short status.
        try {
            Iris.getIrisConfig().setShaderPackName(next);
            Iris.getIrisConfig().setShadersEnabled(true);
            Iris.getIrisConfig().save();
            Iris.reload();
            this.status = Component.m_237113_("Loaded favorite: " + next);
        } catch (IOException e) {
            OcdRecoveryManager.failShaderLoad(next, e);
            this.status = Component.m_237113_("Favorite failed to load.");
        }
    }

    private void cycleProfile(Button button) {
        // Uses the same wraparound as cycleFavorite: an active profile missing from the list gives
        // index -1, so the first profile is applied next.
        List<String> profiles = OcdProfileManager.profileNames();
        int index = profiles.indexOf(OcdSettings.get().activeProfile);
        String next = profiles.get((index + 1) % profiles.size());
        OcdProfileManager.applyProfile(next, true);
        button.m_93666_(Component.m_237113_("Profile: " + next));
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Draws a 220-pixel-wide panel behind the buttons, title and status, using the same two
        // colors as OcdTheme.renderBackground.
        graphics.m_280024_(this.f_96543_ / 2 - 110, this.f_96544_ / 2 - 126, this.f_96543_ / 2 + 110,
                this.f_96544_ / 2 + 112, 0xF0101016, 0xF0241833);
        graphics.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, this.f_96544_ / 2 - 118, 0xFFFFFF);
        if (!this.status.getString().isEmpty()) {
            // The status string is passed through the font with a 210-pixel width, so a long
            // message cannot spill past the panel.
            graphics.m_280137_(this.f_96547_, this.f_96547_.m_92834_(this.status.getString(), 210),
                    this.f_96543_ / 2, this.f_96544_ / 2 + 98, 0xFFFFD166);
        }
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    @Override
    public void m_7379_() {
        // Switches straight back to the stored parent screen.
        Minecraft.m_91087_().m_91152_(this.parent);
    }
}
