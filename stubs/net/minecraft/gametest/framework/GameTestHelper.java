// Stand-in for the host's net.minecraft.gametest.framework.GameTestHelper: a plain stand-in, not the real class.
package net.minecraft.gametest.framework;

import com.mojang.authlib.GameProfile;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * One running game test: positions are relative to the test's origin in a real ServerLevel. The
 * game-test runner calls {@link #tickTest()} once per server tick until {@link #isDone()}.
 */
public class GameTestHelper {
    private final ServerLevel level;
    private final BlockPos origin;
    private final Vec3i size;
    private final int timeoutTicks;
    private final List<Runnable> successConditions = new ArrayList<>();
    private int tick;
    private boolean succeeded;
    private Throwable failure;
    private GameTestAssertException lastConditionFailure;

    /** size: the test area from the origin, the size of the test's template. */
    public GameTestHelper(ServerLevel level, BlockPos origin, Vec3i size, int timeoutTicks) {
        this.level = level;
        this.origin = origin;
        this.size = size;
        this.timeoutTicks = timeoutTicks;
    }

    /** getLevel. */
    public ServerLevel m_177100_() {
        return level;
    }

    /** absolutePos. */
    public BlockPos m_177449_(BlockPos relative) {
        // Only the origin is added here, unlike the host's absolutePos, which also turns the
        // position by the test's rotation.
        return origin.m_7918_(relative.m_123341_(), relative.m_123342_(), relative.m_123343_());
    }

    /** killAllEntities: removes every non-player entity inside the test area. */
    public void m_177301_() {
        List<Entity> inside = new ArrayList<>();
        for (Entity entity : level.m_8583_()) {
            if (!(entity instanceof Player) && isInsideTestArea(entity)) {
                inside.add(entity);
            }
        }
        for (Entity entity : inside) {
            entity.m_146870_();
        }
    }

    /** spawn: creates the entity at the bottom centre of the relative block and adds it to the level. */
    public <E extends Entity> E m_177321_(EntityType<E> type, int x, int y, int z) {
        BlockPos pos = m_177449_(new BlockPos(x, y, z));
        E entity = type.m_20615_(level);
        if (entity == null) {
            throw new NullPointerException("Failed to create entity " + type);
        }
        // Mobs are not marked persistent here, unlike the host's spawn, which does that for every
        // Mob it creates.
        entity.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, 0.0F, 0.0F);
        level.m_7967_(entity);
        return entity;
    }

    /** makeMockServerPlayerInLevel: a fresh server player at the test origin, added to the level. */
    public ServerPlayer m_287220_() {
        ServerPlayer player = new ServerPlayer(level.m_7654_(), level, new GameProfile(UUID.randomUUID(), "test-mock-player"));
        player.m_7678_(origin.m_123341_() + 0.5, origin.m_123342_(), origin.m_123343_() + 0.5, 0.0F, 0.0F);
        level.m_7967_(player);
        return player;
    }

    /** setBlock. */
    public void m_177245_(BlockPos relative, Block block) {
        level.m_7731_(m_177449_(relative), block.m_49966_(), 3);
    }

    /** getBlockState. */
    public BlockState m_177232_(BlockPos relative) {
        return level.m_8055_(m_177449_(relative));
    }

    /** assertBlockPresent. */
    public void m_177208_(Block block, BlockPos relative) {
        BlockState state = m_177232_(relative);
        if (!state.m_60713_(block)) {
            throw new GameTestAssertException("Expected " + block + ", got " + state.m_60734_() + " at " + relative);
        }
    }

    /** assertEntitiesPresent: exactly count entities of the type within radius of the relative block's bottom centre. */
    public void m_239371_(EntityType<?> type, BlockPos relative, int count, double radius) {
        BlockPos pos = m_177449_(relative);
        double x = pos.m_123341_() + 0.5;
        double y = pos.m_123342_();
        double z = pos.m_123343_() + 0.5;
        int found = 0;
        for (Entity entity : level.m_8583_()) {
            if (!entity.m_213877_() && entity.m_6095_() == type && entity.m_20275_(x, y, z) <= radius * radius) {
                found++;
            }
        }
        if (found != count) {
            throw new GameTestAssertException("Expected " + count + " entities of type " + type + " at " + relative
                    + ", actual number of entities found=" + found);
        }
    }

    /** assertTrue. */
    public void m_246336_(boolean condition, String message) {
        if (!condition) {
            throw new GameTestAssertException(message);
        }
    }

    /** assertFalse. */
    public void m_277053_(boolean condition, String message) {
        if (condition) {
            throw new GameTestAssertException(message);
        }
    }

    /** succeed. */
    public void m_177412_() {
        if (failure == null) {
            succeeded = true;
        }
    }

    /** succeedWhen: the check runs every tick; the test succeeds the first time it passes without an assertion failure. */
    public void m_177361_(Runnable condition) {
        successConditions.add(condition);
    }

    /** Runs one tick of this test: pending success conditions, then the timeout check. */
    public void tickTest() {
        if (isDone()) {
            return;
        }
        tick++;
        for (Runnable condition : List.copyOf(successConditions)) {
            try {
                condition.run();
                succeeded = true;
                successConditions.clear();
                return;
            } catch (GameTestAssertException e) {
                lastConditionFailure = e;
            } catch (RuntimeException e) {
                fail(e);
                return;
            }
        }
        if (tick >= timeoutTicks) {
            fail(lastConditionFailure != null ? lastConditionFailure
                    : new GameTestAssertException("Didn't succeed or fail within " + timeoutTicks + " ticks"));
        }
    }

    /** Marks the test failed, e.g. when the test method itself threw. */
    public void fail(Throwable error) {
        if (!isDone()) {
            failure = error;
        }
    }

    public boolean isDone() {
        return succeeded || failure != null;
    }

    public Throwable getFailure() {
        return failure;
    }

    private boolean isInsideTestArea(Entity entity) {
        double x = entity.m_20185_() - origin.m_123341_();
        double y = entity.m_20186_() - origin.m_123342_();
        double z = entity.m_20189_() - origin.m_123343_();
        return x >= 0 && x < size.m_123341_() && y >= 0 && y < size.m_123342_() && z >= 0 && z < size.m_123343_();
    }
}
