/*
 * Helpers for reading streams into strings and for creating, testing, renaming and deleting files.
 * The two stream readers gather all bytes before decoding. readByBytes decodes UTF-8 and turns
 * errors into null, while readByByteArray uses the platform default charset and lets IOException
 * propagate. Both close the input stream. The file creators check AppUtil.isSDCARD before touching
 * external storage and make missing parent directories first.
 */
package com.miritix.k12.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import org.apache.commons.lang.StringUtils;

/**
 * 文件工具类
 * 
 */
public class FileUtils {

	/**
	 * 读取上下文内的文件内容
	 * @throws IOException 
	 */
	public static String readFile(Context context , String fileName) throws IOException {
		// A null context gives "" instead of throwing. A missing file still throws
		// FileNotFoundException from openFileInput.
		if (context == null) {
			return "";
		}
		FileInputStream fileIn = context.openFileInput(fileName);
		return readByByteArray(fileIn);
	}
	
	/**
	 * Returns null on any read error; the stream is closed either way.
	 */
	public static String readByBytes(InputStream in) {
        ByteArrayOutputStream bufferData = new ByteArrayOutputStream();
        try {
            byte[] buf = new byte[1024];
            while (true) {
                int count = in.read(buf);
                if (count == -1) {
                    break;
                }
                // Decoded once at the end, so a multi-byte UTF-8 character split between two
                // chunks stays whole.
                bufferData.write(buf, 0, count);
            }
            return bufferData.toString("UTF-8");
        } catch (UnsupportedEncodingException e) {
        } catch (IOException e) {
        } finally {
            try {
                in.close();
            } catch (IOException e) {
            }
        }
        return null;
    }
    
    /**
     * Unlike readByBytes, a read error propagates to the caller. The finally block closes the
     * stream even when read throws.
     */
    public static String readByByteArray(InputStream in) throws IOException {       
        byte[] buffer = new byte[1024];  
        ByteArrayOutputStream outSteam = new ByteArrayOutputStream();  
        int len;  
        try {
            while ((len = in.read(buffer)) != -1) {  
                outSteam.write(buffer, 0, len);  
            }  
        } finally {
            in.close();  
        }
        byte[] data = outSteam.toByteArray();
        outSteam.close();  
        // new String(byte[]) decodes with the platform default charset, not a fixed UTF-8.
        return new String(data);
    }  
	
    /**
     * 获取assets下的硬盘文件
     */
    public static InputStream getAssetsFile(Context context , String filePath) {
    	// Returns null when the asset cannot be opened; otherwise the caller owns the stream and
    	// must close it.
    	InputStream inputStream = null;
		try {
			inputStream = context.getAssets().open(filePath);
		} catch (IOException e) {
		}
    	
    	return inputStream;
    }
    
    /**
     * 生成sdcard文件
     * @param saveDir
     * @param fileName
     */
    public static String createSdcardFile(String saveDir, String fileName) {
        // Returns null when external storage is unavailable or createNewFile throws. Otherwise it
        // returns the path of the existing or new file.
        String filePath = null;
        if (AppUtil.isSDCARD()) {
            // Example: saveDir "app/cache" and fileName "a.txt" give the path of <external
            // root>/app/cache/a.txt.
            String dirPath = Environment.getExternalStorageDirectory() + File.separator + saveDir;
            File file = new File(dirPath, fileName);
            if (file != null && file.exists()) {
            	filePath = file.getPath();
            }else{
                File fileDir = new File(dirPath);
                if (!fileDir.exists()) {// 当下载路径不存在的时候创建下载的路径
                	fileDir.mkdirs();
                }
                try {
					file.createNewFile();
				} catch (IOException e) {
					return filePath;
				}
                filePath = file.getPath();
            }
        }
        return filePath;
    }
    
    /** * 在SD卡上创建文件 */
    public static boolean createSdcardFile(String sdcardFile) {
        // Starts true, so a file that already exists counts as success even without external
        // storage. Otherwise the result is false when storage is unavailable, the parent cannot be
        // made, or createNewFile returns false or throws.
        boolean isSuc = true;
        File file = new File(sdcardFile);
        if (!file.exists()) {
            if (AppUtil.isSDCARD()) {
                // mkdirs runs only when the parent is missing, and its failure ends with false.
                if (!file.getParentFile().exists() && !file.getParentFile().mkdirs()) {
                    isSuc = false;
                } else {
                    try {
                        isSuc = file.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                        isSuc = false;
                    }
                }
            } else {
                isSuc = false;
            }
        }
        return isSuc;
    }

    /** * 在SD卡上创建文件 */
    public static boolean createSdcardFile(File file) {
        // Same rules as the String overload, plus a null file gives false. An existing file
        // returns true before storage is checked.
        if (file != null) {
            if (file.exists()) {
                return true;
            } else {
                if (AppUtil.isSDCARD()) {
                    if (!file.getParentFile().exists() && !file.getParentFile().mkdirs()) {
                        return false;
                    } else {
                        try {
                            boolean isSuc = file.createNewFile();
                            if (isSuc) {
                                return true;
                            } else {
                                return false;
                            }
                        } catch (IOException e) {
                            return false;
                        }
                    }
                }
            }

        }
        return false;
    }

    /**
     * 将文件转化为Uri路径
     * @param file
     */
    public static Uri getFileUri(File file) {
    	// A null file yields a null Uri rather than an exception.
    	Uri uri = null;
		if(file != null) {
			uri = Uri.fromFile(file);
		}
		
		return uri;
    }

	/**
	 * 重命名文件
	 */
	public static void renameFile(String strPath, String strNewPath) {
		File oldFile = new File(strPath);
		// Directories and missing paths are skipped silently. The result of renameTo is only
		// logged, never returned.
		if (!oldFile.exists() || oldFile.isDirectory()) { // 文件不存在或是非文件
			return;
		}
		File newFile = new File(strNewPath);
		if (oldFile.renameTo(newFile)) {
			LogCore.print("File has been renamed.");
		} else {
			LogCore.print("Error renmaing file");
		}
	}
	
	/**
	 * 删除文件
	 */
	public static boolean deleteFile(String filePath) {
		File file = new File(filePath);
		// Returns false both for a missing path and for a failed delete. A directory is removed
		// only if it is empty, as File.delete requires.
		if (file != null && file.exists()) {
			return file.delete();
		} 
		
		return false;
	}

	/**
	 * 是否存在指定文件
	 * 
	 * @param strFile
	 */
	public static boolean isExist(String strFile) {
		boolean isExist = false;
		// StringUtils.isEmpty treats null and "" alike, so both give false without building a
		// File.
		if (!StringUtils.isEmpty(strFile)) {
			File file = new File(strFile);
			if (file != null && file.exists()) {
				isExist = true;
			}
		}
		return isExist;
	}
}
