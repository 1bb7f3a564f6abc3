/*
 * Splits a player screen into two contracts. FunctionControl drives the player: creating and
 * destroying it, playback, seeking and volume. UIControl updates what the screen shows: controls,
 * play state, progress, time and buffering.
 */
package com.jalvivo.lipin.dlna.dmp.player;

/**
 * The two sides of a player screen: what it does with its player (FunctionControl) and how it
 * shows it (UIControl).
 */
public interface IMediaController {

    interface FunctionControl {
        void function_InitPlayer();

        void function_DestroyPlayer();

        void function_StartPlay();

        void function_PausePlay();

        void function_StopPlay();

        void function_CompletePlay();

        void function_SeekTo(int position);

        /**
         * Reports whether the screen's player is playing at the moment.
         */
        boolean function_IsPlaying();

        /** One step up (2000) or down (2001). */
        void function_AdjustVolume(int action, int step);

        /** Sets the music stream to this index. */
        void function_AdjustVolume(int volume);
    }

    interface UIControl {
        void ui_ShowControl();

        void ui_HideControl();

        void ui_UpdatePauseOrPlay();

        void ui_UpdateProgress();

        void ui_UpdateTimeText();

        void ui_ResetProgress();

        void ui_ResetTimeText();

        void ui_StartBuffer();

        void ui_EndBuffer();

        /**
         * The percent of the media buffered so far.
         */
        void ui_BufferingPercent(int percent);

        void ui_BufferingRate(int rate);

        void ui_complete();
    }
}
