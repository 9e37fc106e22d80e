package com.brivivan.album.data;

/**
 * A picked grid cell: its position in the current directory and its pick number.
 */
public class Select {
	private int position;
	private int count;

	public Select(int position, int count) {
		this.position = position;
		this.count = count;
	}

	public int getPosition() {
		return position;
	}

	public int getCount() {
		return count;
	}
}
