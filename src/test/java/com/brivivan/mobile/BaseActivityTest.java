/*
 * Robolectric tests of BaseActivity's layout handling through an empty subclass. The first test
 * shows each setContentView variant placing its view inside RL_base_layout and detaching the one
 * before, with listener calls around adding and removal. The second shows that the top and navi
 * bars start gone, become visible when enabled, and take a new child only when its id differs from
 * the current child's, while the content layout replaces its child even for the same id.
 */
package com.brivivan.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {
    /**
     * The empty subclass gives Robolectric a concrete activity class to build.
     */
    public static class Screen extends BaseActivity {}

    /**
     * setup runs onCreate, so RL_base_layout exists before base is looked up; JUnit builds a fresh
     * activity for each test.
     */
    private final Screen a = Robolectric.buildActivity(Screen.class).setup().get();
    private final ViewGroup base = a.findViewById(R.id.RL_base_layout);

    /**
     * Makes TextViews with chosen ids for the replacement checks.
     */
    private View view(int id) {
        View v = new TextView(a);
        v.setId(id);
        return v;
    }

    @Test
    public void oneAddedViewInsideTheBaseLayoutWithItsListener() {
        View first = new View(a);
        a.setContentView(first);
        // A bare view goes into the base layout and gets full height.
        assertSame(base, first.getParent());
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, first.getLayoutParams().height);

        a.setContentView(R.layout.layout_album_bottom);
        // Each new content view detaches the previous one.
        assertNull(first.getParent());
        View inflated = (View) a.findViewById(R.id.album_select_count_and_max).getParent();
        assertSame(base, inflated.getParent());
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, inflated.getLayoutParams().width);

        View sized = new View(a);
        a.setContentView(sized, new ViewGroup.LayoutParams(40, 50));
        assertNull(inflated.getParent());
        // Caller params are turned into RelativeLayout params that keep the 40 by 50 size.
        assertTrue(sized.getLayoutParams() instanceof RelativeLayout.LayoutParams);
        assertEquals(50, sized.getLayoutParams().height);

        List<String> heard = new ArrayList<>();
        View last = new View(a);
        a.setContentView(last, new BaseActivity.OnAddContentViewListener() {
            @Override public void OnAdded() { heard.add("added " + (last.getParent() == base)); }
            @Override public void OnRemoved() { heard.add("removed " + (last.getParent() == base)); }
        });
        assertNull(sized.getParent());
        // Four children are the content view plus the three that stay after removal, as the later
        // count of 3 shows.
        assertEquals(4, base.getChildCount());
        a.removeContentView();
        assertNull(last.getParent());
        // A view set without a listener adds nothing to heard, so only one added and one removed
        // entry are expected.
        a.setContentView(new View(a));
        a.removeContentView();
        // "removed true" shows OnRemoved ran while the view was still attached, before it was
        // detached.
        assertEquals("[added true, removed true]", heard.toString());
        assertEquals(3, base.getChildCount());
    }

    @Test
    public void barsStartHiddenAndAreReplacedOnlyByAnotherId() {
        assertEquals(View.GONE, a.getTopLayout().getVisibility());
        assertEquals(View.GONE, a.getNaviLayout().getVisibility());
        a.setEnableTopLayout(true);
        a.setEnableNaviLayout(true);
        assertEquals(View.VISIBLE, a.getTopLayout().getVisibility());
        assertEquals(View.VISIBLE, a.getNaviLayout().getVisibility());

        // Both views share id 1, so each bar's second add is ignored and the first view stays.
        View top = view(1), navi = view(1);
        a.addTopLayout(top);
        a.addTopLayout(view(1));
        a.addNaviLayout(navi);
        a.addNaviLayout(view(1));
        assertSame(top, a.getTopLayout().getChildAt(0));
        assertSame(navi, a.getNaviLayout().getChildAt(0));
        View top2 = view(2), navi2 = view(2);
        // A different id replaces the current child.
        a.addTopLayout(top2);
        a.addNaviLayout(navi2);
        assertSame(top2, a.getTopLayout().getChildAt(0));
        assertSame(navi2, a.getNaviLayout().getChildAt(0));

        View content = view(1);
        a.addContentLayout(content);
        // Even with the same id the content layout replaces its child, leaving one child and
        // detaching content.
        a.addContentLayout(view(1));
        assertEquals(1, a.getContentLayout().getChildCount());
        assertNull(content.getParent());
    }
}
