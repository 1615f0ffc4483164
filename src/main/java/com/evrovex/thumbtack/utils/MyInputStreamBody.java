package com.evrovex.thumbtack.utils;

import org.apache.http.entity.mime.content.InputStreamBody;

import java.io.InputStream;

/**
 * InputStreamBody whose length is known, so the multipart entity gets a content length
 * (InputStreamBody itself always answers -1).
 */
public class MyInputStreamBody extends InputStreamBody {

	/**
	 * Stays -1, meaning unknown, until setLength; a set length must equal the bytes the stream
	 * yields.
	 */
	private long length = -1;

	public MyInputStreamBody(InputStream in, String filename) {
		super(in, filename);
	}

	public void setLength(long length) {
		this.length = length;
	}

	@Override
	public long getContentLength() {
		return length;
	}
}
