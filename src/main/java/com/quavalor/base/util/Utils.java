/*
 * Resolves a picked document's Uri to a file path through one shared instance. Storage-document
 * ids are joined to the external storage root. Download and media document ids, and plain content
 * Uris, are looked up through data for their _data column. File Uris give their own path.
 */
package com.quavalor.base.util;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * Turns a picked document's Uri into a file path.
 */
public class Utils {
	private static final Utils instance = new Utils();

	public static Utils getInstance() {
		return instance;
	}

	/** The file path behind a document, content or file Uri, or null when there is none. */
	public String getPath(Context context, Uri uri) {
		if (DocumentsContract.isDocumentUri(context, uri)) {
			// Document ids split at the colon into a type and a rest, e.g. "primary:DCIM/a.jpg"
			// gives the path root + "/DCIM/a.jpg".
			String[] split = DocumentsContract.getDocumentId(uri).split(":");
			switch (uri.getAuthority()) {
			case "com.android.externalstorage.documents":
				return "primary".equalsIgnoreCase(split[0])
						? Environment.getExternalStorageDirectory() + "/" + split[1] : null;
			case "com.android.providers.downloads.documents":
				// The last id part is parsed as a number and appended to the public downloads Uri;
				// an id that is not numeric throws NumberFormatException.
				return data(context, ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"),
						Long.parseLong(split[split.length - 1])), null, null);
			case "com.android.providers.media.documents":
				// Any media type other than video or audio is looked up among images.
				Uri base = "video".equals(split[0]) ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
						: "audio".equals(split[0]) ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
						: MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				return data(context, base, "_id=?", new String[] { split[1] });
			}
			// Document Uris from any other provider give null.
			return null;
		}
		if ("content".equalsIgnoreCase(uri.getScheme())) {
			return data(context, uri, null, null);
		}
		return "file".equalsIgnoreCase(uri.getScheme()) ? uri.getPath() : null;
	}

	private String data(Context context, Uri uri, String selection, String[] args) {
		// Only _data is requested, so it is column 0; an empty result gives null, and the cursor
		// is closed either way.
		Cursor cursor = context.getContentResolver().query(uri, new String[] { "_data" }, selection, args, null);
		if (cursor == null) {
			return null;
		}
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}
}
