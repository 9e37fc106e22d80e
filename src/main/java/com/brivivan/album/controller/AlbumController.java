package com.brivivan.album.controller;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Images.Media;

import com.brivivan.album.data.Album;
import com.brivivan.album.data.PictureInfo;
import com.brivivan.album.util.L;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 전체 디렉토리 정보를 관리 하기 위한 클래스. 공유 인스턴스는 getInstance() 함수를 통해서 얻는다.
 * 
 * */
public class AlbumController {
	/**
	 * Every column read by name in queryFullScanAlbum must be listed here. A column missing from
	 * the projection makes getColumnIndex return -1.
	 */
	private static final String[] QUERY_PROJECTION = { MediaStore.Files.FileColumns._ID,
			Media.BUCKET_ID, Media.BUCKET_DISPLAY_NAME, Media.DATE_TAKEN, MediaStore.MediaColumns.DATA,
			MediaStore.MediaColumns.ORIENTATION };

	// 객체 생성에만 사용하는 변수.
	private static AlbumController mAlbumController;

	// 디렉토리 정보를 가지고 있는 List자료구조
	private ArrayList<Album> mAlbumsList = new ArrayList<Album>();

	// 현제 디렉토리의 사진 객체 id. 즉 해당 디렉토리가 선택되면 리스트에 있는 디렉토리 정보를 보여줌.
	private ArrayList<PictureInfo> mPictureIds = new ArrayList<PictureInfo>();

	// 전체 사진을 다 보여줄때 사용하기 위해 가지고 있는 사진 파일 정보.
	private ArrayList<PictureInfo> mAllPictureIds = new ArrayList<PictureInfo>();

	private OnClickDoAddListener mOnClickDoAddListener;

	/**
	 * 파일 Uri에 해당하는 사진의 회전 각도를 리턴한다.
	 * 
	 * **/
	public int getPictureDegree(String fileuri) {
		int degree = 0;
		String dirname;
		Uri uri = Uri.parse(fileuri);
		List<String> pathUri = uri.getPathSegments();
		dirname = pathUri.get(pathUri.size() - 2);

		L.d("ALBUM", "degree dirname=" + dirname);
		for (Album a : mAlbumsList) {
			// Albums are matched by display name, not bucket id. If two folders share a name, both
			// are searched, and the last match wins because break only leaves the inner loop.
			if (a.getName().equals(dirname)) {
				for (PictureInfo p : a.getPictures()) {
					if (p.getFileUri().equals(fileuri)) {
						degree = p.getDegree();
						break;
					}
				}
			}
		}
		// This stays 0 when no picture matches.
		return degree;
	}

	/**
	 * 회전 기능을 위한 디그리 처리
	 * 
	 * **/
	public int getAlbumFirstPictureDegree(String fileuri) {
		int degree = 0;

		for (Album a : mAlbumsList) {
			if (a.getFirstPictureInfo().getFileUri().equals(fileuri)) {
				L.d("ALBUM", "degree=" + a.getFirstPictureInfo().getDegree());
				degree = a.getFirstPictureInfo().getDegree();
				break;
			}
		}
		return degree;
	}

	/**
	 * 앨범의 첫번째 사진의 파일 Uri를 가져온다.
	 * 
	 * **/
	public String getAlbumFirstPictureFileUri(int position) {
		Album album = mAlbumsList.get(position);

		return album.getFirstPictureInfo().getFileUri();
	}

	/**
	 * 앨범의 마지막 사진의 파일 Uri를 가져온다.
	 * 
	 * **/
	public String getAlbumLastPictureFileUri(int position) {
		Album album = mAlbumsList.get(position);
		ArrayList<PictureInfo> pictures = album.getPictures();
		// Every album built by queryFullScanAlbum gets at least one picture, so the index here is
		// never negative after a scan.
		PictureInfo picture = pictures.get(pictures.size() - 1);

		return picture.getFileUri();
	}

