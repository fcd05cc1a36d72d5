// Stand-in for More MekaSuit Modules' ore vision renderer: outlines scanned clusters and draws the expanding scanner
// and mining-wave rings from the scene depth, which its pre-pass takes by attaching a depth texture of its own to the
// main framebuffer.
package moremekasuitmodules.client;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.shader.Framebuffer;
import net.minecraft.util.math.Vec3d;
import net.minecraftforge.client.event.RenderWorldLastEvent;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL13;
import org.lwjgl.opengl.GL14;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL30;

public class OreVisualEnhancementRenderer {
    private static final String VERTEX = "#version 120\nvarying vec2 uv;\nvoid main() { uv = gl_MultiTexCoord0.xy; gl_Position = ftransform(); }\n";
    private static final String FRAGMENT = """
            #version 120
            varying vec2 uv;
            uniform sampler2D depthTex;
            uniform vec3 camPos;
            uniform float zNear;
            uniform float zFar;
            uniform float aspect;
            uniform vec3 center;
            uniform float radius;
            uniform vec4 color;
            void main() {
                float depth = texture2D(depthTex, uv).r;
                if (depth >= 1.0) discard;
                float distance = 2.0 * zNear * zFar / (zFar + zNear - (depth * 2.0 - 1.0) * (zFar - zNear));
                if (distance + length(camPos - center) > radius * max(aspect, 1.0)) discard;
                gl_FragColor = color;
            }
            """;

    private final Minecraft minecraft;
    private int shaderProgram;
    private int camPosUniform, zNearUniform, zFarUniform, aspectUniform, depthTexUniform, centerUniform, radiusUniform, colorUniform;
    private int framebufferObject, framebufferDepthTexture;
    private long currentScanStart = -1L, currentMiningWaveStart = -1L, miningWaveDurationMs = 3000L;
    private Vec3d scannerCenter, miningWaveCenter;
    private int scannerColor = 0x8033CCFF, miningWaveColor = 0x80FF8800;

