/*
 * Shows the pictures of the current album directory, as served by AlbumController, in a
 * three-column grid and lets the user pick up to a set number of them, numbering each pick in tap
 * order. Tapping an unpicked cell appends a Select of position and number to selectedList and
 * shows that number on the cell. Tapping a picked cell drops it and lowers every higher number by
 * one, so the numbers in the list stay 1..n. The adapter rebuilds badges from selectedList in each
 * getView, so that list, not the views, is the record. setImageOption must run before startAlbum,
 * and getSelectedList turns the picks into file URIs.
 */
package com.brivivan.album;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.opengl.GLES10;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivivan.album.controller.AlbumController;
import com.brivivan.album.data.Select;
import com.brivivan.album.util.AlbumImageLoaderConfig;
import com.brivivan.album.util.L;
import com.brivivan.album.util.ViewHolder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;

public class AlbumGridView extends RelativeLayout {
	public static int SELECT_COUNT_MAX = 10; // 图片选择的最大数
	/**
	 * Static, so it is shared by every AlbumGridView; startAlbum overwrites it with its argument.
	 */
	public static int mSelectCountMax = SELECT_COUNT_MAX;
	public static int SELECT_COUNT_INIT = 1; // 初始化数
	/**
	 * Flags handed to PauseOnScrollListener in applyScrollListener and kept across state saves; by
	 * default loading pauses on fling but not on plain scroll.
	 */
	private boolean pauseOnScroll = false;
	private boolean pauseOnFling = true;

	private GridView listView;

	private ImageAdapter adapter;

	private DisplayImageOptions options;

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private ArrayList<Select> selectedList;

	private static final String STATE_PAUSE_ON_SCROLL = "STATE_PAUSE_ON_SCROLL";
	private static final String STATE_PAUSE_ON_FLING = "STATE_PAUSE_ON_FLING";
	/**
	 * Side of each square thumbnail in pixels, set once in init.
	 */
	private int columnWidth;
	/**
	 * Number the next pick will get, always one more than the count of current picks, so with
	 * three picks it is 4.
	 */
	private int selectCount = SELECT_COUNT_INIT;
	private int usedCount = 0;
	private long lastPictureID;

	// 参数接口
	public OnGridAlbumListener onGridAlbumListener;

	public AlbumGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public AlbumGridView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AlbumGridView(Context context) {
		this(context, null);
	}

