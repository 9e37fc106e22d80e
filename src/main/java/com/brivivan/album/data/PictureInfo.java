/*
 * Mutable record for one picture: content URI, numeric id, int degree, file URI, file path and
 * thumbnail URI, each exposed through a getter and setter pair with no checks on the values.
 */
package com.brivivan.album.data;

public class PictureInfo {
	private String contentUri;
	private long id;
	private String filePath;
	private int degree;
	private String thumbUri;

    private String fileUri;

	/**
	 * thumbUri starts as an empty string rather than null.
	 */
	public PictureInfo( String contentUri, long id, int degree, String fileUri) {
		// filePath is the only field the constructor leaves unset, so getFilePath returns null
		// until setFilePath runs.
		this.contentUri = contentUri;
		this.id  = id;
		this.degree = degree;
		this.thumbUri = "";
        this.fileUri = fileUri;
	}

    public String getFileUri(){
        return this.fileUri;
    }
    public void setFileUri( String uri ){
        this.fileUri = uri;
    }

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}


	public String getThumbUri() {
		return thumbUri;
	}

	public void setThumbUri(String thumbUri) {
		this.thumbUri = thumbUri;
	}

	public int getDegree() {
		return degree;
	}
	public void setDegree(int degree) {
		this.degree = degree;
	}
	public String getContentUri() {
		return contentUri;
	}
	public void setContentUri(String contentUri) {
		this.contentUri = contentUri;
	}
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
}
