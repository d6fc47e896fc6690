// Stand-in for the VK SDK's VKServiceActivity: only the request codes callers compare in onActivityResult.
// The codes are distinct and differ from 333, which the app uses for another request.
package com.vk.sdk;

public class VKServiceActivity {

    public enum VKServiceType {
        Authorization(10001),
        Captcha(10002),
        Validation(10003);

        private final int outerCode;

        VKServiceType(int outerCode) {
            this.outerCode = outerCode;
        }

        public int getOuterCode() {
            return outerCode;
        }
    }
}
