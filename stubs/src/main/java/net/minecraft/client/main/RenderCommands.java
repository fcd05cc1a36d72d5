// Stand-in client's render-side commands: each makes a host draw what the game or a mod would draw, so the mod's
// hooks run, and prints what was drawn.
package net.minecraft.client.main;

import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;

import com.seibel.distanthorizons.api.methods.events.sharedParameterObjects.DhApiRenderParam;
import com.seibel.distanthorizons.api.objects.math.DhApiMat4f;
import com.seibel.distanthorizons.common.render.openGl.GlDhRenderApiDefinition;
import com.seibel.distanthorizons.common.render.openGl.terrain.GlDhTerrainShaderProgram;
import com.seibel.distanthorizons.core.api.internal.ClientApi;
import com.seibel.distanthorizons.core.dependencyInjection.ModAccessorInjector;
import com.seibel.distanthorizons.core.wrapperInterfaces.modAccessor.IIrisAccessor;
import com.seibel.distanthorizons.forge112.ForgeMain;
import com.seibel.distanthorizons.lwjgl.lwjgl3.LWJGL3Service;
import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL15;
import java.util.Arrays;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexFormat;
import dev.engine_room.flywheel.api.visualization.VisualizationManager;
import dev.engine_room.flywheel.backend.Backends;
import dev.engine_room.flywheel.backend.Samplers;
import dev.engine_room.flywheel.impl.event.RenderContextImpl;
import com.mojang.blaze3d.pipeline.RenderTarget;
import net.irisshaders.iris.Iris;
import net.irisshaders.iris.gl.shader.ShaderExemptions;
import net.irisshaders.iris.pipeline.IrisRenderingPipeline;
import net.irisshaders.iris.uniforms.CapturedRenderingState;
import net.mehvahdjukaar.ml_classes.RenderTargetDynamicTexture;
import net.mehvahdjukaar.vista.client.renderer.VistaLevelRenderer;
import moremekasuitmodules.client.OreVisualEnhancementRenderer;
import net.minecraft.client.Camera;
import net.minecraftforge.client.event.RenderWorldLastEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.ModList;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL30;
import net.irisshaders.iris.vertices.IrisVertexFormats;
import net.minecraft.client.Minecraft;

final class RenderCommands {
    private RenderCommands() {
    }

