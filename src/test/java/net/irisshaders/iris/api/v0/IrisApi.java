package net.irisshaders.iris.api.v0;

/** Test double of the Iris API that ShaderPackSupport looks up by reflection: no pack unless a test loads one. */
public final class IrisApi {
    private static final IrisApi INSTANCE = new IrisApi();
    public static boolean packInUse;
    public static boolean shadowPass;

    public static IrisApi getInstance() {
        return INSTANCE;
    }

    public boolean isShaderPackInUse() {
        return packInUse;
    }

    public boolean isRenderingShadowPass() {
        return shadowPass;
    }
}
