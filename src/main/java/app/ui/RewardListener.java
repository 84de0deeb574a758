/*
 * Sets the car-mode fragment's showUpdateDialogAfterAd flag once the user earns a rewarded-ad
 * reward; the reward's type and amount are not read.
 */
package app.ui;

import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;

public final class RewardListener implements OnUserEarnedRewardListener {

        public final CarModeFragment owner;

        public RewardListener(CarModeFragment owner) {
            this.owner = owner;
        }

        @Override
        public final void onUserEarnedReward(RewardItem rewardItem){
            owner.showUpdateDialogAfterAd = true;
        }
    }
