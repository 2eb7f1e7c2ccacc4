package caldaTra.just_highways;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.function.IntBinaryOperator;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.WorldOptions;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.level.storage.WorldData;
import net.minecraftforge.fml.ModLoader;

import caldaTra.just_highways.init.ModFeatures;

/** Loads the mod as the host does, captures what it prints, and builds and reads the worlds it generates in. */
public final class Host {
    public static final Holder<Biome> PLAINS = biome("plains");
    private Host() {
    }

    public interface Action {
        void run() throws Exception;
    }

    /** Writes the given TOML (when not null) as the config file, loads the mod and returns what was printed. */
    public static String load(Path gameDir, String toml) throws Exception {
        if (toml != null) {
            Files.createDirectories(gameDir.resolve("config"));
            Files.writeString(gameDir.resolve("config/just_highways-common.toml"), toml);
        }
        return capture(() -> ModLoader.load(JustHighways.class, gameDir));
    }

    public static String capture(Action action) throws Exception {
        PrintStream original = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try {
            action.run();
        } finally {
            System.setOut(original);
        }
        original.print(out);
        return out.toString();
    }

    public static Holder<Biome> biome(String id, String... tags) {
        Set<TagKey<Biome>> tagKeys = new java.util.HashSet<>();
        for (String tag : tags) {
            tagKeys.add(TagKey.m_203882_(Registries.f_256952_, new ResourceLocation("minecraft", tag)));
        }
        return new Holder<>(new Biome(), ResourceKey.create(Registries.f_256952_, new ResourceLocation("minecraft", id)), tagKeys);
    }

    public static ServerLevel world(long seed, IntBinaryOperator surface, int seaLevel, BiomeSource biomes,
                                    List<Holder<StructureSet>> structureSets, boolean generateStructures) {
        MinecraftServer server = new MinecraftServer(new WorldData(new WorldOptions(generateStructures)));
        return new ServerLevel(server, new ResourceLocation("minecraft", "overworld"), seed,
                new ChunkGenerator(biomes, surface, seaLevel, -64), structureSets);
    }

    public static ServerLevel world(long seed, IntBinaryOperator surface, int seaLevel) {
        return world(seed, surface, seaLevel, (x, y, z, sampler) -> PLAINS, List.of(), true);
    }

    /** Runs the registered feature on every chunk from the first to the last, both included, on both axes. */
    public static ServerLevel generate(ServerLevel level, int firstChunk, int lastChunk) {
        for (int x = firstChunk; x <= lastChunk; x++) {
            for (int z = firstChunk; z <= lastChunk; z++) {
                level.placeFeature(ModFeatures.HIGHWAY.get(), new ChunkPos(x, z));
            }
        }
        return level;
    }

    /** The piece of the 32-block cell at (x, z), read from the deck block at its centre: '#' surface, 'T' tunnel, '.' none. */
    public static char cell(ServerLevel level, int x, int z) {
        BlockState deck = level.m_8055_(new BlockPos(x + 16, 70, z + 16));
        return deck.m_60713_(Blocks.SMOOTH_STONE) ? '#' : deck.m_60713_(Blocks.STONE_BRICKS) ? 'T' : '.';
    }
}
