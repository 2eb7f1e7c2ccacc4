package caldaTra.just_highways;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraftforge.fml.ModLoader;

/** Loads the mod as the host does and captures what it prints, warnings included. */
public final class Host {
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
}