    static void register(Minecraft minecraft) {
        Main.command("render", words -> {
            int frames = words.length > 1 ? Integer.parseInt(words[1]) : 1;
            PrintStream out = System.out;
            if (words.length > 2 && words[2].equals("quiet")) {
                // only the log still prints
                System.setOut(new PrintStream(OutputStream.nullOutputStream()));
            }
            try {
                for (int i = 0; i < frames; i++) {
                    minecraft.renderLevel();
                    Main.endFrame();
                }
            } finally {
                System.setOut(out);
            }
            System.out.println("[game] rendered " + frames + " world frames into " + minecraft.m_91385_());
        });
        Main.command("flw", words -> {
            VisualizationManager manager = VisualizationManager.get(minecraft.f_91073_);
            switch (words[1]) {
                case "draw" -> manager.renderDispatcher().afterEntities(RenderContextImpl.create(minecraft.f_91060_, minecraft.f_91073_,
                        minecraft.m_91269_(), new PoseStack(), new org.joml.Matrix4f(), minecraft.f_91063_.m_109153_(), 1.0F));
                case "crumbling" -> manager.drawManager().renderCrumbling();
                case "backend" -> System.out.println("[flywheel] backend: " + Backends.choose().name());
                case "delete" -> manager.deletePipeline();
                case "units" -> System.out.println("[flywheel] texture units: instance buffer " + Samplers.INSTANCE_BUFFER.number
                        + ", light LUT " + Samplers.LIGHT_LUT.number + ", light sections " + Samplers.LIGHT_SECTIONS.number);
                default -> throw new IllegalArgumentException("flw draw|crumbling|backend|delete|units");
            }
        });
        Main.command("entity", words -> entityQuad(words));
        OreVisualEnhancementRenderer ores = ModList.get().isLoaded("moremekasuitmodules") ? new OreVisualEnhancementRenderer(minecraft) : null;
        if (ores != null) {
            MinecraftForge.EVENT_BUS.addListener((RenderWorldLastEvent event) -> {
                if (ores.visionActive()) {
                    ores.renderWorldLast(event);
                }
            });
        }
        Main.command("ore", words -> {
            net.minecraft.entity.Entity viewer = minecraft.func_175606_aa();
            switch (words[1]) {
                case "scan" -> ores.startScan(viewer.func_174824_e(1.0F));
                case "wave" -> ores.startMiningWave(viewer.func_174824_e(1.0F));
                default -> System.out.println("[ore scanner] " + ores.state() + "; main depth " + minecraft.func_147110_a().depthAttachment());
            }
        });
        Main.command("pixel", words -> System.out.println("[pixel] main framebuffer centre " + minecraft.m_91385_().readPixel(427, 240)));
        ForgeMain distantHorizons = new ForgeMain();
        Main.command("dh", words -> {
            switch (words[1]) {
                case "init" -> distantHorizons.initializeModCompat();
                case "depth" -> System.out.println("[distanthorizons] depth direction " + new GlDhRenderApiDefinition().getDepthDirection());
                case "accessor" -> {
                    IIrisAccessor accessor = (IIrisAccessor) ModAccessorInjector.INSTANCE.get(IIrisAccessor.class);
                    System.out.println("[distanthorizons] " + (accessor == null ? "no shader accessor" : accessor.getModName() + ": pack in use "
                            + accessor.isShaderPackInUse() + ", shadow pass " + accessor.isRenderingShadowPass() + ", depth texture "
                            + accessor.getFramebufferDepthTextureId(minecraft.func_147110_a())));
                }
                case "frame" -> lodFrame(words.length > 2 ? Integer.parseInt(words[2]) : 4);
                default -> throw new IllegalArgumentException("dh init|depth|accessor|frame [quads]");
            }
        });
        Main.command("tp", words -> {
            Entity player = minecraft.f_91074_;
            player.position.set(Float.parseFloat(words[1]), Float.parseFloat(words[2]), Float.parseFloat(words[3]));
            if (words.length > 5) {
                player.yRot = Float.parseFloat(words[4]);
                player.xRot = Float.parseFloat(words[5]);
            }
        });
        Main.command("vista", words -> {
            if (words[1].equals("render")) {
                RenderTarget portal = new RenderTarget(64, 64, true);
                Camera portalCamera = new Camera();
                portalCamera.setup(minecraft.f_91073_, new Entity("portal", 10.0F, 70.0F, 10.0F), false, false, 1.0F);
                System.out.println("[vista] main target before: " + minecraft.m_91385_() + ", hit " + minecraft.f_91077_ + ", picked " + minecraft.f_91076_);
                VistaLevelRenderer.render(portal, portalCamera, words.length > 2 ? Float.parseFloat(words[2]) : 1.0F);
                System.out.println("[vista] main target after: " + minecraft.m_91385_() + ", hit " + minecraft.f_91077_ + ", picked " + minecraft.f_91076_);
                System.out.println("[vista] portal " + portal + " pixel " + portal.readPixel(32, 32));
            } else {
                RenderTargetDynamicTexture texture = new RenderTargetDynamicTexture(16, 16);
                RenderTarget write = texture.writeTarget();
                write.m_83947_(true);
                GL11.glClearColor(1.0F, 0.0F, 0.0F, 1.0F);
                GL11.glClear(GL11.GL_COLOR_BUFFER_BIT);
                minecraft.m_91385_().m_83947_(true);
                System.out.println("[vista] bound before: " + bindings());
                texture.swapBackToFront();
                System.out.println("[vista] bound after: " + bindings() + "; read target " + (texture.readTarget() == write ? "is the old write target" : "kept")
                        + ", pixel " + texture.readTarget().readPixel(8, 8));
            }
        });
        Main.command("shader", words -> {
            ResourceLocation name = new ResourceLocation(words[1]);
            if (Iris.getPipelineManager().getPipelineNullable() instanceof IrisRenderingPipeline pipeline) {
                ShaderInstance override = pipeline.getShaderOverride(name);
                System.out.println("[shader] " + name + ": " + (override == null ? "vanilla kept" : "replaced by pack program " + override.m_173365_()));
            } else {
                System.out.println("[shader] " + name + ": vanilla (no pack pipeline)");
            }
        });
        // another mod exempting its namespace from shader replacement
        Main.command("exempt", words -> ShaderExemptions.exempt(words[1]));
    }

