// Stand-in for PhotoView (a zoomable ImageView library that no registry here serves):
// a plain ImageView that layouts can inflate; it does not zoom.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class PhotoView extends ImageView {

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
