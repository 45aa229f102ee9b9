/*
 * Stand-in for the HaiDao channel platform's result callback (htbsdk.HTListener).
 */
package htbsdk;

import java.util.Map;

public interface HTListener {

    void onFinish(Map<String, String> result, boolean isSuccess);
}
