/*
 * Wraps another PlayerHolder so that createPlayer reuses the delegate's stored player when one
 * exists and asks the delegate to build one only otherwise.
 */
package app.player.holder;

import app.player.Player2;

public class CachedPlayerHolder<M extends Player2> implements PlayerHolder<M> {
    private PlayerHolder<M> delegate;

    public CachedPlayerHolder(PlayerHolder<M> delegate) {
        this.delegate = delegate;
    }

    @Override
    public M createPlayer() {
        Player2 mediaPlayer = delegate.getPlayer();
        if (mediaPlayer == null) {
            mediaPlayer = delegate.createPlayer();
        }
        // Throws when the delegate neither holds nor builds a player.
        if (mediaPlayer == null) {
            throw new NullPointerException("mediaPlayer 不能够为空!");
        }
        // Storing it back makes later createPlayer and getPlayer calls return this same instance.
        delegate.setPlayer((M) mediaPlayer);
        return (M) mediaPlayer;
    }

    @Override
    public M getPlayer() {
        return delegate.getPlayer();
    }

    @Override
    public void setPlayer(M player) {
        delegate.setPlayer(player);
    }
}
