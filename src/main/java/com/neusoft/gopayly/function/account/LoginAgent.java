package com.neusoft.gopayly.function.account;

/**
 * What to do once the user is signed in; see LoginManager.
 */
public interface LoginAgent {
    void execute();
}
