package com.apps.airplay.request;

/** Body of the appLaunch cast event. */
public class AppLaunchRequest {
}