    public OreVisualEnhancementRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
        createProgram();
        attachOwnDepth();
    }

    /** Whether ore vision has anything to show, so the mod renders it this frame. */
    public boolean visionActive() {
        return currentScanStart >= 0L || currentMiningWaveStart >= 0L;
    }

    public void startScan(Vec3d center) {
        currentScanStart = System.currentTimeMillis();
        scannerCenter = center;
        OreVisualScanClientCache.getClusters().add(center);
    }

    public void startMiningWave(Vec3d center) {
        currentMiningWaveStart = System.currentTimeMillis();
        miningWaveCenter = center;
    }

    public String state() {
        return "scan " + (currentScanStart >= 0L ? "active" : "none") + ", mining wave " + (currentMiningWaveStart >= 0L ? "active" : "none")
                + ", own depth texture " + framebufferDepthTexture;
    }

    /** Expires finished scans and takes the scene depth: its own depth texture replaces the main framebuffer's depth. */
    private void preRenderScannerEffect() {
        long now = System.currentTimeMillis();
        if (currentScanStart >= 0L && now - currentScanStart > 2000L) currentScanStart = -1L;
        if (currentMiningWaveStart >= 0L && now - currentMiningWaveStart > miningWaveDurationMs) currentMiningWaveStart = -1L;
        attachOwnDepth();
    }

    private void attachOwnDepth() {
        Framebuffer main = minecraft.func_147110_a();
        if (framebufferDepthTexture == 0) {
            framebufferDepthTexture = GL11.glGenTextures();
            GL11.glBindTexture(GL11.GL_TEXTURE_2D, framebufferDepthTexture);
            GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL14.GL_DEPTH_COMPONENT24, main.field_147621_c, main.field_147618_d, 0,
                    GL11.GL_DEPTH_COMPONENT, GL11.GL_FLOAT, (java.nio.ByteBuffer) null);
            GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_NEAREST);
            GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_NEAREST);
            GL11.glBindTexture(GL11.GL_TEXTURE_2D, 0);
            framebufferObject = main.field_147616_f;
            int previous = GL11.glGetInteger(GL30.GL_FRAMEBUFFER_BINDING);
            GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, framebufferObject);
            GL30.glFramebufferTexture2D(GL30.GL_FRAMEBUFFER, GL30.GL_DEPTH_ATTACHMENT, GL11.GL_TEXTURE_2D, framebufferDepthTexture, 0);
            GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, previous);
        }
    }

    public void renderWorldLast(RenderWorldLastEvent event) {
        preRenderScannerEffect();
        List<Vec3d> clusters = OreVisualScanClientCache.getClusters();
        System.out.println("[ore scanner] outlined " + clusters.size() + " ore clusters");
        renderScannerEffects(event.getPartialTicks());
    }

    private void renderScannerEffects(float partialTicks) {
        if (currentScanStart < 0L && currentMiningWaveStart < 0L) return;
        GL13.glActiveTexture(GL13.GL_TEXTURE0);
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, framebufferDepthTexture);
        GL20.glUseProgram(shaderProgram);
        GL20.glUniform1i(depthTexUniform, 0);
        setupCorners();
        setUniform(camPosUniform, minecraft.func_175606_aa().func_174824_e(partialTicks));
        setUniform(zNearUniform, 0.05F);
        setUniform(zFarUniform, minecraft.field_71474_y.field_151451_c * 16.0F);
        setupOverlayMatrices(minecraft.func_147110_a().field_147621_c, minecraft.func_147110_a().field_147618_d);
        if (currentScanStart >= 0L) renderScannerPass(minecraft.func_147110_a(), scannerCenter, computeScannerRadius(), scannerColor);
        if (currentMiningWaveStart >= 0L) renderScannerPass(minecraft.func_147110_a(), miningWaveCenter, computeMiningWaveRadius(), miningWaveColor);
        restoreOverlayMatrices();
        GL20.glUseProgram(0);
    }

    private void createProgram() {
        shaderProgram = GL20.glCreateProgram();
        for (int type : new int[] {GL20.GL_VERTEX_SHADER, GL20.GL_FRAGMENT_SHADER}) {
            int shader = GL20.glCreateShader(type);
            GL20.glShaderSource(shader, type == GL20.GL_VERTEX_SHADER ? VERTEX : FRAGMENT);
            GL20.glCompileShader(shader);
            GL20.glAttachShader(shaderProgram, shader);
            GL20.glDeleteShader(shader);
        }
        GL20.glLinkProgram(shaderProgram);
        camPosUniform = GL20.glGetUniformLocation(shaderProgram, "camPos");
        zNearUniform = GL20.glGetUniformLocation(shaderProgram, "zNear");
        zFarUniform = GL20.glGetUniformLocation(shaderProgram, "zFar");
        aspectUniform = GL20.glGetUniformLocation(shaderProgram, "aspect");
        depthTexUniform = GL20.glGetUniformLocation(shaderProgram, "depthTex");
        centerUniform = GL20.glGetUniformLocation(shaderProgram, "center");
        radiusUniform = GL20.glGetUniformLocation(shaderProgram, "radius");
        colorUniform = GL20.glGetUniformLocation(shaderProgram, "color");
    }

    /** The view corners are those of the whole screen here: the ring is drawn over the full target. */
    private void setupCorners() {
        setUniform(aspectUniform, (float) minecraft.func_147110_a().field_147621_c / minecraft.func_147110_a().field_147618_d);
    }

    private void setupOverlayMatrices(int width, int height) {
        GL11.glMatrixMode(GL11.GL_PROJECTION);
        GL11.glPushMatrix();
        GL11.glLoadIdentity();
        GL11.glMatrixMode(GL11.GL_MODELVIEW);
        GL11.glPushMatrix();
        GL11.glLoadIdentity();
    }

    private void restoreOverlayMatrices() {
        GL11.glMatrixMode(GL11.GL_PROJECTION);
        GL11.glPopMatrix();
        GL11.glMatrixMode(GL11.GL_MODELVIEW);
        GL11.glPopMatrix();
    }

    private void setUniform(int location, float value) {
        GL20.glUniform1f(location, value);
    }

    private void setUniform(int location, Vec3d value) {
        GL20.glUniform3f(location, (float) value.field_72450_a, (float) value.field_72448_b, (float) value.field_72449_c);
    }

    private float computeScannerRadius() {
        return (System.currentTimeMillis() - currentScanStart) / 2000.0F * 64.0F;
    }

    private float computeMiningWaveRadius() {
        return (System.currentTimeMillis() - currentMiningWaveStart) / (float) miningWaveDurationMs * 32.0F;
    }

    /** One ring over the whole target: where the scene lies inside the radius, the colour is added. */
    private void renderScannerPass(Framebuffer target, Vec3d center, float radius, int color) {
        setUniform(centerUniform, center);
        setUniform(radiusUniform, radius);
        GL20.glUniform4f(colorUniform, (color >> 16 & 0xFF) / 255.0F, (color >> 8 & 0xFF) / 255.0F, (color & 0xFF) / 255.0F, (color >>> 24) / 255.0F);
        GL11.glBegin(GL11.GL_QUADS);
        GL11.glTexCoord2f(0, 0);
        GL11.glVertex2f(-1, -1);
        GL11.glTexCoord2f(1, 0);
        GL11.glVertex2f(1, -1);
        GL11.glTexCoord2f(1, 1);
        GL11.glVertex2f(1, 1);
        GL11.glTexCoord2f(0, 1);
        GL11.glVertex2f(-1, 1);
        GL11.glEnd();
        System.out.println("[ore scanner] scanner pass into framebuffer " + GL11.glGetInteger(GL30.GL_DRAW_FRAMEBUFFER_BINDING)
                + " with depth texture " + GL11.glGetInteger(GL11.GL_TEXTURE_BINDING_2D) + ", radius " + Math.round(radius));
    }
}
