package com.norredor.mobilehall.app;

/**
 * The pushed page (extra "webUrl") that opens once the user has logged in for it.
 */
public class LoginPushWebActivity extends PushWebActivity {
}
