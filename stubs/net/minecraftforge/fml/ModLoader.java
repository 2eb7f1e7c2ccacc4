// Stand-in for Forge 47: the host's loading of a mod, done as Forge does it but plainly, for one mod class
// and a game folder.
package net.minecraftforge.fml;

import java.io.IOException;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URISyntaxException;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.config.ModConfigEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegisterEvent;

public final class ModLoader {
    /** A mod is constructed once in a game's life; later loads only read its configs again. */
    private static final Map<Class<?>, IEventBus> MOD_BUSES = new HashMap<>();

    private ModLoader() {
    }

    /**
     * The first time: makes the mod bus, constructs the @Mod class, subscribes each @Mod.EventBusSubscriber
     * class of its package on the bus the annotation names, and posts the registry event for every registry.
     * Every time: loads each config the mod registered from gameDir/config/ and posts ModConfigEvent on the
     * mod bus (Loading the first time, Reloading after).
     */
    public static void load(Class<?> modClass, Path gameDir) throws ReflectiveOperationException, IOException, URISyntaxException {
        String modId = modClass.getAnnotation(Mod.class).value();
        IEventBus modBus = MOD_BUSES.get(modClass);
        boolean first = modBus == null;
        if (first) {
            // The game fills its own registries before any mod is loaded.
            MethodHandles.lookup().ensureInitialized(Blocks.class);
            modBus = IEventBus.create(true);
            MOD_BUSES.put(modClass, modBus);
            FMLJavaModLoadingContext.get().setModEventBus(modBus);
            ModLoadingContext.get().setActiveModId(modId);
            modClass.getDeclaredConstructor().newInstance();
            subscribe(modClass, modId, modBus);
            for (var registry : ForgeRegistries.all().entrySet()) {
                modBus.post(new RegisterEvent(registry.getKey(), registry.getValue()));
            }
        }
        for (ModConfig config : ModLoadingContext.get().configs()) {
            if (config.getModId().equals(modId)) {
                config.getSpec().load(gameDir.resolve("config").resolve(config.getFileName()));
                modBus.post(first ? new ModConfigEvent.Loading() : new ModConfigEvent.Reloading());
            }
        }
    }

    private static void subscribe(Class<?> modClass, String modId, IEventBus modBus)
            throws IOException, URISyntaxException, ClassNotFoundException {
        Path location = Path.of(modClass.getProtectionDomain().getCodeSource().getLocation().toURI());
        try (FileSystem jar = Files.isDirectory(location) ? null : FileSystems.newFileSystem(location)) {
            Path root = jar == null ? location : jar.getPath("/");
            List<String> classNames;
            try (Stream<Path> files = Files.walk(root.resolve(modClass.getPackageName().replace('.', '/')))) {
                classNames = files.map(file -> root.relativize(file).toString())
                        .filter(name -> name.endsWith(".class"))
                        .map(name -> name.substring(0, name.length() - 6).replace('/', '.'))
                        .toList();
            }
            for (String className : classNames) {
                Class<?> type = Class.forName(className, false, modClass.getClassLoader());
                Mod.EventBusSubscriber subscriber = type.getAnnotation(Mod.EventBusSubscriber.class);
                if (subscriber != null && subscriber.modid().equals(modId)) {
                    addListeners(type, subscriber.bus() == Mod.EventBusSubscriber.Bus.MOD ? modBus : MinecraftForge.EVENT_BUS);
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static void addListeners(Class<?> type, IEventBus bus) {
        for (Method method : type.getDeclaredMethods()) {
            if (method.isAnnotationPresent(SubscribeEvent.class) && Modifier.isStatic(method.getModifiers())) {
                method.setAccessible(true);
                bus.addListener((Class<Event>) method.getParameterTypes()[0], event -> {
                    try {
                        method.invoke(null, event);
                    } catch (IllegalAccessException | InvocationTargetException e) {
                        throw new IllegalStateException("Listener " + method + " failed", e);
                    }
                });
            }
        }
    }
}
