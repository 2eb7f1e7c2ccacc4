/*
 * Queues one highway world-generation feature, taking no configuration, in a deferred feature
 * register under the "just_highways" namespace; the register joins the game registry only after
 * register hands it the mod event bus.
 */
package caldaTra.just_highways.init;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

import caldaTra.just_highways.worldgen.HighwayFeature;

public class ModFeatures {
    public static final DeferredRegister<Feature<?>> FEATURES =
            DeferredRegister.create(Registries.f_256833_, "just_highways");

    /**
     * The supplier runs only when registration fires, so HIGHWAY holds no feature instance before
     * then.
     */
    public static final RegistryObject<Feature<NoneFeatureConfiguration>> HIGHWAY =
            FEATURES.register("highway", () -> new HighwayFeature(NoneFeatureConfiguration.f_67815_));

    public static void register(IEventBus eventBus) {
        FEATURES.register(eventBus);
    }
}
