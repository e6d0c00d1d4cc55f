/*
 * Forwards each scroll change from the view tree to the scroll handler of the owning
 * ActivityTracker2.
 */
package com.apptimize;

import android.view.ViewTreeObserver;

class ScrollChangeListener implements ViewTreeObserver.OnScrollChangedListener
{
    final ActivityTracker2 outer;
    
    ScrollChangeListener(final ActivityTracker2 tracker) {
        super();
        this.outer = tracker;
    }
    
    public void onScrollChanged() {
        this.outer.scrollHandler.onScroll();
    }
}
