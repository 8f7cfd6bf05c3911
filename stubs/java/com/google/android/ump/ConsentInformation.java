// Stand-in for Google's User Messaging Platform, which no registry here serves.
package com.google.android.ump;

import android.app.Activity;

/**
 * Unlike Google's interface, lacks getConsentStatus, reset and other members.
 */
public interface ConsentInformation {
    public interface OnConsentInfoUpdateSuccessListener {
        public void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        public void onConsentInfoUpdateFailure(FormError error);
    }

    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters parameters,
            OnConsentInfoUpdateSuccessListener onSuccess, OnConsentInfoUpdateFailureListener onFailure);

    public boolean canRequestAds();
}
