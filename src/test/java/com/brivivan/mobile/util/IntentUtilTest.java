/*
 * Checks IntentUtil's launch helpers against a real Robolectric activity whose shadow records each
 * activity it starts. handler registers a fake activity and intent filter with the shadow
 * PackageManager, which switches a test from the unresolved case to the resolved one. The tests
 * cover the request codes and extras of the pick, camera and crop helpers, the Builder's extras
 * and flags, intent: URL handling with and without a matching handler, and the package the crop
 * intent is pinned to.
 */
package com.brivivan.mobile.util;

import static com.brivivan.mobile.util.IntentUtil.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * JUnit builds a new instance for each test, so act and its started-activity queue never carry
 * over between tests.
 */
@RunWith(RobolectricTestRunner.class)
public class IntentUtilTest {
    final Activity act = Robolectric.setupActivity(Activity.class);
    final ShadowActivity sa = shadowOf(act);

    /** Installs an activity of pkg for action, with the scheme or else image/*. */
    void handler(String pkg, String action, String scheme) throws Exception {
        // The fake component is pkg + ".Main"; only its package matters to the assertions.
        ComponentName cn = new ComponentName(pkg, pkg + ".Main");
        IntentFilter f = new IntentFilter(action);
        f.addCategory(Intent.CATEGORY_DEFAULT);
        if (scheme != null) f.addDataScheme(scheme); else f.addDataType("image/*");
        shadowOf(act.getPackageManager()).addActivityIfNotPresent(cn);
        // The activity has to exist before a filter can be attached to it, hence this order.
        shadowOf(act.getPackageManager()).addIntentFilterForActivity(cn, f);
    }

    /** Pick, camera and crop start for result with their codes; Builder fills the KEY_ extras. */
    @Test public void launchHelpers() {
        startActionRead(act, "image/*");
        // Each call pops the oldest recorded start, so the helpers are read back in the order they
        // were called.
        ShadowActivity.IntentForResult r = sa.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, r.intent.getAction());
        assertEquals("image/*", r.intent.getType());
        assertEquals(REQUEST_CODE_ACTION_READ, r.requestCode);
        startActionCamera(act, "/p/shot.jpg");
        r = sa.getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, r.intent.getAction());
        assertEquals(Uri.parse("file:///p/shot.jpg"), r.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        assertEquals(REQUEST_CODE_ACTION_IMAGE_CAPTURE, r.requestCode);
        startActionCropImage(act, Uri.parse("file:///p/in.jpg"), "/p/out.jpg", true);
        r = sa.getNextStartedActivityForResult();
        assertEquals(Uri.parse("file:///p/in.jpg"), r.intent.getData());
        // Passing true sets an aspect extra of 10 here, while the false call below leaves aspectX
        // out.
        assertEquals(10, r.intent.getIntExtra("aspectY", 0));
        assertEquals(Uri.parse("file:///p/out.jpg"), r.intent.getParcelableExtra("output"));
        assertEquals(REQUEST_CODE_ACTION_IMAGE_CROP, r.requestCode);

        Intent i = new IntentUtil.Builder(act, Activity.class).addExtraUrl("u").addExtraId(3)
                .addReload(null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).create();
        assertEquals("u", i.getStringExtra(KEY_URL));
        assertEquals(3, i.getIntExtra(KEY_ID, 0));
        // addReload(null) still stores an extra, as an empty string.
        assertEquals("", i.getStringExtra(KEY_RELOAD));
        assertEquals("last addFlags wins", Intent.FLAG_ACTIVITY_CLEAR_TOP, i.getFlags());
        // With no addFlags call the flags stay 0.
        assertEquals(0, new IntentUtil.Builder(act, Activity.class).create().getFlags());
    }

    /** Unhandled intent: URLs open the store page of their package; handled ones view only their data. */
    @Test public void intentUrlOpensTargetOrStorePage() throws Exception {
        // This URL names the scheme shopapp, the package com.shop.app and a string extra k=v.
        String url = "intent://item/7#Intent;scheme=shopapp;package=com.shop.app;S.k=v;end";
        startActionViewUrlIntent(act, url);
        Intent store = sa.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.shop.app&hl=ko", store.getDataString());

        // Without a scheme or path but with a package, the result is still the store page.
        startActionViewUrlIntent(act, "intent:#Intent;package=com.shop.app;end");
        assertEquals("https://play.google.com/store/apps/details?id=com.shop.app&hl=ko",
                sa.getNextStartedActivity().getDataString());

        startActionViewUrlIntent(act, "shopapp://item/7");
        startActionViewUrlIntent(act, "intent://item/7#Intent;scheme=shopapp;end");
        startActionViewUrlIntent(act, "intent:#Intent;X.k=v;end");
        // All three of these lack a package and have no handler, so nothing is started.
        assertNull(sa.getNextStartedActivity());

        // Once a handler for shopapp exists, the same URL resolves to a view of its data.
        handler("com.shop.app", Intent.ACTION_VIEW, "shopapp");
        startActionViewUrlIntent(act, url);
        Intent view = sa.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("shopapp://item/7", view.getDataString());
        assertTrue(view.hasCategory(Intent.CATEGORY_BROWSABLE));
        // The package and the S.k extra from the URL are both dropped from the started intent.
        assertNull(view.getPackage());
        assertNull(view.getExtras());
    }

    /** The crop target is the first resolved activity with a listed prefix, in resolver order. */
    @Test public void cropPinnedToFirstResolvedListedPackage() throws Exception {
        handler("org.other.crop", "com.android.camera.action.CROP", null);
        // The handlers are registered with org.other.crop first, but the expected target is
        // com.google.android.photos, so an unlisted package is passed over even when it resolves
        // first.
        handler("com.google.android.photos", "com.android.camera.action.CROP", null);
        handler("com.sec.android.gallery3d", "com.android.camera.action.CROP", null);
        startActionCropImage(act, Uri.parse("file:///p/in.jpg"), "/p/out.jpg", false);
        Intent crop = sa.getNextStartedActivityForResult().intent;
        assertEquals("com.google.android.photos", crop.getPackage());
        assertFalse(crop.hasExtra("aspectX"));
    }
}
