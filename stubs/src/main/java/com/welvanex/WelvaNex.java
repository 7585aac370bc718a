// Stand-in for the WelvaNex base mod's main class: keeps the config reload listeners that add-ons
// register and runs them when the base mod reloads its config.
package com.welvanex;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class WelvaNex {
    private static final List<Runnable> CONFIG_RELOAD_LISTENERS = new CopyOnWriteArrayList<>();

    private WelvaNex() {
    }

    public static void registerConfigReloadListener(Runnable listener) {
        CONFIG_RELOAD_LISTENERS.add(listener);
    }

    /** The base mod's config reload: it tells every listener. */
    public static void reloadConfig() {
        CONFIG_RELOAD_LISTENERS.forEach(Runnable::run);
    }
}
