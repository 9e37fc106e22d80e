package com.brivivan.album.data;

import java.util.ArrayList;

/**
 * One MediaStore bucket: its id and name, the picture it was found with, and the pictures the
 * controller adds to it.
 */
public class Album {
	private String id;
	private String name;
	private PictureInfo firstPictureInfo;
	private ArrayList<PictureInfo> pictures = new ArrayList<PictureInfo>();

	public Album(String id, String name, PictureInfo firstPictureInfo) {
		this.id = id;
		this.name = name;
		this.firstPictureInfo = firstPictureInfo;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public ArrayList<PictureInfo> getPictures() {
		return pictures;
	}

	public PictureInfo getFirstPictureInfo() {
		return firstPictureInfo;
	}

	public long getImageID() {
		return firstPictureInfo.getId();
	}
}
