package com.dralerix.diguo.template;

import com.ixnotia.admediation.common.DGAdLog;

/**
 * Process-wide holder of the running game activity, and the way back into the game's native code.
 */
public class PubShareService {
    private static PubShareService INSTANCE;
    private GameHandlerInterface gameHandler;

    private PubShareService() {
    }

    public static synchronized PubShareService getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new PubShareService();
        }
        return INSTANCE;
    }

    public void setGameHandler(GameHandlerInterface gameHandler) {
        this.gameHandler = gameHandler;
    }

    public GameHandlerInterface getGameHandler() {
        return gameHandler;
    }

    /**
     * Hands a finished rewarded video to the game. Without the game's native library the error is
     * logged and the call is dropped.
     */
    public void onUnityAdsVideoCompleted() {
        try {
            nativeOnUnityAdsVideoCompleted();
        } catch (UnsatisfiedLinkError e) {
            DGAdLog.e("PubShareService.onUnityAdsVideoCompleted UnsatisfiedLinkError");
        }
    }

    private static native void nativeOnUnityAdsVideoCompleted();
}
