/*
 * Presents recovery actions after a shader failure: saving with shaders disabled, reloading the
 * last good pack, retrying the last failed pack, and opening the failure report. Restore and retry
 * share one sequence: clear the recovery notice, set the pack name, enable shaders, save, reload.
 * Any exception passes the pack to OcdRecoveryManager.failShaderLoad and shows a red status.
 * Render reads the failed pack and failure text from OcdSettings on every frame, so results of
 * these actions appear without rebuilding the buttons.
 */
package net.irisshaders.iris.ocd.gui;

import java.io.IOException;

import net.irisshaders.iris.Iris;
import net.irisshaders.iris.ocd.OcdRecoveryManager;
import net.irisshaders.iris.ocd.OcdSettings;
import net.minecraft.ChatFormatting;
import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** Shader failure notice (safe mode, restore, retry). */
public class OcdRecoveryScreen extends Screen {
    private final Screen parent;
    private Component status = Component.m_237119_();

    public OcdRecoveryScreen(Screen parent) {
        super(Component.m_237113_("OCD Shader Recovery"));
        this.parent = parent;
    }

    @Override
    protected void m_7856_() {
        this.m_169413_();
        // Centers the 230-pixel buttons and starts them at a fixed 82, below the header lines at
        // 40 and 53. Four 27-pixel rows end above the status line at 200.
        int x = this.f_96543_ / 2 - 115;
        int y = 82;
        this.m_142416_(Button.m_253074_(Component.m_237113_("Continue With Shaders Disabled"), button -> {
            // The in-memory config is changed before saving. If the save throws, the early return
            // leaves the recovery notice uncleared and shows red text.
            Iris.getIrisConfig().setShadersEnabled(false);
            try {
                Iris.getIrisConfig().save();
            } catch (IOException e) {
                this.status = Component.m_237113_("Could not save safe mode.").m_130940_(ChatFormatting.RED);
                return;
            }
            OcdRecoveryManager.clearRecoveryNotice();
            this.status = Component.m_237113_("Safe mode saved.").m_130940_(ChatFormatting.GREEN);
        }).m_252987_(x, y, 230, 20).m_253136_());
        y += 27;
        this.m_142416_(Button.m_253074_(Component.m_237113_("Restore Last Working Shader"), button -> this.restoreLastGood())
                .m_252987_(x, y, 230, 20).m_253136_());
        y += 27;
        this.m_142416_(Button.m_253074_(Component.m_237113_("Retry Failed Shader"), button -> this.retryFailed())
                .m_252987_(x, y, 230, 20).m_253136_());
        y += 27;
        this.m_142416_(Button.m_253074_(Component.m_237113_("Open Failure Report"), button -> {
            // Opens the report path returned by OcdRecoveryManager as a File.
            Util.m_137581_().m_137644_(OcdRecoveryManager.getFailureReport().toFile());
        }).m_252987_(x, y, 230, 20).m_253136_());
        // Back is anchored 28 pixels above the bottom edge, independent of the button column.
        this.m_142416_(Button.m_253074_(Component.m_237113_("Back"), button -> this.m_7379_())
                .m_252987_(this.f_96543_ / 2 - 75, this.f_96544_ - 28, 150, 20).m_253136_());
    }

    private void restoreLastGood() {
        OcdSettings settings = OcdSettings.get();
        // Null and blank are both treated as no record, so reload is not attempted with an empty
        // pack name.
        if (settings.lastGoodShaderPack == null || settings.lastGoodShaderPack.isBlank()) {
            this.status = Component.m_237113_("No previous working shader pack is recorded.")
                    .m_130940_(ChatFormatting.YELLOW);
            return;
        }
        try {
            // The notice is cleared before the attempt; on failure, failShaderLoad is called with
            // the same pack.
            OcdRecoveryManager.clearRecoveryNotice();
            Iris.getIrisConfig().setShaderPackName(settings.lastGoodShaderPack);
            Iris.getIrisConfig().setShadersEnabled(true);
            Iris.getIrisConfig().save();
            Iris.reload();
            this.status = Component.m_237113_("Restored " + settings.lastGoodShaderPack)
                    .m_130940_(ChatFormatting.GREEN);
        } catch (Exception e) {
            OcdRecoveryManager.failShaderLoad(settings.lastGoodShaderPack, e);
            this.status = Component.m_237113_("Restore failed: " + e.getMessage()).m_130940_(ChatFormatting.RED);
        }
    }

    private void retryFailed() {
        OcdSettings settings = OcdSettings.get();
        // Mirrors restoreLastGood with the failed pack in place of the last good one.
        if (settings.lastFailedShaderPack == null || settings.lastFailedShaderPack.isBlank()) {
            this.status = Component.m_237113_("No failed shader pack is recorded.")
                    .m_130940_(ChatFormatting.YELLOW);
            return;
        }
        try {
            OcdRecoveryManager.clearRecoveryNotice();
            Iris.getIrisConfig().setShaderPackName(settings.lastFailedShaderPack);
            Iris.getIrisConfig().setShadersEnabled(true);
            Iris.getIrisConfig().save();
            Iris.reload();
            this.status = Component.m_237113_("Retry succeeded.").m_130940_(ChatFormatting.GREEN);
        } catch (Exception e) {
            OcdRecoveryManager.failShaderLoad(settings.lastFailedShaderPack, e);
            this.status = Component.m_237113_("Retry failed: " + e.getMessage()).m_130940_(ChatFormatting.RED);
        }
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        OcdTheme.renderBackground(this, graphics);
        graphics.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, 16, 0xFFFFFF);
        OcdSettings settings = OcdSettings.get();
        // A null or blank failed pack shows as "None recorded".
        graphics.m_280137_(this.f_96547_, "Failed pack: " + this.blankAsUnknown(settings.lastFailedShaderPack),
                this.f_96543_ / 2, 40, 0xFFFFD166);
        // The failure text is fitted to a 330-pixel width before centering.
        graphics.m_280137_(this.f_96547_, this.f_96547_.m_92834_(this.blankAsUnknown(settings.lastFailure), 330),
                this.f_96543_ / 2, 53, 0xD0D0D0);
        if (!this.status.getString().isEmpty()) {
            graphics.m_280653_(this.f_96547_, this.status, this.f_96543_ / 2, 200, 0xFFFFFF);
        }
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    private String blankAsUnknown(String value) {
        return value == null || value.isBlank() ? "None recorded" : value;
    }

    @Override
    public void m_7379_() {
        Minecraft.m_91087_().m_91152_(this.parent);
    }
}
