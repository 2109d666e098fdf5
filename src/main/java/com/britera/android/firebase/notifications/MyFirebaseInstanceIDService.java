/*
 * Subclasses FirebaseInstanceIdService and overrides e() to call FirebaseInstanceId.a().b(), the
 * same call BriteraWebViewActivity makes in onResume.
 */
package com.britera.android.firebase.notifications;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    @Override
    public void e() {
        FirebaseInstanceId.a().b();
    }
}
