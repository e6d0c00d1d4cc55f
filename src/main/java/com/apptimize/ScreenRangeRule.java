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
        final boolean b = this.peek();
        for (final IntRange range : item.getRangeSet().getRanges()) {
            // The end of each range is exclusive
            if (b && ScreenTracker._access$900(this.screen) >= range.getMin() && ScreenTracker._access$900(this.screen) < range.getMax()) {
                return true;
            }
            if (cFail != 0) {
                break;
            }
        }
        return false;
    }

    static ScreenTracker _access$1402(final ScreenRangeRule rule, final ScreenTracker screen) {
        rule.screen = screen;
        return screen;
    }
}
