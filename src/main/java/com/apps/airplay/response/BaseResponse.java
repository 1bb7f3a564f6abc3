package com.apps.airplay.response;

/** Answer of the cast-event posts. */
public class BaseResponse {
}
