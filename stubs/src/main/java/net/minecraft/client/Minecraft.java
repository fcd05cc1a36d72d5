// Stand-in for Minecraft 1.20.1's client: screens, options, the joined world or server, ticks and GUI frames.
package net.minecraft.client;

import java.nio.file.Path;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.Util;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.settings.GameSettings;
import net.minecraft.client.shader.Framebuffer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.HitResult;
import org.lwjgl.glfw.GLFW;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.server.IntegratedServer;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

public class Minecraft {
    public static final int GUI_WIDTH = 427;
    public static final int GUI_HEIGHT = 240;
    private static Minecraft instance;

    public final Options f_91066_;
    public final KeyboardHandler f_91068_ = new KeyboardHandler();
    public final Font f_91062_ = new Font();
    public final LevelRenderer f_91060_ = new LevelRenderer();
    public final GameRenderer f_91063_ = new GameRenderer();
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final RenderTarget mainRenderTarget;
    private final Framebuffer framebuffer;
    private final Thread gameThread = Thread.currentThread();
    public final GameSettings field_71474_y = new GameSettings();
    public ClientLevel field_71441_e;
    public HitResult f_91077_;
    public Entity f_91076_;
    public Screen f_91080_;
    public LocalPlayer f_91074_;
    public ClientLevel f_91073_;
    private final TextureManager textureManager = new TextureManager();
    private ServerData currentServer;
    private IntegratedServer singleplayerServer;

    public Minecraft(Path gameDirectory) {
        instance = this;
        this.f_91066_ = new Options(gameDirectory);
        // Without a current GL context, the framebuffer and the main render target stay null; the
        // game always creates them.
        this.framebuffer = GLFW.glfwGetCurrentContext() == 0 ? null : new Framebuffer(GUI_WIDTH * 2, GUI_HEIGHT * 2, true);
        this.mainRenderTarget = framebuffer == null ? null
                : new RenderTarget(framebuffer.field_147621_c, framebuffer.field_147618_d, framebuffer.field_147616_f, framebuffer.field_147617_g);
    }

    public static Minecraft func_71410_x() {
        return instance;
    }

    public Framebuffer func_147110_a() {
        return framebuffer;
    }

    public boolean func_152345_ab() {
        return Thread.currentThread() == gameThread;
    }

    /** The view entity, as 1.12 code sees it: the player's eyes. */
    public net.minecraft.entity.Entity func_175606_aa() {
        // Builds a new entity at eye height on each call; the game returns the actual view entity,
        // positioned at its feet.
        return f_91074_ == null ? null
                : new net.minecraft.entity.Entity(f_91074_.position.x, f_91074_.position.y + f_91074_.m_20192_(), f_91074_.position.z);
    }

    public RenderTarget m_91385_() {
        return mainRenderTarget;
    }

    public RenderBuffers m_91269_() {
        return renderBuffers;
    }

    /** One world frame: the level rendered from the main camera into the main render target. */
    public void renderLevel() {
        f_91063_.m_109089_(1.0F, Util.m_137569_(), new PoseStack());
    }

    public static Minecraft m_91087_() {
        return instance;
    }

    /**
     * Initialises with a fixed 427x240 GUI size, never calls removed() on the old screen and has
     * no death-screen case; the game does all of these.
     */
    public void m_91152_(Screen screen) {
        if (screen == null && f_91073_ == null) {
            screen = new TitleScreen();
        }
        f_91080_ = screen;
        if (screen != null) {
            screen.m_6575_(this, GUI_WIDTH, GUI_HEIGHT);
        }
    }

    public ServerData m_91089_() {
        return currentServer;
    }

    public IntegratedServer m_91092_() {
        return singleplayerServer;
    }

    public TextureManager m_91097_() {
        return textureManager;
    }

    /** One client tick: the tick event's start, the screen's tick, the tick event's end. */
    public void tick() {
        // Only the screen's tick runs between start and end; the game also ticks the level,
        // player, GUI and input there.
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        if (f_91080_ != null) {
            f_91080_.m_86600_();
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }

    /** One frame's GUI: the in-game overlay (only in a world, as the game does), then the open screen. */
    public GuiGraphics renderGui() {
        GuiGraphics graphics = new GuiGraphics();
        if (f_91073_ != null) {
            MinecraftForge.EVENT_BUS.post(new RenderGuiEvent.Post());
        }
        if (f_91080_ != null) {
            f_91080_.m_88315_(graphics, 0, 0, 0.0F);
        }
        return graphics;
    }

    public void joinWorld(String worldName, String dimension) {
        singleplayerServer = new IntegratedServer(worldName);
        currentServer = null;
        enter(dimension);
    }

    public void joinServer(String address, String dimension) {
        singleplayerServer = null;
        currentServer = new ServerData("Minecraft Server", address, false);
        enter(dimension);
    }

    private void enter(String dimension) {
        f_91073_ = new ClientLevel(dimension);
        field_71441_e = f_91073_;
        if (f_91074_ == null) {
            f_91074_ = new LocalPlayer();
        }
        f_91073_.entities().add(f_91074_);
        f_91073_.entities().add(new Entity("pig", 0.0F, 64.0F, 3.0F));
        m_91152_(null);
    }

    public void leave() {
        f_91073_ = null;
        field_71441_e = null;
        f_91074_ = null;
        currentServer = null;
        singleplayerServer = null;
        m_91152_(null);
    }
}
