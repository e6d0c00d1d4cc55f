/*
 * List of conditions whose first element is the root component given at construction; the list
 * also keeps the activity tracker it was built with.
 */
package com.apptimize;

import java.util.ArrayList;

class RootComponentList extends ArrayList<Condition2>
{
    final Condition2 rootComponent;
    final ActivityTracker2 activityTracker;

    RootComponentList(ActivityTracker2 activityTracker, Condition2 rootComponent)
    {
        super();
        this.activityTracker = activityTracker;
        this.rootComponent = rootComponent;
        add(this.rootComponent);
    }
}
