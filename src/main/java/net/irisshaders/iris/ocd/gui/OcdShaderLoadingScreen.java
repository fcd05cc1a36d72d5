/*
 * Shows a loading view and calls Iris.reload() once, on the second tick, so a frame is drawn
 * before the work starts. On success it returns to returnScreen once ticks reaches 6. On failure
 * it stays open and adds Open Recovery and Back buttons. The fields ticks, finished and failure
 * pass the outcome from the tick method to button building and rendering.
 */
package net.irisshaders.iris.ocd.gui;

import net.irisshaders.iris.Iris;
import net.irisshaders.iris.ocd.OcdRecoveryManager;
import net.irisshaders.iris.ocd.OcdSettings;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** Loading screen around shader reloads, offering recovery when the reload fails. */
public class OcdShaderLoadingScreen extends Screen {
    private final Screen returnScreen;
    /**
     * Counts calls to m_86600_; it drives both the reload timing and the dot animation.
     */
    private int ticks;
    private boolean finished;
    /**
     * Stays null on success; set to whatever the reload threw.
     */
    private Throwable failure;

    public OcdShaderLoadingScreen(Screen returnScreen) {
        super(Component.m_237113_("OCD Shaders is rebuilding the shader pipeline"));
        this.returnScreen = returnScreen;
    }

    public static void open(Screen returnScreen) {
        Minecraft.m_91087_().m_91152_(new OcdShaderLoadingScreen(returnScreen));
    }

    @Override
    protected void m_7856_() {
        this.m_169413_();
        // Buttons exist only in the failure state, so the first build adds none.
        if (this.failure != null) {
            // Hands over returnScreen rather than this screen, so leaving recovery skips this
            // finished loading screen.
            this.m_142416_(Button.m_253074_(Component.m_237113_("Open Recovery"),
                    button -> this.f_96541_.m_91152_(new OcdRecoveryScreen(this.returnScreen)))
                    .m_252987_(this.f_96543_ / 2 - 102, this.f_96544_ / 2 + 48, 100, 20).m_253136_());
            this.m_142416_(Button.m_253074_(Component.m_237113_("Back"), button -> this.f_96541_.m_91152_(this.returnScreen))
                    .m_252987_(this.f_96543_ / 2 + 2, this.f_96544_ / 2 + 48, 100, 20).m_253136_());
        }
    }

    @Override
    public void m_86600_() {
        this.ticks++;
        // Reload on the second tick so the loading screen gets drawn first.
        if (this.ticks == 2 && !this.finished) {
            // Read before reloading so the failure is recorded against the configured pack, or
            // "Unknown" when no name is set.
            String pack = Iris.getIrisConfig().getShaderPackName().orElse("Unknown");
            try {
                Iris.reload();
            } catch (Throwable t) {
                this.failure = t;
                OcdRecoveryManager.failShaderLoad(pack, t);
            }
            this.finished = true;
            // Run again after finishing so the failure buttons get added.
            this.m_7856_();
        } else if (this.finished && this.failure == null && this.ticks >= 6) {
            this.f_96541_.m_91152_(this.returnScreen);
        }
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        OcdTheme.renderBackground(this, graphics);
        int logoSize = 72;
        OcdTheme.renderLogo(graphics, this.f_96543_ / 2, this.f_96544_ / 2 - 78, logoSize);
        graphics.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, this.f_96544_ / 2 + 3, 0xFFFFFF);
        if (this.failure == null && !this.finished) {
            // ticks%3+1 gives 1, 2, 3 dots in turn; reducedMotion fixes it at three.
            String dots = OcdSettings.get().reducedMotion ? "..." : ".".repeat((this.ticks % 3) + 1);
            graphics.m_280137_(this.f_96547_, "Compiling shaders" + dots, this.f_96543_ / 2,
                    this.f_96544_ / 2 + 20, 0xCFCFCF);
        } else if (this.failure == null) {
            graphics.m_280653_(this.f_96547_, Component.m_237113_("Shader pipeline ready")
                    .m_130940_(ChatFormatting.GREEN), this.f_96543_ / 2, this.f_96544_ / 2 + 20, 0xFFFFFF);
        } else {
            graphics.m_280653_(this.f_96547_, Component.m_237113_("Shader reload failed; safe recovery is available.")
                    .m_130940_(ChatFormatting.RED), this.f_96543_ / 2, this.f_96544_ / 2 + 20, 0xFFFFFF);
            // String.valueOf makes a null message print as "null" instead of throwing.
            graphics.m_280137_(this.f_96547_, this.f_96547_.m_92834_(String.valueOf(this.failure.getMessage()), 310),
                    this.f_96543_ / 2, this.f_96544_ / 2 + 33, 0xD0D0D0);
        }
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean m_6913_() {
        return this.finished;
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
