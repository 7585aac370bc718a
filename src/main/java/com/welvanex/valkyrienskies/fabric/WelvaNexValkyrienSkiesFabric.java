/*
 * Fabric entry point that passes the loader's config directory to the shared initializer when the
 * mod loads.
 */
package com.welvanex.valkyrienskies.fabric;

import com.welvanex.valkyrienskies.WelvaNexValkyrienSkies;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.FabricLoader;

public final class WelvaNexValkyrienSkiesFabric implements ModInitializer {
    /**
     * The config path comes from FabricLoader so the common code needs no Fabric-specific lookup
     * of its own.
     */
    @Override
    public void onInitialize() {
        // Run our common setup.
        WelvaNexValkyrienSkies.init(FabricLoader.getInstance().getConfigDir());
    }
}
