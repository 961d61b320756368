package com.garrevo.minigif.page.choosegif;

/**
 * The start screen's presenter, as the screen's parts reach it.
 */
public interface ChooseGifContract {

    /** The start screen. */
    interface ChooseGifView {
        ChooseGifContract getContract();
    }
}
