/*
 * Runtime class annotation read in BasePlayerActivity.onCreate to choose the engine; omitting type
 * selects MEDIA_PLAYER.
 */
package com.apps.player.base.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface PlayerType {
    EnumPlayer type() default EnumPlayer.MEDIA_PLAYER;
}
