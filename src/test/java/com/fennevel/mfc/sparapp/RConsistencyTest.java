/*
 * Checks by reflection that the compiled R ids match the packaged resources: for each nested R
 * class except styleable, every public int field must resolve to a resource of that same type and
 * name. Ids that resolve to nothing are skipped. A final count above 100 keeps the test from
 * passing with almost nothing checked.
 */
package com.fennevel.mfc.sparapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import com.fennevel.mfc.geldmanager.R;
import java.lang.reflect.Field;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Every constant of the committed R that names a packaged resource names that very resource. */
@RunWith(RobolectricTestRunner.class)
public class RConsistencyTest {
    @Test
    public void committedIdsMatchPackagedResources() throws Exception {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        int checked = 0;
        for (Class<?> type : R.class.getDeclaredClasses()) {
            // styleable holds int arrays and attribute indexes rather than resource ids, so
            // reading its fields as resource ids would fail or mean nothing.
            if (type.getSimpleName().equals("styleable")) continue;
            for (Field f : type.getFields()) {
                // R fields are static, so null stands in for the instance.
                int value = f.getInt(null);
                String actual;
                try {
                    actual = res.getResourceTypeName(value) + "/" + res.getResourceEntryName(value);
                } catch (Resources.NotFoundException e) {
                    continue; // not packaged: nothing uses it
                }
                assertEquals(type.getSimpleName() + "/" + f.getName(), actual);
                checked++;
            }
        }
        // Requiring more than 100 matches stops the test from passing when the lookups fail and
        // almost every field is skipped.
        assertTrue("resources checked: " + checked, checked > 100);
    }
}