	private void init() {
		// The shared ImageLoader must be configured before the adapter calls displayImage, so it
		// is set up here if nothing has done so yet.
		if (!ImageLoader.getInstance().isInited()) {
			AlbumImageLoaderConfig.initImageLoader(getContext());
		}
		selectedList = new ArrayList<Select>();
		addView(LayoutInflater.from(getContext()).inflate(
				R.layout.layout_album_grid, null));
		// A third of the screen width less the item padding, e.g. a 1080 px screen with 30 px
		// padding gives 350 px cells.
		columnWidth = (int) ((getScreenWidth() - getContext().getResources()
				.getDimension(R.dimen.gridview_item_padding)) / 3f);
		adapter = new ImageAdapter();
		listView = (GridView) findViewById(R.id.gridview);
		listView.setAdapter(adapter);
		listView.setSelection(listView.getCount() - 1);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {
				TextView clickViewTv = ViewHolder.get(view, R.id.count_press);
				ArrayList<Select> newSelectList = new ArrayList<Select>();
				// The badge tag holds the cell's pick number, or null when the cell is not picked.
				Integer countClickView = (Integer) clickViewTv.getTag();
				if (countClickView == null) {
					// selectCount passes the max only once max picks exist, e.g. with a max of 10
					// the eleventh tap is refused.
					if (selectCount > mSelectCountMax) {
						// 提示已达上限
						if (onGridAlbumListener != null) {
							onGridAlbumListener
									.onItemSelectedMax(mSelectCountMax);
						}
					} else {

						// The pick is recorded in selectedList as well as on the view, since
						// getView rebuilds badges from the list alone.
						Select s = new Select(position, selectCount);
						selectedList.add(s);
						clickViewTv.setVisibility(View.VISIBLE);
						clickViewTv.setText(String.valueOf(selectCount));
						clickViewTv.setTag(selectCount);
						if (mSelectedRectViewBacgroundColor != -1) {
							view.setBackgroundColor(mSelectedRectViewBacgroundColor);
						} else {
							view.setBackgroundColor(getContext()
									.getResources()
									.getColor(R.color.select_bacground));
						}
						// selectCount - 1 is then reported to the listener as the number of picks.
						selectCount++;
						selectCountAndMaxDisplay();
					}
				} else {
					// Rebuild the list without the tapped pick and lower each higher number by
					// one: with picks 1, 2, 3 and a tap on 2, the result is 1 and 2 (the old 3),
					// and selectCount drops from 4 to 3.
					for (int i = 0; i < selectedList.size(); i++) {
						// Only picked cells on screen carry a tag, since getView clears it on
						// rebind, so this finds the badge of a visible pick and returns null for
						// one scrolled away.
						TextView countView = (TextView) parent
								.findViewWithTag(selectedList.get(i).getCount());

						L.d(
								"ALBUM",
								"select count="
										+ selectedList.get(i).getCount()
										+ ",position="
										+ selectedList.get(i).getPosition());
						if (countView != null) {
							int countOtherView = selectedList.get(i).getCount();
							if (countOtherView > countClickView) {
								countView.setText(String
										.valueOf(countOtherView - 1));
								newSelectList.add(new Select(selectedList.get(
										i).getPosition(), countOtherView - 1));
								countView.setTag(countOtherView - 1);
							} else if (countOtherView < countClickView) {
								newSelectList.add(new Select(selectedList.get(
										i).getPosition(), countOtherView));
							}

							// The tapped pick is not copied into newSelectList, so it drops out;
							// selectCount is lowered only here.
							if (countOtherView == countClickView) {

								countView.setVisibility(View.GONE);
								countView.setTag(null);
								// view is the tapped cell, so its frame goes back to black.
								View relativeLayout = ViewHolder
										.get(view,
												R.id.RL_item_grid_image_layout);
								relativeLayout.setBackgroundColor(Color.BLACK);
								selectCount--;
							}
							selectCountAndMaxDisplay();
						} else {
							// An off-screen pick has no view to update; only its number in the
							// list shifts, and getView shows the new number when it scrolls back.
							int countOtherView = selectedList.get(i).getCount();
							if (countOtherView > countClickView) {
								newSelectList.add(new Select(selectedList.get(
										i).getPosition(), countOtherView - 1));
							} else {
								newSelectList.add(new Select(selectedList.get(
										i).getPosition(), countOtherView));
							}
						}
					}
					// The rebuilt list keeps the old order, which is tap order.
					selectedList = newSelectList;
				}
			}
		});
	}

	/**
	 * -1 means unset and falls back to the colour resources; the same holds for mCountTextColor,
	 * and a null drawable keeps the layout's badge background.
	 */
	private int mSelectedRectViewBacgroundColor = -1;

	private int mCountTextColor = -1;
	private Drawable mCountViewBacgroundDrawable;

	/**
	 * 设置图片加载动画
	 * 
	 * @param imageOnLoading
	 *            加载中显示图片
	 * @param imageForEmptyUri
	 *            加载Uri为空显示图片
	 * @param imageOnFail
	 *            加载失败显示图片
	 */
	public void setImageOption(int imageOnLoading, int imageForEmptyUri,
			int imageOnFail) {
		// Thumbnails are cached in memory only, decoded as RGB_565 and downsampled by powers of
		// two.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(imageOnLoading)
				.showImageForEmptyUri(imageForEmptyUri)
				.showImageOnFail(imageOnFail).cacheInMemory(true)
				.cacheOnDisk(false).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).build();
	}

	/**
	 * 初始化相册
	 * 
	 * @param type
	 *            类型 ("register"/Intent-注册状态使用,"camera"/Intent-相机起动使用)
	 * @param lastPicture
	 *            照相起动 PictureManager ID（PictureManager ID=-1,取得失败）
	 * @param selectCountMax
	 *            选择图片数
	 */
	public void startAlbum(String type, long lastPicture, int selectCountMax) {
		// Nothing is queried or shown until setImageOption has built options.
		if (options == null) {
			L.e("ALBUM",
					"Image Loader not settings. Should need Image Loader Setting");
		} else {
			// The content resolver query runs on each call, before any directory is chosen.
			AlbumController.getInstance()
					.queryFullScanAlbum(getContext().getContentResolver());

			// Any type other than "register" or "camera" leaves the current directory as it is.
			if ("register".equals(type)) {
				// 注册时候显示的是全部的相册图片显示
				AlbumController.getInstance().setAllPictureDirectory();
			} else if ("camera".equals(type)) {
				// 相机的时候显示当前照的图片
				lastPictureID = lastPicture;
				L.d("ALBUM", "lastPicture id=" + lastPictureID);
				if (lastPictureID != -1) {
					// 当前相机所照的相册显示
					String name = AlbumController.getInstance()
							.setCurrentDirectory(lastPictureID);
					L.d("ALBUM",
							"album from camera selected lastPicture directory name="
									+ name);
					// Three outcomes: a non-empty name is reported to the listener, null falls
					// back to all pictures, and an empty string changes nothing.
					if (!TextUtils.isEmpty(name)) {
						if (onGridAlbumListener != null) {
							onGridAlbumListener.onChangePositionAlbum(name);
						}
					} else if (name == null) {
						// 未扫描出来，显示全部相册
						AlbumController.getInstance().setAllPictureDirectory();
					}
				} else {
					// 未取得id,显示全部相册
					AlbumController.getInstance().setAllPictureDirectory();
				}

			}
			// The new max applies from the next tap; picks already made above it are kept.
			mSelectCountMax = selectCountMax;
			adapter.notifyDataSetChanged();
			listView.setSelection(listView.getCount() - 1);
		}
	}

	/**
	 * Reports selectCount - 1, the count of current picks.
	 */
	private void selectCountAndMaxDisplay() {

		if (onGridAlbumListener != null) {
			onGridAlbumListener.onItemSelected(selectCount - 1);
		}
	}

	/**
	 * Positions index the current directory, so the URIs match the picks only while that is the
	 * directory they were made in; the order is tap order.
	 */
	public ArrayList<String> getSelectedList() {
		ArrayList<String> addList = new ArrayList<String>();
		for (int i = 0; i < selectedList.size(); i++) {
			String fileUri = AlbumController.getInstance()
					.getCurrentDirectoryPictureInfo(
							selectedList.get(i).getPosition()).getFileUri();
			addList.add(fileUri);
		}
		return addList;
	}

	public OnGridAlbumListener getOnGridAlbumListener() {
		return onGridAlbumListener;
	}

	public void setOnGridAlbumListener(OnGridAlbumListener onGridAlbumListener) {
		this.onGridAlbumListener = onGridAlbumListener;
	}

	/**
	 * 手动刷新相册
	 */
	public void refreshAlbum() {
		// The scroll to the last cell runs 300 ms later on the UI thread instead of at once.
		adapter.notifyDataSetChanged();
		listView.postDelayed(new Runnable() {

			@Override
			public void run() {
				listView.setSelection(listView.getCount() - 1);
			}
		}, 300);
	}

	/**
	 * 初始化选择图片的情况
	 */
	public void initSelectCount() {
		// Only the list and counter are reset; notifyDataSetInvalidated makes the grid rebind each
		// cell, and getView clears every badge since the list is now empty.
		selectCount = SELECT_COUNT_INIT;
		selectedList.clear();
		adapter.notifyDataSetInvalidated();
	}

	/**
	 * 返回图片选择的最大值
	 * 
	 * @return 数量
	 */
	public int getSelectMax() {
		// The value passed to startAlbum.
		return mSelectCountMax;
	}

	public void onRestoreInstanceState(Bundle savedInstanceState) {
		// Defaults match the field initialisers; this must run before applyScrollListener, which
		// reads the flags once.
		pauseOnScroll = savedInstanceState.getBoolean(STATE_PAUSE_ON_SCROLL, false);
		pauseOnFling = savedInstanceState.getBoolean(STATE_PAUSE_ON_FLING, true);
	}

	public void onSaveInstanceState(Bundle outState) {
		outState.putBoolean(STATE_PAUSE_ON_SCROLL, pauseOnScroll);
		outState.putBoolean(STATE_PAUSE_ON_FLING, pauseOnFling);
	}

	public class ImageAdapter extends BaseAdapter implements
			ImageLoadingListener {
		@Override
		public int getCount() {
			// The count is read from AlbumController on each call, so notifyDataSetChanged is
			// needed after the controller switches directory.
			return AlbumController.getInstance()
					.getCurrentDirectoryPictureCount();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v;
			// Size is set only on newly inflated views; recycled ones keep their square size. The
			// cast needs the image's parent to be a RelativeLayout.
			if (convertView == null) {
				v = LayoutInflater.from(getContext()).inflate(
						R.layout.item_grid_image, parent, false);
				ImageView imageView = ViewHolder.get(v, R.id.image);
				LayoutParams p = (LayoutParams) imageView.getLayoutParams();
				p.height = columnWidth;
				p.width = columnWidth;
				imageView.setLayoutParams(p);

			} else {
				v = convertView;
			}

			RelativeLayout itemGridImageLL = ViewHolder.get(v,
					R.id.RL_item_grid_image_layout);
			TextView countPressTv = ViewHolder.get(v, R.id.count_press);
			// A recycled view keeps the badge and tag of the cell it last showed, so both are
			// cleared before the loop below restores them.
			countPressTv.setVisibility(View.GONE);
			countPressTv.setTag(null);
			if (mCountTextColor != -1) {
				countPressTv.setTextColor(mCountTextColor);
			}

			if (mCountViewBacgroundDrawable != null) {
				countPressTv.setBackground(mCountViewBacgroundDrawable);
			}

			itemGridImageLL.setBackgroundColor(Color.BLACK);
			ImageView imageView = ViewHolder.get(v, R.id.image);
			ImageViewAware imageViewAware = new ImageViewAware(imageView);
			// Passing this as listener routes failures and finished images through the callbacks
			// below.
			imageLoader.displayImage(AlbumController
					.getInstance().getPictureFileUri(position),
					imageViewAware, options, this);
			// Restores badge, tag and highlight from selectedList, which is how a pick survives
			// scrolling.
			for (int i = 0; i < selectedList.size(); i++) {
				if (selectedList.get(i).getPosition() == position) {
					countPressTv.setTag(selectedList.get(i).getCount());
					countPressTv.setVisibility(View.VISIBLE);
					countPressTv.setText(String.valueOf(selectedList.get(i)
							.getCount()));
					if (mSelectedRectViewBacgroundColor != -1) {
						itemGridImageLL
								.setBackgroundColor(mSelectedRectViewBacgroundColor);
					} else {
						itemGridImageLL
								.setBackgroundResource(R.drawable.tab_background_color);
					}
				}
			}

			return v;
		}

		@Override
		public void onLoadingStarted(String imageUri, View view) {

		}

		@Override
		public void onLoadingFailed(String imageUri, View view,
				FailReason failReason) {
			// Falls back to decoding the URI's path from disk at 1/16 of each side, e.g. a
			// 4000x3000 photo comes back about 250x187; if decodeFile returns null, the image is
			// cleared.
			Uri uri = Uri.parse(imageUri);
			BitmapFactory.Options option = new BitmapFactory.Options();
			option.inSampleSize = 16;
			Bitmap bitmap = BitmapFactory.decodeFile(uri.getPath(), option);
			ImageView ivImageView = (ImageView) view;
			ivImageView.setImageBitmap(bitmap);
		}

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// The shown image is replaced only when it is at least 4288 wide or 2848 high.
			AlbumGridView.resizeLargeBitmap(loadedImage, (ImageView) view);
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {

		}
	}

	public static boolean resizeLargeBitmap(Bitmap bm, ImageView targetView) {
		// Either side reaching its bound triggers scaling, e.g. 4288x1000 is scaled but 4287x2847
		// is not.
		if (bm.getWidth() < 4288 && bm.getHeight() < 2848) {
			return false; // Safe size, do not touch
		}

		// Scale the image down to the OpenGL max texture size (at least 2048)
		// in order to prevent out of memory or another crash
		int[] params = new int[1];
		// params starts at 0, so if the query leaves it untouched, the 2048 floor below is used.
		GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, params, 0);
		int maxBitmapSize = params[0];
		maxBitmapSize = Math.max(maxBitmapSize, 2048);

		// Both sides are divided by the larger rounded-up ratio, e.g. 5000x3000 with limit 4096
		// gives ratios 2 and 1 and a 2500x1500 result, so the aspect ratio is kept.
		int widthRatio = (int) Math.ceil(bm.getWidth() / (float)maxBitmapSize);
		int heightRatio = (int) Math.ceil(bm.getHeight() / (float)maxBitmapSize);
		int ratio = Math.max(widthRatio, heightRatio);

		// A ratio of 1 still makes a same-size copy, e.g. 4300x3000 with a limit of 8192;
		// filtering is off.
		Bitmap newBitmap = Bitmap.createScaledBitmap(bm, bm.getWidth()
				/ ratio, bm.getHeight() / ratio, false);
		targetView.setImageBitmap(newBitmap);

		return true;
	}

	public void applyScrollListener() {
		// Replaces any scroll listener; the flags are read now, so a later restore needs another
		// call.
		listView.setOnScrollListener(new PauseOnScrollListener(imageLoader,
				pauseOnScroll, pauseOnFling));
	}

	@SuppressLint("NewApi")
	public int getScreenWidth() {
		Display display = ((WindowManager) getContext().getSystemService(
				Context.WINDOW_SERVICE)).getDefaultDisplay();
		Point point = new Point();
		try {
			display.getSize(point);
		} catch (NoSuchMethodError ignore) {
			point.x = display.getWidth();
			point.y = display.getHeight();
		}
		return point.x;
	}

	/**
	 * 图片选择后的回调
	 */
	public interface OnGridAlbumListener {
		/**
		 * Called after a pick and, on a removal, once for each pick still on screen, each time
		 * with the count at that moment.
		 */
		public void onItemSelected(int selectCount);

		/**
		 * Gets mSelectCountMax when a tap is refused.
		 */
		public void onItemSelectedMax(int maxSelectCount);

		/**
		 * Gets the directory name chosen for the camera picture in startAlbum.
		 */
		public void onChangePositionAlbum(String directoryName);

	}

}
