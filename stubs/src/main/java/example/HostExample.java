// The example: it plays the hosts' part around the mod, as Fabric Loader (starting the entrypoint
// that fabric.mod.json names), as the game (a level with water, two ships, a player and Bruce) and
// as the WelvaNex base mod (scanning for anchors and driving raft attacks through RaftAnchor).
package example;

import com.welvanex.config.BruceDifficulty;
import com.welvanex.config.RaftAttackInterruptMode;
import com.welvanex.config.WelvaNexSettings;
import com.welvanex.world.BruceAnchorRegistry;
import com.welvanex.world.RaftAnchor;
import com.welvanex.world.RaftAnchorProvider;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.api.ModInitializer;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Clearable;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4d;
import org.joml.Vector3d;
import org.joml.primitives.AABBi;
import org.valkyrienskies.core.api.ships.Ship;
import org.valkyrienskies.mod.api.ValkyrienSkies;

public final class HostExample {
    /** The base mod's settings for this run: DAMAGE mode, 3 seconds to break a block. */
    public static final WelvaNexSettings SETTINGS = new WelvaNexSettings(
            true, BruceDifficulty.NORMAL, 32.0D, 16.0D, 30, 3, 6.0D, 3, RaftAttackInterruptMode.DAMAGE);

    private HostExample() {
    }

    public static void main(String[] args) throws Exception {
        startMod();
        World world = World.create(62.0D);
        ServerLevel level = world.level();

        for (int tick = 0; tick <= 80; tick++, level.tick()) {
            for (RaftAnchorProvider provider : BruceAnchorRegistry.providers()) {
                for (RaftAnchor anchor : provider.scan(level, SETTINGS)) {
                    System.out.printf("tick %d: scan found %s at %s, moving %s per tick%n",
                            level.m_46467_(), anchor.getDebugName(), anchor.getPosition(), anchor.getVelocity());
                }
            }
        }
        RaftAnchorProvider provider = BruceAnchorRegistry.providers().get(0);
        System.out.println("anchor for the player: " + name(provider.findAnchorForPlayer(world.player(), SETTINGS)));
        Vec3 bruceAt = world.bruce().m_20182_();
        Optional<RaftAnchor> nearest = provider.findNearestAnchor(level, SETTINGS, bruceAt.f_82479_, bruceAt.f_82480_, bruceAt.f_82481_, 16.0D);
        System.out.println("nearest anchor to Bruce within 16: " + name(nearest));
        RaftAnchor anchor = nearest.orElseThrow();
        Mob bruce = world.bruce();

        System.out.println("attack 1: canAttackRaft " + anchor.canAttackRaft(SETTINGS) + ", beginRaftAttack " + anchor.beginRaftAttack());
        bruce.setPos(anchor.attackPosition(bruce, 0.0D, Vec3.f_82478_));
        System.out.printf("Bruce moved to %s: within reach %b, ready to latch %b%n",
                bruce.m_20182_(), anchor.isWithinAttackReach(bruce, Vec3.f_82478_), anchor.isReadyToLatch(bruce, Vec3.f_82478_));
        int required = anchor.raftBlockBreakSeconds(SETTINGS) * 20;
        int elapsed = 0;
        while (elapsed <= required && !anchor.tickRaftAttack(elapsed, required)) {
            elapsed++;
            level.tick();
        }
        System.out.printf("tickRaftAttack reported done after %d of %d ticks%n", elapsed, required);
        int before = blockCount(level, world.raft());
        anchor.completeRaftAttack();
        System.out.printf("completeRaftAttack: ship blocks %d before, %d after%n", before, blockCount(level, world.raft()));

        System.out.println("attack 2: beginRaftAttack " + anchor.beginRaftAttack());
        int hits = 0;
        while (hits < 100 && !anchor.hasTakenInterruptDamage(SETTINGS)) {
            anchor.applyBruceDamage(2.5F);
            hits++;
        }
        System.out.printf("the player hit Bruce %d times for 2.5 each: interrupted %b%n", hits, anchor.hasTakenInterruptDamage(SETTINGS));
        anchor.cancelRaftAttack();
        System.out.println("cancelRaftAttack: tickRaftAttack now " + anchor.tickRaftAttack(required, required));
    }

