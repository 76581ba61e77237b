package android.support.v7.app;

/**
 * Stand-in for the support library's AppCompatDelegate: the framework inflates vector drawables
 * itself, so the switch only records the choice.
 */
public abstract class AppCompatDelegate {
    private static boolean compatVectorFromResourcesEnabled;

    public static void setCompatVectorFromResourcesEnabled(boolean enabled) {
        compatVectorFromResourcesEnabled = enabled;
    }
}
