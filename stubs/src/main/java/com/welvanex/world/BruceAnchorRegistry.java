// Stand-in for the WelvaNex base mod's BruceAnchorRegistry: the providers Bruce asks for anchors.
package com.welvanex.world;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class BruceAnchorRegistry {
    private static final List<RaftAnchorProvider> PROVIDERS = new CopyOnWriteArrayList<>();

    private BruceAnchorRegistry() {
    }

    public static void registerProvider(RaftAnchorProvider provider) {
        PROVIDERS.add(provider);
    }

    public static List<RaftAnchorProvider> providers() {
        return List.copyOf(PROVIDERS);
    }
}
