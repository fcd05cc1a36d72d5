/*
 * Forge entry point: its constructor loads the shader config, runs the suite's early setup, and
 * registers the suite and a client setup listener on the mod event bus.
 */
package net.irisshaders.iris;

import net.irisshaders.iris.ocd.OcdSuite;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

/** Forge entry point. */
@Mod(Iris.MODID)
public class OcdShadersMod {
	public OcdShadersMod() {
		Iris.loadConfig();
		OcdSuite.earlyInitialize();
		IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
		OcdSuite.register(modBus);
		modBus.addListener(OcdShadersMod::onClientSetup);
	}

	private static void onClientSetup(FMLClientSetupEvent event) {
		// enqueueWork runs the first pack load on the main thread instead of the parallel setup
		// thread.
		event.enqueueWork(Iris::loadInitialPack);
	}
}
