// Stand-in for the QQ Connect open SDK, which this build cannot have: the keys of a share to Qzone.
package com.tencent.connect.share;

public class QzoneShare {
	public static final String SHARE_TO_QZONE_KEY_TYPE = "req_type";
	public static final int SHARE_TO_QZONE_TYPE_IMAGE_TEXT = 1;
	public static final String SHARE_TO_QZONE_TITLE = "title";
	public static final String SHARE_TO_QZONE_SUMMARY = "summary";
	public static final String SHARE_TO_QZONE_TARGET_URL = "targetUrl";
	/** A list of image URLs. */
	public static final String SHARE_TO_QZONE_IMAGE_URL = "imageUrl";
}
