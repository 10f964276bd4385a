/*
 * Stand-in for the pull-to-refresh library's classic layout (which adds a header with a label to
 * PtrFrameLayout); no registry serves the library, and the stand-in draws no header.
 */
package in.srain.cube.views.ptr;

import android.content.Context;
import android.util.AttributeSet;

public class PtrClassicFrameLayout extends PtrFrameLayout {
    public PtrClassicFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
