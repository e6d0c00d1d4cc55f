/*
 * Tests whether the tracked screen position falls inside any of an item's integer ranges, and only
 * when the value on top of its stack is true. setScreen must be called before evaluate.
 */
package com.apptimize;

class ScreenRangeRule extends StackedTransformer<RangeTargetedItem, Boolean>
{
    private ScreenTracker screen;
    
    public ScreenRangeRule() {
        super(RangeTargetedItem.class, true);
    }
    
    @Override
    protected Boolean evaluate(final RangeTargetedItem item) {
        final int cFail = Event.mode;
        final boolean enabled = this.peek();
        // The end of each range is exclusive: for example, position 5 with min 2 and max 5 is
        // outside, but with max 6 it is inside.
        for (final IntRange range : item.getRangeSet().getRanges()) {
            // The end of each range is exclusive
            if (enabled && this.screen.getPosition() >= range.getMin() && this.screen.getPosition() < range.getMax()) {
                return true;
            }
            if (cFail != 0) {
                break;
            }
        }
        return false;
    }

    void setScreen(ScreenTracker screen) {
        this.screen = screen;
    }
}
