/*
 * Engines PlayerFactory can build: SystemMediaPlayer or ExoMediaPlayer.
 */
package com.apps.player.base.annotation;

public enum EnumPlayer {
    MEDIA_PLAYER,
    EXO_PLAYER,
}
