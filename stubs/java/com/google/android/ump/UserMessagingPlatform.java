// Stand-in for Google's User Messaging Platform, which no registry here serves. It answers as for a
// user who needs no consent form: the update succeeds, no consent form is shown, ads may be
// requested, and the privacy-options form is a plain dialog that says so. Only a test sets
// canRequestAds false, as for a user who declined consent.
package com.google.android.ump;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

public class UserMessagingPlatform {
    public static boolean canRequestAds = true;

    public interface OnConsentFormDismissedListener {
        public void onConsentFormDismissed(FormError error);
    }

    public static ConsentInformation getConsentInformation(Context context) {
        return new ConsentInformation() {
            @Override
            public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters parameters,
                    OnConsentInfoUpdateSuccessListener onSuccess, OnConsentInfoUpdateFailureListener onFailure) {
                onSuccess.onConsentInfoUpdateSuccess();
            }

            @Override
            public boolean canRequestAds() {
                return UserMessagingPlatform.canRequestAds;
            }
        };
    }

    public static void loadAndShowConsentFormIfRequired(Activity activity, OnConsentFormDismissedListener listener) {
        listener.onConsentFormDismissed(null);
    }

    public static void showPrivacyOptionsForm(Activity activity, OnConsentFormDismissedListener listener) {
        new AlertDialog.Builder(activity).setTitle("Privacy options")
                .setMessage("No consent is needed (stand-in form).")
                .setPositiveButton(android.R.string.ok, (dialog, which) -> listener.onConsentFormDismissed(null))
                .show();
    }
}
