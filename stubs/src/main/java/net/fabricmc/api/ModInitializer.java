// Stand-in for Fabric Loader's ModInitializer: the entry point a mod's "main" entrypoint implements.
package net.fabricmc.api;

public interface ModInitializer {
    void onInitialize();
}
