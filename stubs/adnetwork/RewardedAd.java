// Stand-in for the ad network's rewarded video ad: the network itself is not rebuilt here. An ad is
// always available, so availability never changes, and showing one completes at once: the reward
// and then the close are reported on the main looper.
package adnetwork;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class RewardedAd {

    public interface AvailabilityListener {
        void onAvailabilityChanged(boolean available);
    }

    public interface ShowListener {
        void onRewarded();

        void onClosed();
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public RewardedAd(Context context, AvailabilityListener availabilityListener) {
    }

    public boolean isAvailable() {
        return true;
    }

    public void show(ShowListener listener) {
        mainHandler.post(() -> {
            listener.onRewarded();
            listener.onClosed();
        });
    }
}
