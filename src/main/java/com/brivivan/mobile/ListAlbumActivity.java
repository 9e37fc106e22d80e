/*
 * Lists the device's albums through AlbumListView under the shared album top bar, with the bottom
 * bar disabled and the album button hidden. Picking an album ends the screen at once, while the
 * back button ends it without setting a result, so the caller receives RESULT_CANCELED and keeps
 * its current album.
 */
package com.brivivan.mobile;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.brivivan.album.AlbumListView;

/**
 * Album chooser opened by GridAlbumActivity with MainActivity.REQUEST_ALBUM_LIST. It returns the
 * chosen album name under "title" with RESULT_OK.
 */
public class ListAlbumActivity extends BaseActivity implements View.OnClickListener{
	
	private View mBackIB;
	private TextView mTitleTv;
	
	private AlbumListView mAlbumListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addTopLayout(LayoutInflater.from(this).inflate(R.layout.layout_album_top, null, false));
		addContentLayout(LayoutInflater.from(this).inflate(R.layout.layout_list_album, null, false));
		addNaviLayout(LayoutInflater.from(this).inflate(R.layout.layout_album_bottom, null, false));
		
		setEnableTopLayout(true);
		setEnableNaviLayout(false);

		mTitleTv = (TextView)findViewById(R.id.album_title);			//title	
		mTitleTv.setText("앨범 선택");
		
		mBackIB = findViewById(R.id.album_back_button);
		mBackIB.setOnClickListener(this);
		
		View moveButton = findViewById(R.id.album_move_button);	//move
		// The top layout is shared with GridAlbumActivity, where this button opens this very
		// chooser; here it is hidden.
		moveButton.setVisibility(View.GONE);
		
		mAlbumListView = (AlbumListView)findViewById(R.id.album_list);
		mAlbumListView.setImageOption(R.drawable.album_empty, R.drawable.album_empty, R.drawable.album_empty);
		
		mAlbumListView.setOnAlbumListener(new AlbumListView.OnListAlbumListener() {

			@Override
			public void onItemSelected(String albumDirName) {
				Intent data = new Intent();
				data.putExtra("title", albumDirName);
				// The name goes back under "title"; GridAlbumActivity ignores a null or empty name
				// and refreshes its grid otherwise.
				setResult(RESULT_OK, data);
				finish();
			}
		});
		
		mAlbumListView.startAlbum();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mAlbumListView.applyScrollListener();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Forwarded so the list can restore its own state when the activity is recreated.
		mAlbumListView.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Forwarded so the list's own state is written into the same bundle the activity saves.
		mAlbumListView.onSaveInstanceState(outState);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.album_back_button:
			finish();
			break;
		}
	}

}
