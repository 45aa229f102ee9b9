package com.sdk.douyou.listen;

/**
 * Run when the progress dialog closes.
 */
public interface ProgressDialogAfterDoListener {
    void AfterDo();
}
