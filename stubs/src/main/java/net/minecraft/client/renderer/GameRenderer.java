// Stand-in for Minecraft 1.20.1's GameRenderer: renders the level into the main render target from the main camera.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.HitResult;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL13;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL30;

public class GameRenderer {
    private final Camera mainCamera = new Camera();

    public Camera m_109153_() {
        return mainCamera;
    }

    public void m_109089_(float partialTick, long finishNanos, PoseStack poseStack) {
        Minecraft minecraft = Minecraft.m_91087_();
        m_109087_(minecraft);
        mainCamera.setup(minecraft.f_91073_, minecraft.f_91074_, false, false, partialTick);
        RenderTarget target = minecraft.m_91385_();
        target.m_83947_(true);
        // Fixed sky colour; the game clears to the fog colour of the current biome and time.
        GL11.glClearColor(0.47F, 0.65F, 1.0F, 1.0F);
        GL11.glClear(GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT);
        GL11.glEnable(GL11.GL_DEPTH_TEST);
        GL11.glDepthFunc(GL11.GL_LEQUAL);
        System.out.println("[game] level render into " + target + " from " + mainCamera + " at partial tick " + partialTick);
        // Fixed 70-degree field of view and 256-block far plane; the game takes both from the
        // player's options.
        Matrix4f projection = new Matrix4f().perspective((float) Math.toRadians(70.0), (float) target.f_83915_ / target.f_83916_, 0.05F, 256.0F);
        poseStack.m_85850_().m_252922_().rotationX((float) Math.toRadians(mainCamera.m_90589_()))
                .rotateY((float) Math.toRadians(mainCamera.m_90590_() + 180.0F));
        minecraft.f_91060_.m_109599_(poseStack, partialTick, finishNanos, true, mainCamera, this, projection);
        System.out.println("[game] frame done; " + glState());
    }

    /** A handful of GL state: program, framebuffers, blend, depth test, texture unit 0. */
    public static String glState() {
        int active = GL11.glGetInteger(GL13.GL_ACTIVE_TEXTURE);
        GL13.glActiveTexture(GL13.GL_TEXTURE0);
        int texture = GL11.glGetInteger(GL11.GL_TEXTURE_BINDING_2D);
        GL13.glActiveTexture(active);
        return "GL state: program " + GL11.glGetInteger(GL20.GL_CURRENT_PROGRAM) + ", read framebuffer " + GL11.glGetInteger(GL30.GL_READ_FRAMEBUFFER_BINDING)
                + ", draw framebuffer " + GL11.glGetInteger(GL30.GL_DRAW_FRAMEBUFFER_BINDING) + ", blend " + GL11.glIsEnabled(GL11.GL_BLEND)
                + ", depth test " + GL11.glIsEnabled(GL11.GL_DEPTH_TEST) + ", active texture unit " + (active - GL13.GL_TEXTURE0)
                + ", unit 0 texture " + texture;
    }

    /** Picks what the crosshair points at: a spot four blocks ahead, and the nearest other entity within four blocks of it. */
    public void m_109087_(Minecraft minecraft) {
        Entity viewer = minecraft.f_91074_;
        double yaw = Math.toRadians(viewer.yRot);
        Vector3f eye = new Vector3f(viewer.position).add(0.0F, viewer.m_20192_(), 0.0F);
        // Ignores pitch, blocks and reach; the game casts a ray along the full look vector.
        Vector3f target = new Vector3f(eye).add((float) -Math.sin(yaw) * 4.0F, 0.0F, (float) Math.cos(yaw) * 4.0F);
        minecraft.f_91077_ = new HitResult(target);
        minecraft.f_91076_ = minecraft.f_91073_.entities().stream().filter(entity -> entity != viewer)
                .filter(entity -> entity.position.distance(target) < 4.0F).findFirst().orElse(null);
    }
}
