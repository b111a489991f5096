package d.a.a.a.base;

import android.app.Application;
import android.content.Context;

/**
 * Base of the app's Application class. attachBaseContext is public so that the start-up code,
 * which runs in every process, can be driven from outside the framework too.
 */
public abstract class BaseApplication extends Application {

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }
}
