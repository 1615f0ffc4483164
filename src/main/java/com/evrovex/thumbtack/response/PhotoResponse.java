package com.evrovex.thumbtack.response;

/**
 * Reply of the image upload CGI: the stored file name (no envelope).
 */
public class PhotoResponse {

	/**
	 * Read straight from the reply body, which has no BaseResp envelope.
	 */
	private String filename;

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}
}
