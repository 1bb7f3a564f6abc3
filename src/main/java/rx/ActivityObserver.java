package rx;

import com.fennolor.fastscreen.tv.activity.AppBaseActivity;

/**
 * The players' name for com.fennolor.fastscreen.tv.observer.ActivityObserver: the subscription
 * ends with the activity.
 */
public class ActivityObserver<T> extends com.fennolor.fastscreen.tv.observer.ActivityObserver<T> {
    public ActivityObserver(AppBaseActivity activity) {
        super(activity);
    }
}
