/*
 * Lazily creates one FirebaseRemoteConfig wrapper. On creation it sets a one-hour minimum fetch
 * interval and in-app defaults, then starts a fetch-and-activate. It exposes the automatic-ad
 * flag.
 */
package app.etc.sync;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.lorrinor.ezetc.R;

public class RemoteConfigHolder {
    public static RemoteConfigHolder instance;
    public FirebaseRemoteConfig remoteConfig;

    public static RemoteConfigHolder getInstance(){
        if(instance==null) {
            instance = new RemoteConfigHolder();
            instance.remoteConfig = FirebaseRemoteConfig.getInstance();
            FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                    .setMinimumFetchIntervalInSeconds(3600)
                    .build();
            instance.remoteConfig.setConfigSettingsAsync(configSettings);

            instance.remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);

            // The fetch is not awaited, so reads right after the first call see defaults or values
            // activated earlier.
            instance.remoteConfig.fetchAndActivate();
        }
        return instance;
    }

    public boolean isAutoAdEnabled(){
        // Reads the "AdConfig_Automatic" key from whichever values are active at that moment.
        return remoteConfig.getBoolean("AdConfig_Automatic");
    }
}
