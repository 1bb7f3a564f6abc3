/*
 * Type annotation, kept at runtime, naming a PlayerType; it is MEDIA_PLAYER unless given.
 */
package app.player.type;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface PlayerSelector {
    PlayerType type() default PlayerType.MEDIA_PLAYER;
}
