/*
 * Shows a photo grid through AlbumGridView, lets the user pick up to a maximum number of pictures
 * and returns their URIs to the caller. Launch extras set the maximum, the referer and an optional
 * last-picture id that, when present, swaps the back button for a camera button. The grid's
 * listener keeps the "selected / max" counter and the title in step with the grid, and the album
 * button opens ListAlbumActivity, whose chosen album name becomes the title before the grid is
 * refreshed.
 */
package com.brivivan.mobile;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.brivivan.album.AlbumGridView;

import java.util.ArrayList;

public class GridAlbumActivity extends BaseActivity implements View.OnClickListener{

	private TextView mCountDisplayTv;
	private TextView mTitleTv;
	private View mBackIB;
	private View mCameraIB;
	private View mAlbumIB;
	private View mToDoAddBT;
	
	private AlbumGridView mAlbumGridView;

	//최대 선택수
	private int mSelectMaxCount;
	private String fileMessage;
	private String referer;
	/**
	 * Stays -1 when no "last_picture" extra was passed; any other value switches onCreate to the
	 * camera layout.
	 */
	private long lastPicture;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addTopLayout(LayoutInflater.from(this).inflate(R.layout.layout_album_top, null, false));
		addContentLayout(LayoutInflater.from(this).inflate(R.layout.fragment_grid_album, null, false));
		addNaviLayout(LayoutInflater.from(this).inflate(R.layout.layout_album_bottom, null, false));
		
		setEnableTopLayout(true);
		setEnableNaviLayout(true);

		//선택 가능 수
		Intent intent = this.getIntent();
		// Defaults to 0 when the extra is absent; the value becomes the grid's selection limit and
		// the number after the slash in the counter.
		mSelectMaxCount = intent.getIntExtra("select_count_max", 0);
		fileMessage = intent.getStringExtra("fileMessage");
		// Without a "referer" extra the field stays null and is passed to startAlbum as null.
		if(intent.getStringExtra("referer") != null)
			referer = intent.getStringExtra("referer");
		lastPicture = intent.getLongExtra("last_picture", -1);
		
		//View 초기화
		mCountDisplayTv = (TextView)findViewById(R.id.album_select_count_and_max);
		mToDoAddBT = findViewById(R.id.album_add_button);
		mBackIB = findViewById(R.id.album_back_button);
		mCameraIB = findViewById(R.id.album_camera_button);
		mAlbumIB = findViewById(R.id.album_move_button);
		
		mTitleTv = (TextView)findViewById(R.id.album_title);
		
		mBackIB.setOnClickListener(this);
		mCameraIB.setOnClickListener(this);
		mAlbumIB.setOnClickListener(this);
		mToDoAddBT.setOnClickListener(this);
		
		//이미지 그리드뷰 초기화
		mAlbumGridView = (AlbumGridView)findViewById(R.id.album_grid);
		mAlbumGridView.setImageOption(R.drawable.album_empty, R.drawable.album_empty, R.drawable.album_empty);
		
		mAlbumGridView.setOnGridAlbumListener(new AlbumGridView.OnGridAlbumListener() {

			@Override
			public void onItemSelectedMax(int numMax) {
				String msg = String.format("최대 %d장까지 등록이 가능합니다.", numMax);
				Toast.makeText(GridAlbumActivity.this, msg, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onItemSelected(int selectCount) {
				String display = String.format("%s / %d", selectCount, GridAlbumActivity.this.mSelectMaxCount);
				mCountDisplayTv.setText(display);
			}

			@Override
			public void onChangePositionAlbum(String albumName) {
				GridAlbumActivity.this.mTitleTv.setText(albumName);
			}
		});
		
		//최대 초기화
		String display = String.format("%s / %d", 0, mSelectMaxCount);
		// Shows the counter before any selection callback arrives, for example "0 / 5" for a limit
		// of 5.
		mCountDisplayTv.setText(display);
		
		mTitleTv.setText("전체 사진");
		// A last-picture id means the caller wants the camera offered: the camera button is shown,
		// the back button hidden, and the id goes to the grid; otherwise the grid gets -1.
		if(lastPicture != -1){
			mCameraIB.setVisibility(View.VISIBLE);
			mBackIB.setVisibility(View.GONE);

			mAlbumGridView.startAlbum(referer, lastPicture , mSelectMaxCount);
			Log.d("LYK", "from lastPicture" );
		}else{
			mBackIB.setVisibility(View.VISIBLE);
			mCameraIB.setVisibility(View.GONE);
			mAlbumGridView.startAlbum(referer, -1 , mSelectMaxCount);
		}
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		mAlbumGridView.applyScrollListener();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mAlbumGridView.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mAlbumGridView.onSaveInstanceState(outState);
		
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.album_add_button:
			ArrayList<String> fileLists = mAlbumGridView.getSelectedList();
			// An empty selection keeps the screen open with a prompt instead of returning an empty
			// list.
			if(fileLists.size() == 0){
				Toast.makeText(getApplicationContext(), "사진을 선택하여 주십시오.", Toast.LENGTH_SHORT).show();
			}else{
				for(String uri : fileLists)
					Log.d("LYK", "selected URI=" + uri);
				Intent intent = new Intent();
				intent.putExtra("selected_list", fileLists);
				setResult(RESULT_OK, intent);
				finish();
				return;
			}
			break;
		case R.id.album_back_button:
			finish();
			break;
		case R.id.album_camera_button:
			Intent intent = new Intent();
			intent.putExtra("click","camera");
			// The camera choice comes back as RESULT_CANCELED with "click" set to "camera", so the
			// caller must check that extra to tell it from a plain cancel.
			setResult(RESULT_CANCELED, intent);
			finish();
			break;
		case R.id.album_move_button:
			// Switching albums drops the current selection, so both the grid's count and the
			// counter text are reset to "0 / max" before the chooser opens.
			mAlbumGridView.initSelectCount();
			initSelectCountAndMaxDisplay();
			
			Intent intentA = new Intent(this, ListAlbumActivity.class);
			startActivityForResult(intentA, MainActivity.REQUEST_ALBUM_LIST);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful album choice with a non-empty title changes the title and reloads the
		// grid; a cancel leaves the current album showing.
		if(resultCode == RESULT_OK) {
			if(requestCode == MainActivity.REQUEST_ALBUM_LIST) {
				String title = data.getStringExtra("title");
				if(title != null && !title.equals("")){
					mTitleTv.setText(title);
					mAlbumGridView.refreshAlbum();
				}
			}
		}
	}
	
	private void initSelectCountAndMaxDisplay(){
		mCountDisplayTv.setText("0 / "+mSelectMaxCount);
	}
}
