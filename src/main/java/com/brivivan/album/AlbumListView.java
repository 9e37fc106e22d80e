/*
 * Shows the photo albums held by the AlbumController singleton as a list, one row per album, with
 * a thumbnail loaded through Universal Image Loader and the album name followed by its picture
 * count. setImageOption must be called before startAlbum, or no adapter is set and only an error
 * is logged. Tapping a row makes that album the controller's current directory, then passes its
 * name to the listener. The pause flags travel through saved state but only take effect when
 * applyScrollListener builds the scroll listener.
 */
package com.brivivan.album;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivivan.album.controller.AlbumController;
import com.brivivan.album.data.Album;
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

/**
 * 이 클래스가 호출 되면 디렉토리 리스트가 보여짐.
 * **/
public class AlbumListView extends RelativeLayout {
	/**
	 * Shared singleton, used both by the adapter to display thumbnails and by the pause-on-scroll
	 * listener.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	public OnListAlbumListener onAlbumListener;

	protected static final String STATE_PAUSE_ON_SCROLL = "STATE_PAUSE_ON_SCROLL";
	protected static final String STATE_PAUSE_ON_FLING = "STATE_PAUSE_ON_FLING";

	private DisplayImageOptions options;
	/**
	 * Defaults here match the fallbacks in onRestoreInstanceState; changing them after
	 * applyScrollListener does not affect a listener already installed.
	 */
	private boolean pauseOnScroll = false;
	private boolean pauseOnFling = true;

	private AbsListView listView;

	/**
	 * Interface definition for a callback to be invoked when an album in the
	 * list is selected.
	 */
	public interface OnListAlbumListener {
		/**
		 * Callback method to be invoked when an album item has been clicked.
		 */
		void onItemSelected(String albumName);
	}

	public AlbumListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public AlbumListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AlbumListView(Context context) {
		this(context, null);
	}

	private void init() {
		// The loader is a process-wide singleton, so configuration runs only on the first view
		// created; displayImage in the adapter needs it configured.
		if (!ImageLoader.getInstance().isInited())
			AlbumImageLoaderConfig.initImageLoader(getContext());

		View view = LayoutInflater.from(getContext()).inflate(
				R.layout.layout_album_list, null);
		addView(view);
		// The inflated layout must contain a ListView with id android.R.id.list, otherwise the
		// next call throws on a null view.
		listView = (ListView) findViewById(android.R.id.list);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				// The row position is used as the controller's album index, which holds because
				// the adapter counts rows from that same list. The directory is switched before
				// the listener runs so the controller already points at the chosen album when the
				// listener reacts.
				AlbumController.getInstance().setCurrentDirectory(position);
				String albumName = AlbumController.getInstance()
						.getAlbum(position).getName();
				L.d("ALBUM",
						"list album selected picture directory name="
								+ albumName);
				if (onAlbumListener != null)
					onAlbumListener.onItemSelected(albumName);
			}
		});
	}

	public void startAlbum() {
		// Guards against a null options object, so startAlbum does nothing useful until
		// setImageOption has run.
		if (options == null)
			L.e("ALBUM",
					"Image Loader not settings. Should need Image Loader Setting");
		else
			listView.setAdapter(new ItemAdapter());
		
	}

	public void setImageOption(int imageOnLoading, int imageForEmptyUri,
			int imageOnFail) {
		// Caches in memory only. RGB_565 uses 2 bytes per pixel instead of 4, and power-of-two
		// sampling shrinks large photos cheaply, which keeps many list thumbnails affordable.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(imageOnLoading)
				.showImageForEmptyUri(imageForEmptyUri)
				.showImageOnFail(imageOnFail).cacheInMemory(true)
				.cacheOnDisk(false).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).build();
	}

	public OnListAlbumListener getOnAlbumListener() {
		return onAlbumListener;
	}

	public void setOnAlbumListener(OnListAlbumListener albumListener) {
		onAlbumListener = albumListener;
	}

	public void onRestoreInstanceState(Bundle savedInstanceState) {
		// The Bundle must be non-null; missing keys fall back to no pause while scrolling and
		// pause while flinging.
		pauseOnScroll = savedInstanceState.getBoolean(STATE_PAUSE_ON_SCROLL,
				false);
		pauseOnFling = savedInstanceState
				.getBoolean(STATE_PAUSE_ON_FLING, true);
	}

	public void onSaveInstanceState(Bundle outState) {
		outState.putBoolean(STATE_PAUSE_ON_SCROLL, pauseOnScroll);
		outState.putBoolean(STATE_PAUSE_ON_FLING, pauseOnFling);
	}

	public void applyScrollListener() {
		listView.setOnScrollListener(new PauseOnScrollListener(imageLoader,
				pauseOnScroll, pauseOnFling));
	}

	/**
	 * Reads the controller live on every call, so the row count and contents follow whatever album
	 * list the controller currently holds; items and ids are just positions.
	 */
	class ItemAdapter extends BaseAdapter implements ImageLoadingListener {

		@Override
		public int getCount() {
			return AlbumController.getInstance().getDirectoryCount();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				view = LayoutInflater.from(getContext()).inflate(
						R.layout.item_list_image, parent, false);
			}

			ImageView listIV = ViewHolder.get(view, R.id.IV_thumbnail_image);
			TextView directoryNameTV = ViewHolder.get(view,
					R.id.TV_directory_name);
			TextView directoryPictureCountTV = ViewHolder.get(view,
					R.id.TV_picture_count);

			// The row thumbnail is the album's last picture, its newest, as the MediaStore query
			// orders pictures by date taken.
			String uri = AlbumController.getInstance()
					.getAlbumLastPictureFileUri(position);

			ImageViewAware imageAware = new ImageViewAware(listIV);
			// Passing the adapter as listener lets onLoadingFailed substitute a directly decoded
			// bitmap.
			imageLoader.displayImage(uri, imageAware, options, this);

			// 앨범 썸네일 부분
			Album album = AlbumController.getInstance().getAlbum(position);
			// For an album named Camera with 12 pictures the text is "Camera (12)" and the span
			// runs from 6 to 11, colouring " (12)" including its leading space.
			String directoryName = album.getName() + " ("
					+ album.getPictures().size() + ")";
			// # 강조
			SpannableStringBuilder sp = new SpannableStringBuilder(
					directoryName);
			sp.setSpan(
					new ForegroundColorSpan(getContext().getResources()
							.getColor(R.color.album_in_count_text)), album
							.getName().length(), directoryName.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			directoryNameTV.setText(sp);
			return view;
		}

		@Override
		public void onLoadingStarted(String imageUri, View view) {
		}

		@Override
		public void onLoadingFailed(String imageUri, View view,
				FailReason failReason) {
			Uri uri = Uri.parse(imageUri);
			BitmapFactory.Options option = new BitmapFactory.Options();
			option.inSampleSize = 16;
			Bitmap bitmap = BitmapFactory.decodeFile(uri.getPath(), option);
			((ImageView) view).setImageBitmap(bitmap);
		}

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
		}
	}
}
