// Stand-in for the notch-fit library's callback (the library is not served).
package notchcallback;

import notchmodel.NotchInfo;

public interface NotchReadyListener {
    void onNotchReady(NotchInfo notchInfo);
}
