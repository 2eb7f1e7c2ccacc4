/*
 * Loads the mod into a fresh temporary game folder through Host.load, seeding the TOML file first
 * or not, and checks the file that loading writes, the feature it registers, the warnings it
 * prints and what Config reads back.
 */
package caldaTra.just_highways;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import caldaTra.just_highways.init.ModFeatures;
import caldaTra.just_highways.worldgen.HighwayFeature;

class ConfigLoadingTest {
    @Test
    void loadingWritesTheConfigFileAndRegistersTheFeature(@TempDir Path gameDir) throws Exception {
        String printed = Host.load(gameDir, null);

        // Written by the load although no file existed before, with every section table present.
        String file = Files.readString(gameDir.resolve("config/just_highways-common.toml"));
        for (String table : new String[] {"grid", "topology", "tunnels", "supports", "variants", "biomes", "structures"}) {
            assertTrue(file.contains("[" + table + "]"), file);
        }
        assertTrue(file.contains("gridSpacing = 512"));
        assertTrue(file.contains("#Blacklist of biomes the road network must avoid entirely (default: empty"));
        assertInstanceOf(HighwayFeature.class, ModFeatures.HIGHWAY.get());
        assertFalse(printed.contains("WARN"), printed);
    }

    @Test
    void onLoadWarnsAboutSettingsThatDoNotFitTogether(@TempDir Path gameDir) throws Exception {
        // 500 / 32 leaves a remainder and 40 exceeds 32, the default cell size; both warnings
        // appear from one load, so the checks don't stop at the first misfit.
        String printed = Host.load(gameDir, "[grid]\ngridSpacing = 500\nroadWidth = 40\n");

        assertTrue(printed.contains("gridSpacing (500) is not a multiple of cellSize (32)"), printed);
        assertTrue(printed.contains("roadWidth (40) is larger than cellSize (32)"), printed);
    }

    @Test
    void aValueOutsideItsRangeIsReadAsItsDefault(@TempDir Path gameDir) throws Exception {
        Host.load(gameDir, "[grid]\ngridSpacing = 10\n");

        // 10 lies outside the allowed range, so the value reads as the default 512 and the file is
        // rewritten with it.
        assertEquals(512, Config.GRID_SPACING.get());
        assertTrue(Files.readString(gameDir.resolve("config/just_highways-common.toml")).contains("gridSpacing = 512"));
    }
}
