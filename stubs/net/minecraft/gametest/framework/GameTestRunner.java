// Stand-in for the host's game-test server (net.minecraft.gametest.framework.GameTestRunner): a plain stand-in, not the real runner.
package net.minecraft.gametest.framework;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.Main;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

/** Runs the mod's game tests in the stand-in server, as the host's game-test server would, with --gametest. */
public final class GameTestRunner {
    /** Test spots start here, away from the player at spawn, one row of this many along x, then the next row along z. */
    private static final BlockPos FIRST_SPOT = new BlockPos(0, 64, 512);
    private static final int SPOTS_PER_ROW = 8;
    /** Blocks between spots, wide enough that one test's mobs do not sense another's. */
    private static final int GAP = 64;

    private GameTestRunner() {
    }

    /** Runs every game test, prints one line each and a closing count; returns the number that failed. */
    public static int runAll(Main main) throws Exception {
        ServerLevel level = main.server().m_129783_();
        List<Method> tests = findTests(Main.scanClasses());
        List<StructureTemplate> templates = new ArrayList<>();
        int spacing = GAP;
        for (Method test : tests) {
            StructureTemplate template = level.m_215082_().m_230407_(templateId(test)).orElse(null);
            templates.add(template);
            if (template != null) spacing = Math.max(spacing, Math.max(template.m_163801_().m_123341_(), template.m_163801_().m_123343_()) + GAP);
        }

        // The spots' chunks are kept loaded, as the host's test server forces them, and cleared of earlier runs' entities.
        for (int i = 0; i < tests.size(); i++) {
            BlockPos origin = FIRST_SPOT.m_7918_((i % SPOTS_PER_ROW) * spacing, 0, (i / SPOTS_PER_ROW) * spacing);
            for (int x = (origin.m_123341_() >> 4) - 1; x <= ((origin.m_123341_() + spacing) >> 4); x++) {
                for (int z = (origin.m_123343_() >> 4) - 1; z <= ((origin.m_123343_() + spacing) >> 4); z++) level.loadChunk(x, z);
            }
        }
        for (Entity entity : level.entityList()) {
            if (!(entity instanceof Player) && entity.m_20189_() >= FIRST_SPOT.m_123343_() - 16) entity.m_146870_();
        }

        // All tests start together here, unlike the host's test server, which runs them batch by
        // batch.
        List<GameTestHelper> helpers = new ArrayList<>();
        for (int i = 0; i < tests.size(); i++) {
            Method test = tests.get(i);
            BlockPos origin = FIRST_SPOT.m_7918_((i % SPOTS_PER_ROW) * spacing, 0, (i / SPOTS_PER_ROW) * spacing);
            StructureTemplate template = templates.get(i);
            GameTestHelper helper = new GameTestHelper(level, origin,
                    template == null ? new Vec3i(0, 0, 0) : template.m_163801_(), test.getAnnotation(GameTest.class).m_177042_());
            helpers.add(helper);
            if (template == null) {
                helper.fail(new GameTestAssertException("Missing test structure: " + templateId(test)));
                continue;
            }
            template.m_230328_(level, origin, origin, new StructurePlaceSettings(), RandomSource.m_216335_(0L), 2);
            try {
                test.invoke(null, helper);
            } catch (InvocationTargetException error) {
                helper.fail(error.getCause());
            }
        }

        while (helpers.stream().anyMatch(helper -> !helper.isDone())) {
            main.tick();
            for (GameTestHelper helper : helpers) helper.tickTest();
        }

        int failed = 0;
        for (int i = 0; i < tests.size(); i++) {
            Throwable failure = helpers.get(i).getFailure();
            // Every failure counts here, unlike the host's test server, which counts only the
            // failures of tests marked required.
            if (failure != null) failed++;
            System.out.println(testName(tests.get(i)) + (failure == null ? " passed"
                    : " failed: " + (failure instanceof GameTestAssertException ? failure.getMessage() : failure.toString())));
        }
        System.out.println((tests.size() - failed) + " passed, " + failed + " failed");
        return failed;
    }

    /** Every public static @GameTest method of the @GameTestHolder classes, as the host's registration finds them. */
    private static List<Method> findTests(List<Class<?>> classes) {
        List<Method> tests = new ArrayList<>();
        for (Class<?> type : classes) {
            if (!type.isAnnotationPresent(GameTestHolder.class)) continue;
            for (Method method : type.getDeclaredMethods()) {
                if (method.isAnnotationPresent(GameTest.class) && Modifier.isStatic(method.getModifiers())) tests.add(method);
            }
        }
        tests.sort(Comparator.comparing(GameTestRunner::testName));
        return tests;
    }

    /** The class's simple name and the method's name, lower case. */
    private static String testName(Method test) {
        return (test.getDeclaringClass().getSimpleName() + "." + test.getName()).toLowerCase(Locale.ROOT);
    }

    /** The holder's namespace with the annotation's template (the method name when blank), prefixed by the class name unless the class says not to. */
    private static ResourceLocation templateId(Method test) {
        String template = test.getAnnotation(GameTest.class).m_177046_();
        if (template.isEmpty()) template = test.getName();
        PrefixGameTestTemplate prefix = test.getAnnotation(PrefixGameTestTemplate.class);
        if (prefix == null) prefix = test.getDeclaringClass().getAnnotation(PrefixGameTestTemplate.class);
        if (prefix == null || prefix.value()) template = test.getDeclaringClass().getSimpleName() + "." + template;
        return ResourceLocation.fromNamespaceAndPath(test.getDeclaringClass().getAnnotation(GameTestHolder.class).value(),
                template.toLowerCase(Locale.ROOT));
    }
}