	// 현제 디렉토리의 리스트를 제작한다.
	public boolean queryFullScanAlbum(ContentResolver resolver) {
		// Oldest first: the grid scrolls to its last cell and an album's row shows its last
		// picture, so the newest picture goes last.
		String orderBy = Media.DATE_TAKEN + " ASC";
		Cursor cursor = resolver.query(Media.EXTERNAL_CONTENT_URI, QUERY_PROJECTION, null, null, orderBy);
		// This list runs parallel to mAlbumsList. The bucket id at index i belongs to the album at
		// index i, and the indexOf lookup below relies on that.
		ArrayList<String> checkDirectory = new ArrayList<String>();
		// Clearing mAllPictureIds also empties mPictureIds when setAllPictureDirectory made them
		// the same list. A list taken from an album keeps its old contents, because each scan
		// builds new Album objects.
		mAlbumsList.clear();
		mAllPictureIds.clear();
		try {
			// A null cursor leaves both lists empty and still returns true.
			if (cursor != null) {
				while (cursor.moveToNext()) {
					String bucket_id = cursor.getString(cursor.getColumnIndex(Media.BUCKET_ID));
					long image_id = cursor.getLong(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
					int orientation = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns.ORIENTATION));
					String path = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
					String picturePath = "file://" + path;
					Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor
							.getLong(cursor.getColumnIndex(MediaStore.Images.Media._ID)));
					PictureInfo pictureInfo = new PictureInfo(uri.toString(), image_id, orientation, picturePath);

					if (checkDirectory.contains(bucket_id) == false) {
						String bucket_name = cursor.getString(cursor.getColumnIndex(Media.BUCKET_DISPLAY_NAME));
						L.d("ALBUM", "bucket_name=" + bucket_name + "(" + mAlbumsList.size() + ")");
						// 디렉토리 정보를 저장
						Album album = new Album(bucket_id, bucket_name, pictureInfo);
						mAlbumsList.add(album);
						checkDirectory.add(bucket_id);
					}
					// 디렉토리 내 사진 정보를 저장
					mAlbumsList.get(checkDirectory.indexOf(bucket_id)).getPictures().add(pictureInfo);
					mAllPictureIds.add(pictureInfo);
				}
				cursor.close();
			}
		} catch (Exception e) {
			L.e("ALBUM", e.getMessage());
			// On failure, the lists keep whatever rows were added before the exception.
			return false;
		}
		return true;
	}

	// 전체 사진을 표시하는 부분
	public void setAllPictureDirectory() {
		// This shares the list rather than copying it, so a later scan changes what mPictureIds
		// holds.
		mPictureIds = mAllPictureIds;
	}

	// 디렉토리의 리스트의 index 기반으로 디렉토리를 변경한다.
	public String setCurrentDirectory(int position) {
		// This shares the album's own list. setThumbUri calls made through mPictureIds change that
		// album's PictureInfo objects.
		mPictureIds = mAlbumsList.get(position).getPictures();
		return mAlbumsList.get(position).getName();
	}

	// 디렉토리의 리스트의 id 기반으로 디렉토리를 변경한다.
	public String setCurrentDirectory(long bucketID) {
		Album album = null;
		String albumName = null;
		// When no album has this id, null is returned and the current directory is left unchanged.
		if ((album = searchAlbum(bucketID)) == null) {
			return albumName;
		}
		mPictureIds = album.getPictures();
		albumName = album.getName();
		return albumName;
	}

	// 현제 디렉토리의 사진개수를 리턴한다.
	public int getCurrentDirectoryPictureCount() {
		return mPictureIds.size();
	}

	// ArrayList<PictureInfo> 클래스 중에서 position값에 맞게 리턴을 한다
	public PictureInfo getCurrentDirectoryPictureInfo(int position) {
		return mPictureIds.get(position);
	}

	// 디렉토리 개수를 리턴한다.
	public int getDirectoryCount() {
		return mAlbumsList.size();
	}

	// 해당 디렉토리의 정보를 리턴한다.
	public Album getAlbum(int position) {
		return mAlbumsList.get(position);
	}

	// 디렉토리의 첫번째 보여줄 썸네일 정보를 가져오기 때문에 이렇게 리턴함.
	// 썸네일 정보가 없을 경우 NULL을 리턴함.
	public Uri getDrectoryThumbnailUri(ContentResolver resolver, int position) {
		Uri thumbnailUri = null;
		Album album = mAlbumsList.get(position);
		// 해당 directory중에 첫번째 사진의 id 값을 기반으로 해당 directory의 thumbnail 정보를 가져온다.
		Cursor miniCursor = resolver.query(Images.Thumbnails.EXTERNAL_CONTENT_URI, null,
				MediaStore.Images.Thumbnails.IMAGE_ID + "=?", new String[] { String.valueOf(album.getImageID()) }, null);
		// A picture with no thumbnail row gives null.
		if (miniCursor.moveToFirst()) {
			thumbnailUri = ContentUris.withAppendedId(Images.Thumbnails.EXTERNAL_CONTENT_URI, miniCursor
					.getLong(miniCursor.getColumnIndex(MediaStore.Images.Thumbnails._ID)));
			L.d("ALBUM", thumbnailUri.toString() + ", " + album.getImageID() + ", "
					+ miniCursor.getLong(miniCursor.getColumnIndex(MediaStore.Images.Thumbnails._ID)));
		}
		miniCursor.close();
		return thumbnailUri;
	}

	// 현제 디렉토리에 몇번째 index를 값을 가져온다.
	public Uri getPictureThumbnailUri(ContentResolver resolver, int position) {
		Uri uri = null;

		// 해당 디렉토리 중에 사진의 id 값을 기반으로 thumnail 정보를 가져온다.
		Cursor miniCursor = resolver.query(Images.Thumbnails.EXTERNAL_CONTENT_URI, null,
				MediaStore.Images.Thumbnails.IMAGE_ID + "=?", new String[] { String.valueOf(mPictureIds.get(position)
						.getId()) }, null);
		// 해당 사진의 썸네일 정보가 있다면 저장한다.
		if (miniCursor.moveToFirst()) {
			uri = ContentUris.withAppendedId(Images.Thumbnails.EXTERNAL_CONTENT_URI, miniCursor.getLong(miniCursor
					.getColumnIndex(MediaStore.Images.Thumbnails._ID)));
			L.d("ALBUM", uri.toString() + "," + mPictureIds.get(position).getContentUri());
			mPictureIds.get(position).setThumbUri(uri.toString());
		} else
			L.d("ALBUM", "Not Thumbnail=" + mPictureIds.get(position).getFilePath());
		miniCursor.close();
		return uri;
	}

	// 현제 디렉토리에서 position값에 맞는 content uri를 가져온다.
	public String getPictureUri(int position) {
		return mPictureIds.get(position).getContentUri();
	}

	// 현제 디렉토리에서 position값에 맞는 파일 uri를 가져온다.
	public String getPictureFileUri(int position) {
		return mPictureIds.get(position).getFileUri();
	}

	// 현재 디렉토리에서 인덱스 번째의 사진 썸네일의 파일 Uri를 리턴한다.
	public Uri getPictureThumbnailFileUri(ContentResolver resolver, int position) {
		Uri thumbnailUri = null;

		// 해당 사진의 id 값을 기반으로 thumnail 정보를 가져온다.
		Cursor miniCursor = resolver.query(Images.Thumbnails.EXTERNAL_CONTENT_URI, null,
				MediaStore.Images.Thumbnails.IMAGE_ID + "=?", new String[] { String.valueOf(mPictureIds.get(position)
						.getId()) }, null);
		// 해당 사진의 썸네일 정보가 있다면 파일 Uri를 만든다.
		if (miniCursor.moveToFirst()) {
			// This builds a file URI from the thumbnail's DATA path instead of a content URI.
			thumbnailUri = Uri.fromFile(new File(miniCursor.getString(miniCursor
					.getColumnIndex(MediaStore.Images.Thumbnails.DATA))));
			L.d("ALBUM", thumbnailUri.toString());
		}
		miniCursor.close();
		return thumbnailUri;
	}

	public interface OnClickDoAddListener {
		public void onClickDoAdd(ArrayList<String> selectedList);
	}

	public OnClickDoAddListener getmOnClickDoAddListener() {
		return mOnClickDoAddListener;
	}

	public void setOnClickDoAddListener(OnClickDoAddListener onClickDoAddListener) {
		mOnClickDoAddListener = onClickDoAddListener;
	}

	public void callDoAdd(ArrayList<String> selectiList) {
		// A listener must be set before this is called.
		mOnClickDoAddListener.onClickDoAdd(selectiList);
	}

	public static AlbumController getInstance() {
		// The instance is created on first call, and all callers share it and its lists.
		if (mAlbumController == null) {
			mAlbumController = new AlbumController();
		}
		return mAlbumController;
	}

	public Album searchAlbum(long bucketID) {
		for (int i = 0; i < mAlbumsList.size(); i++) {
			// Bucket ids are stored as the strings read from BUCKET_ID, so the long is compared in
			// its decimal string form.
			if (mAlbumsList.get(i).getId().equals(String.valueOf(bucketID))) {
				return mAlbumsList.get(i);
			}
		}
		return null;
	}

}
