// Stand-in for the WelvaNex base mod's ways a player can interrupt a raft attack.
package com.welvanex.config;

public enum RaftAttackInterruptMode {
    HITS,
    DAMAGE
}
