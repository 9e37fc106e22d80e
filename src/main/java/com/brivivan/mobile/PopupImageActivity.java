/*
 * Shows one image on its own screen: it makes sure the shared image loader is set up, then loads
 * the URL from the "imageUrl" extra into popup_image.
 */
package com.brivivan.mobile;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;

import com.brivivan.album.util.AlbumImageLoaderConfig;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Shows the picture at the "imageUrl" extra, as the page's popupImage asks.
 */
public class PopupImageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_popup_image);

        // This check lets the screen open even when no earlier screen initialized the loader.
        if (!ImageLoader.getInstance().isInited()) {
            AlbumImageLoaderConfig.initImageLoader(this);
        }
        ImageView imageView = (ImageView) findViewById(R.id.popup_image);
        ImageLoader.getInstance().displayImage(getIntent().getStringExtra("imageUrl"), imageView);
    }
}
