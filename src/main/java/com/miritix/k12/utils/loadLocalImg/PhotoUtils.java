/*
 * Offers static helpers for finding images. getPhotoCatalogs reads JPEG and PNG entries from the
 * external MediaStore newest first and groups their paths into one entity per parent directory.
 * The file-based helpers count, list or pick the image files in a directory by filename suffix.
 * descByPhotoCount orders such entities by photo count, and getDirectoryInfo returns the last
 * segment of a path.
 */
package com.miritix.k12.utils.loadLocalImg;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Images.Media;

import com.miritix.k12.model.PhotoCatalogEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class PhotoUtils {
    /**
     * 获取所有的图片文件夹，每个文件夹包含其中的图片路径
     * @param context
     * @return
     */
    public static List<PhotoCatalogEntity> getPhotoCatalogs(Context context) {
        List<PhotoCatalogEntity> photoDirectoryList = new ArrayList<PhotoCatalogEntity>();

        Uri mImageUri = Images.Media.EXTERNAL_CONTENT_URI;
        String key_MIME_TYPE = Media.MIME_TYPE;
        String key_DATA = Media.DATA;

        ContentResolver contentResolver = context.getContentResolver();
        // DATE_MODIFIED is given with no direction, so the rows come oldest first; reading from
        // the last row backwards gives newest first.
        Cursor cursor = contentResolver.query(mImageUri, new String[] { key_DATA },
                key_MIME_TYPE + "=? or " + key_MIME_TYPE + "=? or " + key_MIME_TYPE + "=?",
                new String[]{"image/jpg", "image/jpeg", "image/png"},
                Media.DATE_MODIFIED);

        if (cursor != null && cursor.moveToLast()) {
            try {
                // Maps each parent directory to its index in photoDirectoryList, so a repeated
                // directory appends to its existing entity instead of adding a new one.
                HashMap<String, Integer> tempMap = new HashMap<String, Integer>();
                do {
                    String path = cursor.getString(0);
                    File imageFile = new File(path);
                    String parentPath = imageFile.getParentFile().getAbsolutePath();
                    if (!tempMap.containsKey(parentPath)) {
                        PhotoCatalogEntity pd = new PhotoCatalogEntity(parentPath);
                        pd.addPhotoPath(path);
                        photoDirectoryList.add(pd);
                        // For example, rows read as /a/3.jpg, /b/2.jpg, /a/1.jpg give entity /a at
                        // index 0 with 3.jpg then 1.jpg, and entity /b at index 1 with 2.jpg.
                        tempMap.put(parentPath, photoDirectoryList.size() - 1);
                    } else {
                        photoDirectoryList.get(tempMap.get(parentPath)).addPhotoPath(path);
                    }
                } while (cursor.moveToPrevious());
            } catch (Exception e) {
                // Any failure while reading, such as a row whose path has no parent directory,
                // ends the scan and returns the directories grouped so far. The finally block
                // still closes the cursor.
                return photoDirectoryList;
            } finally {
                cursor.close();
            }
        } else if (cursor != null) {
            cursor.close();
        }
        return photoDirectoryList;
    }

    /**
     * file 路径中有多少图片
     *
     * @param file
     * @return
     */
    public static int getPhotoCount(File file) {
        int count = 0;
        if (file != null) {
            File[] files = file.listFiles();
            for (File temp : files) {
                // Detects images by case-sensitive suffix, so this count can differ from what
                // MediaStore reports for the same folder.
                if (isImage(temp.getName())) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * 获取第一个图片的地址
     *
     * @param file
     * @return
     */
    public static String getFirstPhotoPath(File file) {
        if (file != null) {
            File[] files = file.listFiles();
            // Walks the listing from its end. The order listFiles returns is not defined, so which
            // image counts as the first one depends on the file system.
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
        return fileName.endsWith(".jpg") || fileName.endsWith(".jpeg") || fileName.endsWith(".png");
    }

    /**
     * 传入文件夹名字，返回图片的绝对地址
     *
     * @param directory
     * @return
     */
    public static ArrayList<String> getImagePathByDirectory(String directory) {
        ArrayList<String> paths = null;
        File file = new File(directory);
        String[] fileNames = file.list();
        // Returns null for an empty or unlistable directory, and an empty list when no file name
        // has an image suffix.
        if (fileNames != null && fileNames.length > 0) {
            paths = new ArrayList<String>();
            for (int i = fileNames.length - 1; i >= 0; i--) {
                if (isImage(fileNames[i])) {
                    // Uses the directory string exactly as passed, so a trailing separator in it
                    // yields a doubled one.
                    paths.add(directory + File.separator + fileNames[i]);
                }
            }
        }
        return paths;
    }

    /**
     * 根据图片个数，对传入的目录集合队列进行降序排序
     *
     * @param list
     * @return
     */
    public static List<PhotoCatalogEntity> descByPhotoCount(List<PhotoCatalogEntity> list) {
        // Sorts the caller's list in place and returns that same list; for example, counts 3, 7, 5
        // become 7, 5, 3.
        Collections.sort(list, new Comparator<PhotoCatalogEntity>() {
            @Override
            public int compare(PhotoCatalogEntity lhs, PhotoCatalogEntity rhs) {
                // rhs before lhs gives descending order.
                return Integer.valueOf(rhs.getPhotoCount()).compareTo(Integer.valueOf(lhs.getPhotoCount()));
            }
        });
        return list;
    }

    /**
     * 根据整个文件夹路径，返回最后一级的名字
     * @param absolutePath
     * @return
     */
    public static String getDirectoryInfo(String absolutePath) {
        // With no separator, lastIndexOf gives -1 and the whole string is returned; a trailing
        // separator gives an empty name. For example, /storage/DCIM/Camera gives Camera.
        int lastSeparator = absolutePath.lastIndexOf(File.separator);
        return absolutePath.substring(lastSeparator + 1);
    }
}
