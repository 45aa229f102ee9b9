package com.sdk.douyou.listen;

/**
 * The game's logout callback: back to the title screen.
 */
public interface SwitchAccountInterface {
    void home();
}
