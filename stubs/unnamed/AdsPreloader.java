// Stand-in for the ads SDK's preloader: keeps the application context it is started with; loads no ads.
package unnamed;

import android.content.Context;

public class AdsPreloader {
    public static AdsPreloader instance;
    public Context context;

    public void init(Context context, Object options) {
        this.context = context.getApplicationContext();
    }
}
