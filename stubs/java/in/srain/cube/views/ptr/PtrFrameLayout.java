/*
 * Stand-in for the pull-to-refresh library's layout, which no registry serves. It wraps one
 * content view: a drag down that starts while the content is at its top begins a refresh, a drag
 * up that starts while it is at its end begins a load of more; refreshComplete ends either.
 */
package in.srain.cube.views.ptr;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class PtrFrameLayout extends FrameLayout {
    private PtrDefaultHandler2 handler;
    private boolean refreshing;
    private boolean canRefresh, canLoadMore;
    private float downY;

    public PtrFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPtrHandler(PtrDefaultHandler2 handler) {
        this.handler = handler;
    }

    /** The library keys its "last updated" label by this object; the stand-in shows no label. */
    public void setLastUpdateTimeRelateObject(Object object) {
    }

    public void refreshComplete() {
        refreshing = false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (handler != null && getChildCount() > 0) {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                downY = event.getY();
                canRefresh = handler.checkCanDoRefresh(this, getChildAt(0));
                canLoadMore = handler.checkCanDoLoadMore(this, getChildAt(0));
            } else if (event.getActionMasked() == MotionEvent.ACTION_UP && !refreshing) {
                float pull = event.getY() - downY;
                float distance = 60 * getResources().getDisplayMetrics().density;
                if (pull > distance && canRefresh) {
                    refreshing = true;
                    handler.onRefreshBegin(this);
                } else if (pull < -distance && canLoadMore) {
                    refreshing = true;
                    handler.onLoadMoreBegin(this);
                }
            }
        }
        return super.dispatchTouchEvent(event);
    }
}
