/*
 * Declares an indexed, modifiable collection of IImage items, with lookup by position or Uri,
 * index queries, removal, a bucket id map and closing.
 */
package com.evrovex.thumbtack.crop;

import android.net.Uri;

import java.util.HashMap;

/**
 * A list of images that can be iterated and modified.
 */
public interface IImageList {

    public int getCount();
    
    public IImage getImageAt(int i);

    public IImage getImageForUri(Uri uri);
    
    public int getImageIndex(IImage image);
    
    public boolean isEmpty();
    
    public HashMap<String, String> getBucketIds();

    public boolean removeImage(IImage image);
    
    public boolean removeImageAt(int i);

    public void close();
}
