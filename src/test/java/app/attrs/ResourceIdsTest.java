/*
 * Robolectric tests that check the app's attribute-id arrays against the generated attribute ids
 * and that the configured app theme answers those attributes. The first test compares
 * ResourceIds.themeAttrIds and toolbarAttrIds element by element in order and checks the first
 * entries of ThemeAttrIds and AttrIds. The second builds a themed context from Configure's theme
 * id and reads dimensions by array index.
 */
package app.attrs;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.TypedValue;

import androidx.appcompat.view.ContextThemeWrapper;

import app.ui.attrs.AttrIds;
import app.ui.themes.ThemeAttrIds;

import com.lorrinor.ezetc.R;
import com.lorrinor.ezetc.configure.Configure;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest {
    @Test
    public void numericIdsAreTheAttrsTheCameraViewsRead() {
        // Order matters: obtainStyledAttributes results are read by index, so index 0 must be
        // drawMargin and index 3 roadSpeedSize for the second test.
        assertArrayEquals(new int[] {R.attr.drawMargin, R.attr.interchange, R.attr.interchangeBlockSize,
                R.attr.roadSpeedSize, R.attr.smallTextSize, R.attr.srcArrowDown, R.attr.srcArrowUp,
                R.attr.srcFavorite, R.attr.srcPlay, R.attr.srcWaiting}, ResourceIds.themeAttrIds);
        assertArrayEquals(new int[] {R.attr.buttonHeight, R.attr.buttonWidth, R.attr.drawMargin,
                R.attr.srcClose, R.attr.srcFavoriteOff, R.attr.srcFavoriteOn}, ResourceIds.toolbarAttrIds);
        assertEquals(R.attr.themeAttr00, ThemeAttrIds.attrIds[0]);
        assertEquals(R.attr.colorAttr0, AttrIds.colorAttrIds[0]);
        assertEquals(R.attr.sizeAttr0, AttrIds.sizeAttrIds[0]);
        // The mediation package's app_name id has to equal the app's own.
        assertEquals(R.string.app_name, com.pelvarix.mediation.R.string.app_name);
    }

    @Test
    public void theAppThemeAnswersThemByNumber() {
        Context base = RuntimeEnvironment.getApplication();
        Context themed = new ContextThemeWrapper(base, new Configure(base).getThemeId());
        TypedArray a = themed.obtainStyledAttributes(null, ResourceIds.themeAttrIds, 0, 0);
        float density = base.getResources().getDisplayMetrics().density;
        // Index 3 of themeAttrIds is roadSpeedSize, expected at 24dp; at density 2 that is 48
        // pixels.
        assertEquals(Math.round(24 * density), a.getDimensionPixelSize(3, 0));
        // Index 0 is drawMargin, expected at 4dp and rounded the same way; the default 0 is
        // returned only if the theme lacks it.
        assertEquals(Math.round(4 * density), a.getDimensionPixelSize(0, 0));
        // The TypedArray must not be read after recycle.
        a.recycle();
        TypedValue v = new TypedValue();
        // Resolving a raw numeric attribute id has to succeed as well as a named one.
        assertTrue(themed.getTheme().resolveAttribute(0x7f04009a, v, true));
        assertTrue(themed.getTheme().resolveAttribute(R.attr.colorPrimary, v, true));
    }
}
