/*
 * Base activity that loads a fixed base layout with three frame slots (top, navigation, content)
 * and redirects the standard setContentView calls into that layout's RelativeLayout. Subclasses
 * place one view per slot through addTopLayout, addNaviLayout and addContentLayout. The top and
 * navigation slots start hidden until setEnableTopLayout or setEnableNaviLayout shows them. A
 * separate view, tracked in mAddContentView, is swapped by each setContentView overload and taken
 * out by removeContentView, which calls the registered listener's OnRemoved first.
 */
package com.brivivan.mobile;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.brivivan.mobile.util.L;

public abstract class BaseActivity extends Activity {
    /**
     * The one view placed by a setContentView overload, or null when none is attached; each
     * overload removes the previous one first, so at most one is ever in the base layout.
     */
    protected View mAddContentView;
    /**
     * Called by setContentView(View, listener) after adding and by removeContentView before
     * removing; cleared after OnRemoved, so it is notified at most once per removal.
     */
    protected OnAddContentViewListener onAddContentViewListener;

    public interface OnAddContentViewListener{
        void OnAdded();
        void OnRemoved();
    }

    public void setOnAddContentViewListener(OnAddContentViewListener onAddContentViewListener) {
        this.onAddContentViewListener = onAddContentViewListener;
    }

    protected FrameLayout flTopLayout = null;
    protected FrameLayout flNaviLayout = null;
    protected FrameLayout flContentLayout = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // super is required here because this class's own setContentView overrides add into
        // R.id.RL_base_layout, which does not exist until this base layout is loaded; findViewById
        // would return null.
        super.setContentView(R.layout.album_base_layout);

        // init must follow the layout load since it looks up the three frame slots inside it.
        init();
    }

    private void init() {
        flTopLayout = (FrameLayout)findViewById(R.id.RL_top_layout);
        setEnableTopLayout(false);
        flNaviLayout = (FrameLayout)findViewById(R.id.RL_navi_layout);
        setEnableNaviLayout(false);
        flContentLayout = (FrameLayout)findViewById(R.id.FL_content_layout);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Replaces rather than stacks: any earlier added view is removed before the newly inflated
        // one goes in.
        RelativeLayout baseLayout = (RelativeLayout) findViewById(R.id.RL_base_layout);

        if (mAddContentView != null) {
            baseLayout.removeView(mAddContentView);
        }

        // Inflated with a null parent, so layout attributes on the root are not applied; the
        // MATCH_PARENT params below set its size instead.
        mAddContentView = LayoutInflater.from(this).inflate(layoutResID, null);

        baseLayout.addView(mAddContentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setContentView(View view) {
        RelativeLayout baseLayout = (RelativeLayout) findViewById(R.id.RL_base_layout);

        if(mAddContentView != null) {
            baseLayout.removeView(mAddContentView);
        }

        mAddContentView = view;

        baseLayout.addView(mAddContentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        RelativeLayout baseLayout = (RelativeLayout) findViewById(R.id.RL_base_layout);

        if(mAddContentView != null) {
            baseLayout.removeView(mAddContentView);
        }

        mAddContentView = view;

        // The caller's params are converted to RelativeLayout params because the base layout is a
        // RelativeLayout.
        baseLayout.addView(mAddContentView, new RelativeLayout.LayoutParams(params));
    }

    /**
     * Registers the listener before adding the view and fires OnAdded only once the view is in
     * place; passing null clears any earlier listener and nothing is notified.
     */
    public void setContentView(View view, OnAddContentViewListener onAddContentViewListener) {
        this.setOnAddContentViewListener(onAddContentViewListener);
        this.setContentView(view);

        if(this.onAddContentViewListener != null) {
            this.onAddContentViewListener.OnAdded();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void removeContentView() {
        RelativeLayout baseLayout = (RelativeLayout) findViewById(R.id.RL_base_layout);

        // With no view attached, nothing happens and the listener is neither called nor cleared.
        if(mAddContentView != null) {
            if(this.onAddContentViewListener != null) {
                this.onAddContentViewListener.OnRemoved();
                this.onAddContentViewListener = null;
            }

            baseLayout.removeView(mAddContentView);
        }

        mAddContentView = null;
    }
    
    /**
     * Swaps in _top unless the slot's first child already has the same view id; two views without
     * ids both report View.NO_ID, so an id-less view never replaces another id-less one.
     */
    protected void addTopLayout( View _top ) {
    	View view = flTopLayout.getChildAt(0);
	    if (view == null || view.getId() != _top.getId()) {
        	if( flTopLayout.getChildCount() != 0 ) {
                flTopLayout.removeAllViews();
            }
        	flTopLayout.addView( _top );
	    }
    }
    
    protected void addNaviLayout( View _navi ) {
	    View view = flNaviLayout.getChildAt(0);
	    if (view == null || view.getId() != _navi.getId()) {
    	    if( flNaviLayout.getChildCount() != 0 ) {
    	        flNaviLayout.removeAllViews();
            }
		    flNaviLayout.addView( _navi );
	    }
    }
    
    /**
     * Unlike the top and navigation slots, this always clears the slot and adds _v, even when _v
     * is already the child.
     */
    public void addContentLayout( View _v ) {
    	if( flContentLayout.getChildCount() != 0 ) {
            flContentLayout.removeAllViews();
        }

        flContentLayout.addView( _v );
        
        L.d("LYK", "addContentLayout");
    }
    
    /**
     * GONE rather than INVISIBLE, so a hidden slot takes no space in the layout.
     */
    protected void setEnableTopLayout( boolean _b ) {
    	if( _b ) {
    		flTopLayout.setVisibility( View.VISIBLE );
    	}
    	else {
    		flTopLayout.setVisibility( View.GONE );
    	}
    }
    
    protected void setEnableNaviLayout( boolean _b ) {
    	if( _b ) {
    		flNaviLayout.setVisibility( View.VISIBLE );
    	}
    	else {
    		flNaviLayout.setVisibility( View.GONE );
    	}
    }

    protected FrameLayout getContentLayout() {
        return flContentLayout;
    }

    protected FrameLayout getTopLayout() {
        return flTopLayout;
    }

    protected FrameLayout getNaviLayout() {
        return flNaviLayout;
    }

    /**
     * True from a setContentView overload until removeContentView.
     */
    protected boolean isAddContentView() {
        return (mAddContentView != null);
    }
}
