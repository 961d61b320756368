/*
 * Wraps the Activity given at construction and returns it unchanged from getActivity.
 */
package com.garrevo.minigif.page.viewer;

import android.app.Activity;

class ActivityHolder {
    private final Activity activity;

    ActivityHolder(Activity activity) {
        this.activity = activity;
    }

    Activity getActivity() {
        return this.activity;
    }
}
