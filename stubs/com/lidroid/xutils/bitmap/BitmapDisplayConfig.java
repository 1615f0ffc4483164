// Stand-in for xUtils' BitmapDisplayConfig: only named as a parameter type of the load callbacks.
package com.lidroid.xutils.bitmap;

public class BitmapDisplayConfig {
}
