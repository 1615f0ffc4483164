package com.evrovex.thumbtack.crop;

/**
 * One image of an IImageList.
 */
public interface IImage {
}
