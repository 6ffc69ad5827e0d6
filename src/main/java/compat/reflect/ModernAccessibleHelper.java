package compat.reflect;

import java.lang.reflect.AccessibleObject;

/**
 * From Java 9 on a module may refuse access: trySetAccessible then leaves the member closed
 * instead of throwing.
 */
class ModernAccessibleHelper extends AccessibleHelper {

    @Override
    public void makeAccessible(AccessibleObject o) {
        o.trySetAccessible();
    }
}
