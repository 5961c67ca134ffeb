/*
 * Gathers image information from the device's external MediaStore and from plain directory
 * listings. Most members are static helpers: they return photo paths newest first, group photos by
 * parent directory, count or list the image files in a folder, and sort folders by photo count. A
 * lazily held single instance keeps a Context and ContentResolver set by init, which getThumbnails
 * needs. The AsyncTask base does no work, since doInBackground returns null. MediaStore queries
 * pick images by MIME type, while directory listings pick them by filename suffix.
 */
package com.miritix.k12.utils.loadLocalImg;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Images.Media;
import android.provider.MediaStore.Images.Thumbnails;

import com.miritix.k12.model.PhotoCatalogEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class PhotoHelper extends AsyncTask<Object, Object, Object> {
	private Context mContext;
	private ContentResolver mResolver;
	
	/**
	 * The holder class delays creating the instance until getInstance first loads it.
	 */
	private static class PhotoHelperHolder {
		private final static PhotoHelper INSTANCE = new PhotoHelper();
	}
	
	public static final PhotoHelper getInstance() {
		return PhotoHelperHolder.INSTANCE;
	}
	
	public void init(Context context) {
		// Only the first context is kept; later calls leave the stored resolver unchanged.
		if (mContext == null) {
			mContext = context;
			mResolver = context.getContentResolver();
		}
	}
	
	public void getThumbnails() {
        String[] projection = new String[] {
                Thumbnails.IMAGE_ID, Thumbnails.DATA
        };
        // Uses mResolver, so init must have been called first.
        Cursor cursor = Thumbnails.queryMiniThumbnails(mResolver, Thumbnails.EXTERNAL_CONTENT_URI, Thumbnails.MINI_KIND, projection);
        // Reads each row but discards the values.
        if (cursor != null && cursor.moveToFirst()) {
            do {
                cursor.getInt(cursor.getColumnIndex(Thumbnails.IMAGE_ID));
                cursor.getString(cursor.getColumnIndex(Thumbnails.DATA));
            } while (cursor.moveToNext());
            cursor.close();
        } else if (cursor != null) {
            cursor.close();
        }
	}
	
	/**
	 * get all photo path, newest first, at most maxCount
	 * @param context
	 * @return
	 */
	public static List<String> getAllPhotoPath(Context context, int maxCount) {
		List<String> photoPaths = new ArrayList<>();
		
		Uri mImageUri = Images.Media.EXTERNAL_CONTENT_URI;
		String key_MIME_TYPE = Media.MIME_TYPE;
		String key_DATA = Media.DATA;
		
		ContentResolver contentResolver = context.getContentResolver();
		// The selection matches any of the three MIME types. DATE_MODIFIED is given with no
		// direction, so the rows come oldest first.
		Cursor cursor = contentResolver.query(mImageUri, new String[] {key_DATA},
				key_MIME_TYPE + "=? or " + key_MIME_TYPE + "=? or " + key_MIME_TYPE + "=?",
				new String[] { "image/jpg", "image/jpeg", "image/png" },
				Media.DATE_MODIFIED);
		// Starting at the last row and moving backwards yields the newest photos first.
		if (cursor != null && cursor.moveToLast()) {
			do {
				String path = cursor.getString(0);				
				photoPaths.add(path);
			} while (cursor.moveToPrevious() && photoPaths.size() < maxCount);
			cursor.close();
		} else if (cursor != null) {
			cursor.close();
		}
		return photoPaths;
	}
	
	/**
	 * get all photo directories with their photo paths
	 * @param context
	 * @return
	 */
	public static List<PhotoCatalogEntity> getAllPhotoDirectorys(Context context) {
		List<PhotoCatalogEntity> photoDirectoryList = new ArrayList<PhotoCatalogEntity>();
		
		Uri mImageUri = Images.Media.EXTERNAL_CONTENT_URI;
		String key_MIME_TYPE = Media.MIME_TYPE;
		String key_DATA = Media.DATA;
		
		ContentResolver contentResolver = context.getContentResolver();
		Cursor cursor = contentResolver.query(mImageUri, new String[] {key_DATA},
				key_MIME_TYPE + "=? or " + key_MIME_TYPE + "=? or " + key_MIME_TYPE + "=?",
				new String[] { "image/jpg", "image/jpeg", "image/png" },
				Media.DATE_MODIFIED);
		if (cursor != null && cursor.moveToLast()) {
			// Maps each parent directory path to its index in photoDirectoryList, so each
			// directory gets one entity and later photos are appended to it.
			HashMap<String, Integer> tempMap = new HashMap<String, Integer>();
			do {
				String path = cursor.getString(0);
				File imageFile = new File(path);
				String parentPath = imageFile.getParentFile().getAbsolutePath();
				if (!tempMap.containsKey(parentPath)) {
					PhotoCatalogEntity pd = new PhotoCatalogEntity(parentPath);
					pd.addPhotoPath(path);
					photoDirectoryList.add(pd);
					// Directories appear in the order their newest photo is read, and each
					// directory's paths stay newest first. For example, rows read as /a/3.jpg,
					// /b/2.jpg, /a/1.jpg give [/a: 3.jpg, 1.jpg] and [/b: 2.jpg].
					tempMap.put(parentPath, photoDirectoryList.size() - 1);
				} else {
					photoDirectoryList.get(tempMap.get(parentPath)).addPhotoPath(path);
				}
			} while (cursor.moveToPrevious());
			cursor.close();
		} else if (cursor != null) {
			cursor.close();
		}
		
		return photoDirectoryList;
	}

    /**
     * count the images in a directory
     *
     * @param file
     * @return
     */
    public static int getPhotoCount(File file) {
        int count = 0;
        if (file != null) {            
            File[] files = file.listFiles();
            for (File temp : files) {
                // Counts by filename suffix only, so the result can differ from what MediaStore
                // lists for the folder.
                if (isImage(temp.getName())) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * get first image path
     *
     * @param file
     * @return
     */
    public static String getFirstPhotoPath(File file) {
        if (file != null) {
            File[] files = file.listFiles();
            // Scans the listFiles array from its end and returns the first image found there.
            // File.listFiles gives no particular order, so which file is returned depends on the
            // file system.
            for (int i = files.length - 1; i >= 0; i--) {
                File temp = files[i];
                if (isImage(temp.getName())) {
                    return temp.getAbsolutePath();
                }
            }
        }
        return null;
    }

    public static boolean isImage(String fileName) {
        // The suffix check is case-sensitive, so names ending in .JPG or .PNG are not treated as
        // images.
        return fileName.endsWith(".jpg") || fileName.endsWith(".jpeg") || fileName.endsWith(".png");
    }

    /**
     * get image path by dir
     *
     * @param directory
     * @return
     */
    public static ArrayList<String> getImagePathByDirectory(String directory) {
        ArrayList<String> paths = null;
        File file = new File(directory);
        String[] fileNames = file.list();
        // Returns null when the directory lists nothing or cannot be listed, and an empty list
        // when it holds files but none of them are images.
        if (fileNames != null && fileNames.length > 0) {
            paths = new ArrayList<String>();
            for (int i = fileNames.length - 1; i >= 0; i--) {
                if (isImage(fileNames[i])) {
                    // Builds each path by joining the given directory string, a separator and the
                    // name, in reverse listing order.
                    paths.add(directory + File.separator + fileNames[i]);
                }
            }
        }
        return paths;
    }

    public static List<PhotoCatalogEntity> descByPhotoCount(List<PhotoCatalogEntity> list) {
        Collections.sort(list, new Comparator<PhotoCatalogEntity>() {
            @Override
            public int compare(PhotoCatalogEntity lhs, PhotoCatalogEntity rhs) {
                // Comparing rhs to lhs gives descending counts; for example, counts 3, 7, 5 become
                // 7, 5, 3. The list is sorted in place and the same object is returned.
                return Integer.valueOf(rhs.getPhotoCount()).compareTo(Integer.valueOf(lhs.getPhotoCount()));
            }
        });
        return list;
    }

	@Override
	protected Object doInBackground(Object... params) {
		// Returns null without doing any work, so executing this task has no effect.
		return null;
	}
}
