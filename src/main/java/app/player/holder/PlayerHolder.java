/*
 * Contract for creating, storing and retrieving a single player of type M.
 */
package app.player.holder;

import app.player.Player2;

public interface PlayerHolder<M extends Player2> {

    M createPlayer();

    M getPlayer();

    void setPlayer(M player);
}
