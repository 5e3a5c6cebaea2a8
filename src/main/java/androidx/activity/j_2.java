/*
 * Links string keys to random request codes and to per-key callback registrations, and routes
 * results to them. b registers a callback and contract for a key, gives the key a code on first
 * use and replays any result held for it. a maps a returned code back to its key and either
 * delivers the parsed result or parks the raw result in g until b runs for that key.
 */
package androidx.activity;

import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;

import random.RandomHolder;

public final class j_2 {
    public final HashMap a = new HashMap();
    public final HashMap b = new HashMap();
    public final HashMap c = new HashMap();
    public ArrayList d = new ArrayList();
    public final transient HashMap e = new HashMap();
    public final HashMap f = new HashMap();
    public final Bundle g = new Bundle();

    public final boolean a(int requestCode, int resultCode, Intent intent) {
        String key = (String) this.a.get(requestCode);
        boolean dispatched;
        if (key == null) {
            dispatched = false;
        } else {
            androidx.activity.result.e_2 registration = (androidx.activity.result.e_2) this.e.get(key);
            androidx.activity.result.c_2 callback;
            // Delivery needs a registered callback and the key listed in d. The key is removed
            // from d after one delivery, so a second result for the same code is parked instead.
            if (registration != null && (callback = registration.a) != null && this.d.contains(key)) {
                Object result = registration.b.o0(intent, resultCode);
                ((androidx.fragment.app.c0_2) callback).b(result);
                this.d.remove(key);
            } else {
                this.f.remove(key);
                androidx.activity.result.b_2 pendingResult = new androidx.activity.result.b_2(intent, resultCode);
                this.g.putParcelable(key, pendingResult);
            }
            // True whenever the code maps to a key, whether the result was delivered or parked.
            dispatched = true;
        }
        return dispatched;
    }

    public final androidx.activity.result.d_2 b(String key, com.bumptech.glide.d_2 contract, androidx.fragment.app.c0_2 callback) {
        HashMap keyToRequestCode = this.b;
        if (((Integer) keyToRequestCode.get(key)) == null) {
            // Pick a random request code above 0xFFFF that is not in use yet.
            HashMap requestCodeToKey = this.a;
            int requestCode = RandomHolder.DEFAULT.getImpl().nextInt(2147418112) + 65536;
            // Redraws on a collision, so each code in a maps to exactly one key.
            while (requestCodeToKey.containsKey(requestCode)) {
                requestCode = RandomHolder.DEFAULT.getImpl().nextInt(2147418112) + 65536;
            }
            requestCodeToKey.put(requestCode, key);
            keyToRequestCode.put(key, requestCode);
        }
        this.e.put(key, new androidx.activity.result.e_2(callback, contract));
        HashMap pendingResults = this.f;
        if (pendingResults.containsKey(key)) {
            Object object = pendingResults.get(key);
            pendingResults.remove(key);
            callback.b(object);
        }
        Bundle savedState = this.g;
        androidx.activity.result.b_2 pendingResult = (androidx.activity.result.b_2) savedState.getParcelable(key);
        // A parked result is removed from the bundle before use and parsed with the contract that
        // was just registered.
        if (pendingResult != null) {
            savedState.remove(key);
            callback.b(contract.o0(pendingResult.d, pendingResult.c));
        }
        return new androidx.activity.result.d_2(this, key, contract);
    }
}
