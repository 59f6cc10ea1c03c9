// Stand-in for Google Play services' tasks API (play-services-tasks): called with a task's exception when it fails.
package com.google.android.gms.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
