/*
 * Registers the mod's features on its mod event bus and its COMMON config spec when the loader
 * constructs this just_highways mod class.
 */
package caldaTra.just_highways;

import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import caldaTra.just_highways.init.ModFeatures;

@Mod("just_highways")
public class JustHighways {
    public JustHighways() {
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();
        ModFeatures.register(modEventBus);
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, Config.SPEC);
    }
}
