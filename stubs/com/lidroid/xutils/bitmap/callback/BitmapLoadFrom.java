// Stand-in for xUtils' BitmapLoadFrom (where a loaded bitmap came from): only named as a parameter
// type of the load callbacks.
package com.lidroid.xutils.bitmap.callback;

public enum BitmapLoadFrom {
}
