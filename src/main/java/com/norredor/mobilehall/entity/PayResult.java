package com.norredor.mobilehall.entity;

import com.norredor.mobilehall.app.PayResultActivity;

/**
 * The payment result screen under the name ActivityMakeQR opens it with.
 */
public class PayResult extends PayResultActivity {
}
