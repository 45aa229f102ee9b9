package com.sdk.douyou.listen;

/**
 * Called once the SDK has been activated.
 */
public interface ActiveGameInterface {
    void Activesuccess();
}
