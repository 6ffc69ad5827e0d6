/*
 * Checks that once the object from AccessibleHelper.getInstance() makes Holder's private field
 * accessible, reflection reads its initial value "kept" from a new Holder.
 */
package compat.reflect;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import org.junit.Test;

public class AccessibleHelperTest {

    private static class Holder {
        private String secret = "kept";
    }

    @Test
    public void theHelperForThisJavaOpensAPrivateField() throws Exception {
        Field f = Holder.class.getDeclaredField("secret");
        AccessibleHelper.getInstance().makeAccessible(f);
        assertEquals("kept", f.get(new Holder()));
    }
}
