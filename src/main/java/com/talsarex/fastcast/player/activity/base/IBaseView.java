package com.talsarex.fastcast.player.activity.base;

/**
 * IBaseView 表示view.
 */
public interface IBaseView {
}
