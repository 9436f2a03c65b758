// Stand-in for the Play services reCAPTCHA client (not served by the registry). There is no
// challenge to show here: the user counts as having solved it, and the token handed back is the
// site key and a fresh UUID, which the verification stand-in in stubs/server checks once.
package com.google.android.gms.safetynet;

import com.google.android.gms.tasks.Task;

import java.util.UUID;

public class SafetyNetClient {

    public Task<SafetyNetApi.RecaptchaTokenResponse> verifyWithRecaptcha(String siteKey) {
        return new Task<>(new SafetyNetApi.RecaptchaTokenResponse(siteKey + ":" + UUID.randomUUID()), null);
    }
}
