/*
 * Picks one AccessibleHelper implementation once, when the class initializes, based on Gson's
 * reported major Java version, and shares it as a singleton for making reflective members
 * accessible.
 */
package compat.reflect;

import com.google.gson.internal.JavaVersion;

import java.lang.reflect.AccessibleObject;

public abstract class AccessibleHelper {
    // Picks the implementation that fits the running Java version.
    private static final AccessibleHelper instance = JavaVersion.getMajorJavaVersion() < 9 ? new LegacyAccessibleHelper()
            : new ModernAccessibleHelper();

    public static AccessibleHelper getInstance() {
        return instance;
    }

    public abstract void makeAccessible(AccessibleObject o);
}
