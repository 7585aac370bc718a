// Stand-in for the WelvaNex base mod's settings, as add-ons read them.
package com.welvanex.config;

public record WelvaNexSettings(
        boolean enabled,
        BruceDifficulty difficultyMode,
        double boatDetectionRadius,
        double playerDetectionRadius,
        int raftAttackCooldownSeconds,
        int raftBlockBreakSeconds,
        double damageRequiredToInterruptRaftAttack,
        int hitsRequiredToInterruptRaftAttack,
        RaftAttackInterruptMode raftAttackInterruptMode
) {
}