    /** A Distant Horizons frame over the given number of LOD quads: uniforms, vertex buffer, indexed draw, both fade passes. */
    private static void lodFrame(int quads) {
        ByteBuffer vertices = BufferUtils.createByteBuffer(quads * 4 * 16);
        IntBuffer indices = BufferUtils.createIntBuffer(quads * 6);
        for (int quad = 0; quad < quads; quad++) {
            int[][] corners = {{0, 0}, {16, 0}, {16, 16}, {0, 16}};
            for (int[] corner : corners) {
                vertices.putShort((short) (quad * 16 + corner[0])).putShort((short) (64 + quad)).putShort((short) corner[1]).putShort((short) 0)
                        .put((byte) 60).put((byte) (quad % 2 == 0 ? 180 : 60)).put((byte) 60).put((byte) 255).putInt(0);
            }
            int first = quad * 4;
            indices.put(first).put(first + 1).put(first + 2).put(first).put(first + 2).put(first + 3);
        }
        vertices.flip();
        indices.flip();
        int vbo = GL15.glGenBuffers();
        int ibo = GL15.glGenBuffers();
        float[] projection = new org.joml.Matrix4f().perspective(1.2F, 16F / 9F, 0.05F, 512F).get(new float[16]);
        float[] identity = new org.joml.Matrix4f().get(new float[16]);
        DhApiRenderParam params = new DhApiRenderParam("opaque", new DhApiMat4f(projection), new DhApiMat4f(identity),
                new DhApiMat4f(projection), new DhApiMat4f(identity), 0.05F, 512F, 0);
        GlDhTerrainShaderProgram program = new GlDhTerrainShaderProgram();
        program.bind();
        GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, vbo);
        GL15.glBufferData(GL15.GL_ARRAY_BUFFER, vertices, GL15.GL_STATIC_DRAW);
        program.fillUniformData(params);
        program.bindVertexBuffer(vbo);
        GL15.glBindBuffer(GL15.GL_ELEMENT_ARRAY_BUFFER, ibo);
        GL15.glBufferData(GL15.GL_ELEMENT_ARRAY_BUFFER, indices, GL15.GL_STATIC_DRAW);
        new LWJGL3Service().glDrawElements(GL11.GL_TRIANGLES, quads * 6, GL11.GL_UNSIGNED_INT, 0);
        program.unbind();
        System.out.println("[distanthorizons] drew " + quads + " LOD quads (GL error " + GL11.glGetError() + ")");
        net.minecraft.client.renderer.GlStateManager.func_179141_d();
        ClientApi client = new ClientApi();
        client.renderFadeOpaque();
        client.renderFadeTransparent();
        System.out.println("[distanthorizons] alpha test after the fades " + (GL11.glIsEnabled(GL11.GL_ALPHA_TEST) ? "on" : "off"));
        GL15.glDeleteBuffers(vbo);
        GL15.glDeleteBuffers(ibo);
    }

    private static String bindings() {
        return "read " + GL11.glGetInteger(GL30.GL_READ_FRAMEBUFFER_BINDING) + ", draw " + GL11.glGetInteger(GL30.GL_DRAW_FRAMEBUFFER_BINDING);
    }

    /** entity [entityId blockEntityId itemId] [capacity] [default-colour]: one entity quad through the buffer builder. */
    private static void entityQuad(String[] words) {
        CapturedRenderingState state = CapturedRenderingState.INSTANCE;
        if (words.length > 3) {
            state.setCurrentEntity(Integer.parseInt(words[1]));
            state.setCurrentBlockEntity(Integer.parseInt(words[2]));
            state.setCurrentRenderedItem(Integer.parseInt(words[3]));
        }
        int capacity = words.length > 4 ? Integer.parseInt(words[4]) : 256;
        BufferBuilder builder = new BufferBuilder(capacity);
        builder.m_166779_(VertexFormat.Mode.QUADS, IrisVertexFormats.ENTITY);
        if (Arrays.asList(words).contains("default-colour")) {
            builder.m_7404_(255, 128, 0, 255);
        }
        float[][] corners = {{0, 0, 0, 0, 0}, {1, 0, 0, 0.5F, 0}, {1, 1, 0, 0.5F, 0.25F}, {0, 1, 0, 0, 0.25F}};
        for (float[] corner : corners) {
            builder.vertex(corner[0], corner[1], corner[2], 1.0F, 0.5F, 0.25F, 1.0F, corner[3], corner[4], 10 | 3 << 16, 240 | 96 << 16, -3.0F, 0.0F, 2.0F);
        }
        ByteBuffer bytes = builder.contents();
        int stride = IrisVertexFormats.ENTITY.m_86020_();
        System.out.println("[buffer] " + builder.vertexCount() + " vertices, " + bytes.remaining() + " bytes, "
                + builder.elementSteps() + " element steps");
        for (int v = 0; v * stride < bytes.remaining(); v++) {
            int at = v * stride;
            System.out.printf("[vertex %d] pos %.2f %.2f %.2f colour %d %d %d %d uv %.3f %.3f overlay %d %d light %d %d normal %d %d %d"
                            + " ids %d %d %d midtex %.3f %.3f tangent %d %d %d %d%n", v,
                    bytes.getFloat(at), bytes.getFloat(at + 4), bytes.getFloat(at + 8),
                    bytes.get(at + 12) & 0xFF, bytes.get(at + 13) & 0xFF, bytes.get(at + 14) & 0xFF, bytes.get(at + 15) & 0xFF,
                    bytes.getFloat(at + 16), bytes.getFloat(at + 20), bytes.getShort(at + 24), bytes.getShort(at + 26),
                    bytes.getShort(at + 28), bytes.getShort(at + 30), bytes.get(at + 32), bytes.get(at + 33), bytes.get(at + 34),
                    bytes.getShort(at + 36), bytes.getShort(at + 38), bytes.getShort(at + 40), bytes.getFloat(at + 42), bytes.getFloat(at + 46),
                    bytes.get(at + 50), bytes.get(at + 51), bytes.get(at + 52), bytes.get(at + 53));
        }
    }
}
