package com.sdk.douyou.listen;

/**
 * Result of the OAID lookup (MiitHelper).
 */
public interface AppIdsUpdater {
    void OnIdsAvalid(String oaid);

    void onFailed(String error);
}
