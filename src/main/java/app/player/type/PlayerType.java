/*
 * The two player backends PlayerFactory can build.
 */
package app.player.type;

public enum PlayerType {
    MEDIA_PLAYER, EXO_PLAYER
}
