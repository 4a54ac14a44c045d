/*
 * Keeps decoded slide-show bitmaps in a least-recently-used map of at most three entries and
 * preloads the neighbours of the shown image. setCurrentImageIndex loads the requested image on
 * the calling thread, then a single background thread loads range images on each side, wrapping at
 * the ends when isCircle is set. Inserts and reads share the object's lock, and every bitmap
 * pushed out of the map or dropped by destoryCache is recycled.
 */
package com.zallato.reader.view.book.common;

import android.graphics.Bitmap;

import com.zallato.reader.view.book.overlay.QPImageInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class QPSlideImageCache {
    private LinkedHashMap<Integer,Bitmap> cacheMap;
    private ArrayList<QPImageInfo> imageURLs;
    private int totalSize;
    private ExecutorService service;
    private int range;
    private static int CacheSize = 3;
    private boolean isCircle;

    public QPSlideImageCache(ArrayList<QPImageInfo> imageURLs, boolean isCircle){
        this.imageURLs = imageURLs;
        this.isCircle = isCircle;
        totalSize = imageURLs.size();
        service = Executors.newSingleThreadExecutor();
        // (3 - 1) / 2 = 1: one neighbour on each side, which together with the current image fills
        // all three slots.
        range = (CacheSize-1) / 2;
        // The true argument selects access order, so each get or put counts as a use and eviction
        // drops the least recently used index.
        cacheMap = new LinkedHashMap<Integer, Bitmap>(CacheSize,
            0.75f,
            true){
            private static final long serialVersionUID = -9108927466561796915L;
            @Override
            protected boolean removeEldestEntry(Map.Entry<Integer, Bitmap> eldest) {
                // Runs after each put; a fourth entry pushes out the eldest and recycles its
                // bitmap.
                if(size()>CacheSize) {
                    eldest.getValue().recycle();
                    return true;
                }else{
                    return false;
                }
            }
        };
        // imageURLs must not be empty, since index 0 is loaded right away.
        this.setCurrentImageIndex(0);
    }

    public void setCurrentImageIndex(final int index){
        insertBitmap(index);
        // preload neighbours in the background
        service.submit(new Runnable() {
            @Override
            public void run() {
                int next = index;
                int pre  = index;
                for(int i=0; i<range; i++) {
                    next ++;
                    // With 5 images and index 4, next becomes 5 and wraps to 0 in circular mode,
                    // or is skipped otherwise; pre wraps from -1 to 4 the same way.
                    if(next>=totalSize){
                        if(isCircle)
                            next = 0;
                        else
                            continue;
                    }
                    insertBitmap(next);
                }
                for(int i=0; i<range; i++) {
                    pre --;
                    if(pre<0){
                        if(isCircle)
                            pre = totalSize - 1;
                        else
                            continue;
                    }
                    insertBitmap(pre);
                }
            }
        });
    }

    public synchronized void insertBitmap(int index){
        // An index already in the map is not decoded again.
        if(!cacheMap.containsKey(index)){
            Bitmap bitmap = QPViewUtils.loadBitmap(this.imageURLs.get(index).imageURL);
            cacheMap.put(index,bitmap);
        }
    }

    public synchronized Bitmap getBitmap(int index){
        Bitmap bitmap = cacheMap.get(index);
        // The synchronous insert runs under the same reentrant lock, so the second lookup finds
        // the bitmap, and the preload task waits until this call returns.
        this.setCurrentImageIndex(index);
        if(bitmap==null){
            bitmap = cacheMap.get(index);
        }
        return bitmap;
    }

    /**
     * Synchronized with the preloading inserts, and it triggers no loading or preloading.
     */
    public synchronized Bitmap getCachedBitmap(int index){
        Bitmap bitmap = cacheMap.get(index);
        if(bitmap==null){
            bitmap = cacheMap.get(index);
        }
        return bitmap;
    }

    public synchronized void destoryCache(){
        Iterator<Bitmap> iter = cacheMap.values().iterator();
        while (iter.hasNext()) {
            Bitmap bitmap = iter.next();
            if(bitmap!=null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        cacheMap.clear();
    }

    public ExecutorService getThreadPool(){
        return service;
    }
}
