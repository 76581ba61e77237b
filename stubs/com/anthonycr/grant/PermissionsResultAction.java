package com.anthonycr.grant;

/**
 * Stand-in for grant's PermissionsResultAction: told once whether every permission asked for was
 * granted, or which one was denied.
 */
public abstract class PermissionsResultAction {
    public abstract void onGranted();

    public abstract void onDenied(String permission);
}
