// Stand-in for the notch-fit library (not served): it reports the device's display cutout, if the
// window has one once laid out, as the library's notch; a device without one reports no notch.
package notch;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

import com.wcl.notchfit.args.NotchScreenType;

import notchcallback.NotchReadyListener;
import notchmodel.NotchInfo;

public class NotchFitter {
    public static void fit(Activity activity, NotchScreenType type, NotchReadyListener listener) {
        View decor = activity.getWindow().getDecorView();
        decor.post(() -> {
            WindowInsets insets = decor.getRootWindowInsets();
            DisplayCutout cutout = Build.VERSION.SDK_INT >= 28 && insets != null ? insets.getDisplayCutout() : null;
            if (cutout == null || cutout.getBoundingRects().isEmpty()) {
                listener.onNotchReady(new NotchInfo(false, 0, 0));
                return;
            }
            Rect r = cutout.getBoundingRects().get(0);
            listener.onNotchReady(new NotchInfo(true, r.width(), r.height()));
        });
    }
}
