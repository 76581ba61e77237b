package com.a.a;

import android.app.Application;

/**
 * Plain stand-in for an unidentified outside class under this obfuscated name: VideoBroApp starts
 * it when diagnostics are on in a release build, and here it does nothing.
 */
public class a_2 {
    public static void a(Application application) {
    }
}
