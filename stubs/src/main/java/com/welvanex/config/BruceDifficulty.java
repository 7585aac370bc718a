// Stand-in for the WelvaNex base mod's Bruce difficulty levels.
package com.welvanex.config;

public enum BruceDifficulty {
    PEACEFUL,
    NORMAL
}
