/*
 * Serves files bundled in the application's assets through a content provider, mapping each URI
 * path to an asset name. onCreate caches the AssetManager that openAssetFile, openTypedAssetFile
 * and query all read, so it must run before them. Both open methods return the asset's descriptor
 * or throw FileNotFoundException with a localized message. Query returns a single row describing
 * the file, including its size when it can be measured. Insert, update, delete and openFile do
 * nothing and return null or 0.
 */
package com.mivorio.dev129559.app192205;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Content Provider serving files from the application's assets.
 */
public class FileAssetProvider extends ContentProvider {
	/**
	 * Formats the URI into the unable_to_open_file string resource.
	 */
	private static String getErrorMessage(Uri uri) {
		return MivorioApplication.getInstance().getString(R.string.unable_to_open_file, uri);
	}

	private AssetManager assetManager;

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		// Every URI is reported as JPEG, whatever the asset holds.
		return "image/jpeg";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public boolean onCreate() {
		assetManager = getContext().getAssets();
		return true;
	}

	@Override
	public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
		// The asset name is the URI path minus its leading slash, e.g. a URI with path
		// "/img/a.jpg" opens asset "img/a.jpg".
		// A URI without a path names no asset.
		String fileName = uri.getPath() == null || uri.getPath().isEmpty() ? null : uri.getPath().substring(1);
		if (fileName == null) {
			throw new FileNotFoundException(getErrorMessage(uri));
		}

		try {
			return assetManager.openFd(fileName);
		} catch (IOException ex) {
			throw new FileNotFoundException(getErrorMessage(uri));
		}
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) {
		return null;
	}

	@Override
	public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts) throws FileNotFoundException {
		// Uses the same path-to-asset mapping and failure handling as openAssetFile; the MIME
		// filter and options are ignored.
		String fileName = uri.getPath() == null || uri.getPath().isEmpty() ? null : uri.getPath().substring(1);
		if (fileName == null) {
			throw new FileNotFoundException(getErrorMessage(uri));
		}

		try {
			return assetManager.openFd(fileName);
		} catch (IOException ex) {
			throw new FileNotFoundException(getErrorMessage(uri));
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		String fileName = uri.getPath() == null || uri.getPath().isEmpty() ? null : uri.getPath().substring(1);
		// Length stays 0 when the path is missing, the asset can't be opened, or it is empty; open
		// failures are swallowed so a row is still returned.
		long length = 0;
		if (fileName != null) {
			try {
				AssetFileDescriptor fd = assetManager.openFd(fileName);
				if (fd != null) {
					length = fd.getLength();
					try {
						fd.close();
					} catch (IOException ignored) {
					}
				}
			} catch (IOException ignored) {
			}
		}

		String[] cols;
		// With no known length the SIZE column is left out entirely instead of being reported as
		// 0; DATA holds the last path segment, not a filesystem path.
		if (length == 0)
			cols = new String[]{
					MediaStore.Images.Media.DISPLAY_NAME,
					MediaStore.Images.Media.MIME_TYPE,
					MediaStore.MediaColumns.DATA
			};
		else
			cols = new String[]{
					MediaStore.Images.Media.DISPLAY_NAME,
					MediaStore.Images.Media.SIZE,
					MediaStore.Images.Media.MIME_TYPE,
					MediaStore.MediaColumns.DATA
			};
		MatrixCursor result = new MatrixCursor(cols);
		if (length == 0)
			result.addRow(new Object[]{uri.getLastPathSegment(), "image/jpeg", uri.getLastPathSegment()});
		else
			result.addRow(new Object[]{uri.getLastPathSegment(), length, "image/jpeg", uri.getLastPathSegment()});
		return result;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
