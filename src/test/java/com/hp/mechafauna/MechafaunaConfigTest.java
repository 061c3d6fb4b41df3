package com.hp.mechafauna;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.client.main.Main;

/** The SERVER config: defaults before loading, the file's values after, out-of-range values reset. */
class MechafaunaConfigTest {
    @TempDir
    Path runDir;

    @Test
    void readsDefaultsBeforeLoadingAndTheFileAfter() throws Exception {
        // The spec starts unloaded, so get must answer with the declared defaults (300 health,
        // barrage on) instead of failing.
        assertFalse(MechafaunaConfig.SPEC.isLoaded());
        assertEquals(300, MechafaunaConfig.get(MechafaunaConfig.FLYING_SAUCER_MAX_HEALTH));
        assertTrue(MechafaunaConfig.get(MechafaunaConfig.HEAVY_MECH_ORBITAL_BARRAGE));

        Path file = runDir.resolve("serverconfig/mechafauna-server.toml");
        Files.createDirectories(file.getParent());
        // Only three keys are written. The rest must come from defaults, and cooldownTicks is
        // deliberately below its allowed range.
        Files.writeString(file, """
                [flying_saucer_boss]
                maxHealth = 500
                [flying_saucer_boss.gravity_well]
                cooldownTicks = 5
                [heavy_mech.orbital_barrage]
                enabled = false
                """);
        // The file has to exist before booting, because booting is what reads serverconfig under
        // the run directory.
        Main.boot(runDir);

        assertTrue(MechafaunaConfig.SPEC.isLoaded());
        assertEquals(500, MechafaunaConfig.get(MechafaunaConfig.FLYING_SAUCER_MAX_HEALTH));
        assertFalse(MechafaunaConfig.get(MechafaunaConfig.HEAVY_MECH_ORBITAL_BARRAGE));
        // 5 is below the range 20..72000, so the default comes back, in memory and in the file.
        assertEquals(360, MechafaunaConfig.get(MechafaunaConfig.FLYING_SAUCER_GRAVITY_WELL_COOLDOWN));
        // The out-of-range value is corrected in the file on disk too, not only in memory.
        assertTrue(Files.readString(file).contains("cooldownTicks = 360"));
        // Keys the file lacks are written with their defaults.
        assertTrue(Files.readString(file).contains("skillIntervalTicks = 80"));
    }
}
