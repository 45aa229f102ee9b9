package com.sdk.douyou.listen;

/**
 * The game's login callback: the logged-in user's uid and token.
 */
public interface EnterGameInterface {
    void enter(int uid, String token);
}
