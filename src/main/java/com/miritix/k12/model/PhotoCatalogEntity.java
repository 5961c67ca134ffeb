/*
 * Groups image paths under the directory they belong to. The constructor starts with an empty
 * list, so addPhotoPath and getPhotoCount work at once. The setter may swap or null that list.
 */
package com.miritix.k12.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片目录的实体
 */
public class PhotoCatalogEntity {
    private String photoCatalog;//图片的目录
    private List<String> allPhotoPath;//图片目录下的全部path

    public PhotoCatalogEntity(String path){
        this.photoCatalog = path;
        this.allPhotoPath = new ArrayList<String>();
    }

    public String getPhotoCatalog() {
        return photoCatalog;
    }

    public void setPhotoCatalog(String photoCatalog) {
        this.photoCatalog = photoCatalog;
    }

    public List<String> getAllPhotoPath() {
        return allPhotoPath;
    }

    public void setAllPhotoPath(List<String> allPhotoPath) {
        this.allPhotoPath = allPhotoPath;
    }

    /**
     * 获取当前目录下图片的数量
     * @return
     */
    public int getPhotoCount(){
        return allPhotoPath!=null ? allPhotoPath.size() : 0;
    }

    /**
     * 获取当前文件的其中一张图片
     * @return
     */
    public String getFirstPhotoPath(){
        if(allPhotoPath!=null){
            // Expects at least one added path, since List.get(0) on an empty list throws.
            return allPhotoPath.get(0);
        }else{
            return null;
        }
    }

    /**
     * 添加图片path
     * @param path
     */
    public void addPhotoPath(String path){
        // If the setter replaced the list with null, the path is silently dropped.
        if(allPhotoPath!=null){
            allPhotoPath.add(path);
        }
    }
}
