/*
 * Reports which render pass an installed shader mod is in. It looks up Iris, under its current and
 * legacy API packages, or OptiFine through reflection once, when the class initialises, and caches
 * two boolean suppliers in HOOKS. pass() queries those suppliers on every call: shaders off gives
 * ORIGINAL, otherwise SHADOW or COLOR. Every reflective lookup and call catches its own failures,
 * so when no mod is found, both suppliers return false and pass() reports ORIGINAL.
 */
package net.pelmetra.myriadcalamity.client;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

/** Detects, through reflection, whether an Iris/Oculus or OptiFine shader pack is active and in its shadow pass. */
final class ShaderPackSupport {
    enum Pass {
        ORIGINAL,
        COLOR,
        SHADOW
    }

    /**
     * enabled reports whether a shader pack is in use, and shadow whether the shadow pass is
     * running. Both are evaluated live on each call.
     */
    private record Hooks(BooleanSupplier enabled, BooleanSupplier shadow) {}

    /**
     * The lookup runs once during class initialisation and is not repeated.
     */
    private static final Hooks HOOKS = findHooks();

    private ShaderPackSupport() {}

    static Pass pass() {
        if (!HOOKS.enabled().getAsBoolean()) {
            return Pass.ORIGINAL;
        }
        // The shadow supplier is queried only after shaders are confirmed enabled.
        return HOOKS.shadow().getAsBoolean() ? Pass.SHADOW : Pass.COLOR;
    }

    static boolean active() {
        return pass() != Pass.ORIGINAL;
    }

    /**
     * Candidates are tried in order: Iris, then the legacy Iris package, then OptiFine.
     * optiFineHooks returns non-null on both of its paths, so HOOKS is never null.
     */
    private static Hooks findHooks() {
        Hooks iris = irisHooks("net.irisshaders.iris.api.v0.IrisApi");
        if (iris != null) {
            return iris;
        }
        Hooks legacyOculus = irisHooks("net.coderbot.iris.api.v0.IrisApi");
        if (legacyOculus != null) {
            return legacyOculus;
        }
        return optiFineHooks();
    }

    private static Hooks irisHooks(String className) {
        try {
            Class<?> iris = Class.forName(className);
            Object api = iris.getMethod("getInstance").invoke(null);
            return new Hooks(
                    booleanMethod(iris.getMethod("isShaderPackInUse"), api),
                    booleanMethod(iris.getMethod("isRenderingShadowPass"), api));
        } catch (ReflectiveOperationException | LinkageError | SecurityException ignored) {
            // Returning null tells findHooks to try the next candidate.
            return null;
        }
    }

    private static Hooks optiFineHooks() {
        try {
            Class<?> config = Class.forName("net.optifine.Config");
            Method enabled = config.getMethod("isShaders");
            // isShaders is invoked with a null owner, as a static method.
            return new Hooks(booleanMethod(enabled, null), optiFineShadow());
        } catch (ReflectiveOperationException | LinkageError | SecurityException ignored) {
            return new Hooks(() -> false, () -> false);
        }
    }

    /**
     * If the field lookup fails, only shadow detection falls back to false; the enabled check may
     * still work.
     */
    private static BooleanSupplier optiFineShadow() {
        try {
            Field field = Class.forName("net.optifine.shaders.Shaders").getField("isShadowPass");
            return () -> {
                try {
                    return field.getBoolean(null);
                } catch (IllegalAccessException | LinkageError ignored) {
                    return false;
                }
            };
        } catch (ReflectiveOperationException | LinkageError | SecurityException ignored) {
            return () -> false;
        }
    }

    private static BooleanSupplier booleanMethod(Method method, Object owner) {
        return () -> {
            try {
                // Boolean.TRUE.equals turns a null or non-Boolean result into false, and a failed
                // invocation also yields false.
                return Boolean.TRUE.equals(method.invoke(owner));
            } catch (ReflectiveOperationException | LinkageError ignored) {
                return false;
            }
        };
    }
}
