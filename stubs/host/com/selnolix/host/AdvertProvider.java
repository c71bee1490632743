package com.selnolix.host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Stand-in for the advert manager (another app): its provider answers the splash advert's query
 * with the folder that holds the advert picture, a blank image it writes, or with no row when
 * {@link #folder} is null (no advert).
 */
public class AdvertProvider extends ContentProvider {
	public static final String AUTHORITY = "com.selnolix.advertmanager.advert";
	public static File folder;

	/** Makes the advert folder with one blank picture, as the advert manager keeps it. */
	public static void showAdvert() throws IOException {
		folder = new File(System.getProperty("java.io.tmpdir"), "advert");
		folder.mkdirs();
		ImageIO.write(new BufferedImage(192, 108, BufferedImage.TYPE_INT_RGB), "png", new File(folder, "splash.png"));
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
		MatrixCursor cursor = new MatrixCursor(new String[] { "advert_localdir" });
		if (folder != null) cursor.addRow(new Object[] { folder.getPath() });
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