    /** As Fabric Loader: creates the "main" entrypoint that fabric.mod.json names and starts it. */
    public static void startMod() throws Exception {
        String json;
        try (InputStream in = HostExample.class.getClassLoader().getResourceAsStream("fabric.mod.json")) {
            json = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // In this stub only the first plain string in the "main" array is started, unlike Fabric
        // Loader, which starts every listed main entrypoint, including object entries that give an
        // adapter and a value.
        Matcher main = Pattern.compile("\"main\"\\s*:\\s*\\[\\s*\"([^\"]+)\"").matcher(json);
        if (!main.find()) {
            throw new IllegalStateException("fabric.mod.json names no main entrypoint");
        }
        ((ModInitializer) Class.forName(main.group(1)).getDeclaredConstructor().newInstance()).onInitialize();
    }

    public static int blockCount(Level level, Ship ship) {
        AABBi box = new AABBi(ship.getShipAABB());
        int count = 0;
        for (int x = box.minX; x < box.maxX; x++) {
            for (int y = box.minY; y < box.maxY; y++) {
                for (int z = box.minZ; z < box.maxZ; z++) {
                    count += level.m_8055_(new BlockPos(x, y, z)).m_60795_() ? 0 : 1;
                }
            }
        }
        return count;
    }

    private static String name(Optional<RaftAnchor> anchor) {
        return anchor.map(RaftAnchor::getDebugName).orElse("none");
    }

    /** A chest's block entity: items that can be emptied. */
    public static final class Chest extends BlockEntity implements Clearable {
        /**
         * This stub's chest keeps its items as plain strings in a growable list, whereas
         * Minecraft's chest block entity holds item stacks in a fixed list of 27 slots.
         */
        public final List<String> items = new ArrayList<>(List.of("oak_log", "bread"));

        @Override
        public void clearContent() {
            items.clear();
        }
    }

    /**
     * As the game: a pool of water whose surface is block layer 62; a raft of planks, 3 by 4 with one
     * block on deck and a chest in a corner, turned a quarter turn and drifting east, its bottom at
     * raftY (62 floats it at the waterline); a second ship on dry ground to the east; a player
     * standing on the raft; Bruce in the water beside it.
     */
    public record World(ServerLevel level, Ship raft, Ship landShip, ServerPlayer player, Mob bruce) {
        public static World create(double raftY) {
            ServerLevel level = new ServerLevel(new ResourceLocation("minecraft", "overworld"));
            fill(level, -16, 60, -16, 16, 62, 16, Blocks.WATER);
            fill(level, 20, 61, -4, 30, 61, 4, Blocks.STONE);

            fill(level, 1000, 64, 1000, 1002, 64, 1003, Blocks.PLANKS);
            fill(level, 1001, 65, 1001, 1001, 65, 1001, Blocks.PLANKS);
            fill(level, 1000, 64, 1000, 1000, 64, 1000, Blocks.CHEST);
            level.setBlockEntity(new BlockPos(1000, 64, 1000), new Chest());
            Ship raft = ValkyrienSkies.createShip(level, new AABBi(1000, 64, 1000, 1003, 66, 1004),
                    new Matrix4d().translate(0.5D, raftY, 0.5D).rotateY(Math.PI / 2).translate(-1001.5D, -64.0D, -1002.0D),
                    new Vector3d(2.0D, 0.0D, 0.0D));

            fill(level, 2000, 64, 2000, 2001, 64, 2001, Blocks.STONE);
            Ship landShip = ValkyrienSkies.createShip(level, new AABBi(2000, 64, 2000, 2002, 65, 2002),
                    new Matrix4d().translate(25.0D, 62.0D, 0.0D).translate(-2001.0D, -64.0D, -2001.0D), new Vector3d());

            ServerPlayer player = new ServerPlayer(level);
            player.setPos(new Vec3(1.5D, raftY + 1.0D, 0.5D));
            level.addEntity(player);
            Mob bruce = new Mob(level, 2.0F, 1.5F);
            bruce.setPos(new Vec3(7.5D, 62.2D, 0.5D));
            level.addEntity(bruce);
            return new World(level, raft, landShip, player, bruce);
        }

        private static void fill(Level level, int x0, int y0, int z0, int x1, int y1, int z1, Block block) {
            for (int x = x0; x <= x1; x++) {
                for (int y = y0; y <= y1; y++) {
                    for (int z = z0; z <= z1; z++) {
                        level.m_7731_(new BlockPos(x, y, z), block.m_49966_(), 3);
                    }
                }
            }
        }
    }
}
