package net.irisshaders.iris.gui.screen;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** The shader pack browser. */
public class ShaderPackScreen extends Screen {
	private final Screen parent;

	public ShaderPackScreen(Screen parent) {
		super(Component.m_237113_("Shader Packs"));
		this.parent = parent;
	}

	@Override
	protected void m_7856_() {
		this.m_169413_();
		this.m_142416_(Button.m_253074_(Component.m_237113_("Done"), button -> this.m_7379_())
			.m_252987_(this.f_96543_ / 2 - 75, this.f_96544_ - 28, 150, 20).m_253136_());
	}

	@Override
	public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
		graphics.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, 8, 0xFFFFFF);
		super.m_88315_(graphics, mouseX, mouseY, partialTick);
	}

	@Override
	public void m_7379_() {
		this.f_96541_.m_91152_(this.parent);
	}
}
