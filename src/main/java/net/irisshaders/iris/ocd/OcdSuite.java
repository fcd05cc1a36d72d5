/*
 * Hooks the suite into Forge: register adds setup and key-mapping listeners on the mod bus and
 * tick and GUI-render listeners on the global bus, only once per process. earlyInitialize loads
 * settings and applies startup recovery without relying on those listeners. At the end of each
 * client tick, a key press opens the quick menu or the control center. The recovery screen opens
 * once while the current screen is a TitleScreen, and OcdProfileManager.tickWorldProfile runs
 * every 40 ticks.
 */
package net.irisshaders.iris.ocd;

import com.mojang.blaze3d.platform.InputConstants;

import net.irisshaders.iris.Iris;
import net.irisshaders.iris.ocd.gui.OcdControlCenterScreen;
import net.irisshaders.iris.ocd.gui.OcdQuickMenuScreen;
import net.irisshaders.iris.ocd.gui.OcdRecoveryScreen;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

import org.lwjgl.glfw.GLFW;

/**
 * Registration point for OCD-specific features: key mappings, the recovery screen
 * and tick/render hooks around Iris.
 */
public final class OcdSuite {
    private static KeyMapping quickMenuKey;
    private static KeyMapping controlCenterKey;
    /**
     * Guards register so repeated calls do not add duplicate listeners.
     */
    private static boolean registered;
    /**
     * Limits the recovery screen to one showing per session, since shouldShowRecoveryScreen stays
     * true until the notice is cleared.
     */
    private static boolean recoveryScreenShown;
    private static int worldProfileTick;

    private OcdSuite() {
    }

    public static void register(IEventBus modBus) {
        if (registered) {
            return;
        }
        registered = true;

        modBus.addListener(OcdSuite::onClientSetup);
        modBus.addListener(OcdSuite::onRegisterKeys);
        MinecraftForge.EVENT_BUS.addListener(OcdSuite::onClientTick);
        MinecraftForge.EVENT_BUS.addListener(OcdSuite::onRenderGui);
    }

    public static void earlyInitialize() {
        OcdSettings.get();
        OcdRecoveryManager.applyStartupRecovery(Iris.getIrisConfig());
    }

    private static void onClientSetup(FMLClientSetupEvent event) {
        // enqueueWork defers the call to the main thread, where settings are loaded if
        // earlyInitialize has not done so already.
        event.enqueueWork(OcdSettings::get);
    }

    private static void onRegisterKeys(RegisterKeyMappingsEvent event) {
        // GLFW_KEY_UNKNOWN leaves the control center key unbound.
        quickMenuKey = new KeyMapping("ocdshaders.key.quick_menu", InputConstants.Type.KEYSYM,
                GLFW.GLFW_KEY_GRAVE_ACCENT, "iris.keybinds");
        controlCenterKey = new KeyMapping("ocdshaders.key.control_center", InputConstants.Type.KEYSYM,
                GLFW.GLFW_KEY_UNKNOWN, "iris.keybinds");
        event.register(quickMenuKey);
        event.register(controlCenterKey);
    }

    private static void onClientTick(TickEvent.ClientTickEvent event) {
        // ClientTickEvent fires in both phases, so this limits the work to once per tick.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        // Both mappings are null until key registration, so earlier ticks skip these checks; the
        // current screen f_91080_ is passed to each new screen.
        if (quickMenuKey != null && quickMenuKey.m_90859_()) {
            minecraft.m_91152_(new OcdQuickMenuScreen(minecraft.f_91080_));
        }
        if (controlCenterKey != null && controlCenterKey.m_90859_()) {
            minecraft.m_91152_(new OcdControlCenterScreen(minecraft.f_91080_));
        }

        // Requiring a TitleScreen delays the recovery screen until the title menu is current.
        if (!recoveryScreenShown && OcdRecoveryManager.shouldShowRecoveryScreen() && minecraft.f_91080_ instanceof TitleScreen) {
            recoveryScreenShown = true;
            minecraft.m_91152_(new OcdRecoveryScreen(minecraft.f_91080_));
        }

        worldProfileTick++;
        // At the standard 20 ticks per second, this is about every two seconds.
        if (worldProfileTick >= 40) {
            worldProfileTick = 0;
            OcdProfileManager.tickWorldProfile();
        }
    }

    private static void onRenderGui(RenderGuiEvent.Post event) {
        // Called once for each GUI render event in its Post phase.
        OcdPerformanceController.onFrameRendered();
    }

    public static void openControlCenter() {
        Minecraft minecraft = Minecraft.m_91087_();
        minecraft.m_91152_(new OcdControlCenterScreen(minecraft.f_91080_));
    }
}
