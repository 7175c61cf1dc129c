// Stand-in for the Google Mobile Ads SDK's ad request: it only holds what the request was built
// with.
package com.google.android.gms.ads;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdRequest {

    private final List<String> testDevices;
    private final Map<String, Bundle> networkExtras;

    private AdRequest(Builder builder) {
        testDevices = new ArrayList<String>(builder.testDevices);
        networkExtras = new HashMap<String, Bundle>(builder.networkExtras);
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder("AdRequest[" + testDevices.size() + " test devices");
        for (Map.Entry<String, Bundle> extras : networkExtras.entrySet()) {
            text.append(", ").append(extras.getKey()).append(":");
            for (String key : extras.getValue().keySet()) {
                text.append(" ").append(key).append("=").append(extras.getValue().get(key));
            }
        }
        return text.append("]").toString();
    }

    public static class Builder {
        private final List<String> testDevices = new ArrayList<String>();
        private final Map<String, Bundle> networkExtras = new HashMap<String, Bundle>();

        public Builder addTestDevice(String deviceId) {
            testDevices.add(deviceId);
            return this;
        }

        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
            networkExtras.put(adapterClass.getSimpleName(), extras);
            return this;
        }

        /**
         * The request holds only test devices and network extras; the SDK's builder also takes
         * settings such as keywords, which this stub lacks.
         */
        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
