package com.tormelin.bookread.lib.bookplayer;

import android.app.Activity;
import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.tormelin.bookread.text.readfile.TextParagraph;
import com.tormelin.bookread.text.textpanel.TextDraw;
import com.tormelin.bookread.text.textpanel.TextPage;

import java.util.List;

/**
 * Reads the reader's pages aloud with the system text-to-speech engine. The text comes from the
 * page view ({@link TextDraw#fillPlayData}); the view turns the page when the text read next is
 * past the page shown, and the next text is queued when the queued text is read. States: 2
 * playing, 3 paused, 4 stopped.
 */
public class BookPlayer {

    public static final int STATE_PLAYING = 2;
    public static final int STATE_PAUSED = 3;
    public static final int STATE_STOPPED = 4;

    private final Activity activity;

    private final BookPlayerListener listener;

    private final PlayData playData = new PlayData();

    private TextToSpeech tts;

    private boolean ttsReady;

    private TextDraw textDraw;

    private int state = STATE_STOPPED;

    private boolean panelShowing;

    private int countdownSeconds;

    private int queuedPieces;

    public BookPlayer(Activity activity, BookPlayerListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void setTextDraw(TextDraw textDraw) {
        this.textDraw = textDraw;
    }

    public int getState() {
        return state;
    }

    public int getPlayState() {
        return state;
    }

    public boolean isPlaying() {
        return state == STATE_PLAYING;
    }

    public boolean isPausing() {
        return state == STATE_PAUSED;
    }

    /** Playing or paused. */
    public boolean isListening() {
        return state == STATE_PLAYING || state == STATE_PAUSED;
    }

    public boolean isActive() {
        return isListening();
    }

    public boolean isPanelShowing() {
        return panelShowing;
    }

    public void setPanelShowing(boolean showing) {
        panelShowing = showing;
    }

    public void setPlaying(boolean playing) {
        if (playing) {
            resume();
        } else {
            pause();
        }
    }

    /** Seconds left on the sleep timer shown in the player panel; 0 clears it. */
    public void showCountdown(int seconds) {
        countdownSeconds = seconds;
    }

    /** Starts reading from the current page. */
    public void play() {
        state = STATE_PLAYING;
        playData.reset();
        if (listener != null) {
            listener.onPlayStarted();
            listener.handleState(true);
        }
        if (tts == null) {
            tts = new TextToSpeech(activity.getApplicationContext(), status -> {
                ttsReady = status == TextToSpeech.SUCCESS;
                if (ttsReady && state == STATE_PLAYING) {
                    speakNext();
                }
            });
            tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                @Override
                public void onStart(String utteranceId) {
                }

                @Override
                public void onDone(String utteranceId) {
                    activity.runOnUiThread(() -> onPieceDone());
                }

                @Override
                public void onError(String utteranceId) {
                    activity.runOnUiThread(() -> stop());
                }
            });
        } else if (ttsReady) {
            speakNext();
        }
    }

    public void startPlay() {
        play();
    }

    /** Queues the next text of the page view, turning the page once its text was read. */
    private void speakNext() {
        if (textDraw == null || state != STATE_PLAYING) {
            return;
        }
        if (!textDraw.fillPlayData(playData)) {
            if (listener != null) {
                listener.onChapterFinished(true);
            }
            return;
        }
        List<PlayData.Piece> pieces = playData.getPieces();
        queuedPieces = pieces.size();
        showPageOf(pieces.get(0));
        for (int i = 0; i < pieces.size(); i++) {
            tts.speak(pieces.get(i).text, i == 0 ? TextToSpeech.QUEUE_FLUSH : TextToSpeech.QUEUE_ADD, null, "p" + i);
        }
    }

    private void onPieceDone() {
        if (--queuedPieces > 0 || state != STATE_PLAYING) {
            if (queuedPieces > 0 && state == STATE_PLAYING) {
                showPageOf(playData.getPieces().get(playData.getPieces().size() - queuedPieces));
            }
            return;
        }
        speakNext();
    }

    /** Turns to the next page when the piece read now is not on the page shown. */
    private void showPageOf(PlayData.Piece piece) {
        TextPage page = textDraw.getCurrentPage();
        if (page == null) {
            return;
        }
        for (TextParagraph p : page.getParagraphs()) {
            if (p.getStart() == piece.offset
                    && (p.getEndLineIndex() == -1 || piece.start < p.getLineBreak(p.getEndLineIndex()))) {
                return;
            }
        }
        textDraw.canStartFlip();
    }

    public void pause() {
        if (state == STATE_PLAYING) {
            state = STATE_PAUSED;
            if (tts != null) {
                tts.stop();
            }
            if (listener != null) {
                listener.onPlayPaused();
            }
        }
    }

    public void pause(boolean byUser) {
        pause();
    }

    /** Pauses when playing, resumes when paused. */
    public void pausePlay() {
        if (state == STATE_PLAYING) {
            pause();
        } else {
            resume();
        }
    }

    public void resume() {
        if (state == STATE_PAUSED) {
            state = STATE_PLAYING;
            if (listener != null) {
                listener.onPlayResumed();
            }
            playData.reset();
            if (ttsReady) {
                speakNext();
            }
        }
    }

    public void resumePlay() {
        resume();
    }

    /** Resumes a paused reading; false when there was nothing to resume. */
    public boolean tryResume(boolean checkAudio, boolean byUser) {
        if (state != STATE_PAUSED) {
            return false;
        }
        resume();
        return true;
    }

    /** Goes on with the next page; false when there is no more text. */
    public boolean moveToNext(boolean byUser, boolean animate) {
        if (textDraw == null) {
            return false;
        }
        textDraw.turnPageAnimated(1);
        playData.reset();
        if (state == STATE_PLAYING) {
            speakNext();
        }
        return true;
    }

    public boolean hasNextChapter() {
        return textDraw != null;
    }

    /** Starts the queue again from the current page. */
    public void reset() {
        playData.reset();
        if (tts != null) {
            tts.stop();
        }
    }

    /** Queues again from the page at the index after the reader moved. */
    public void restoreOffset(int pageIndex) {
        reset();
        if (state == STATE_PLAYING) {
            speakNext();
        }
    }

    public void refreshPlayer() {
        if (state == STATE_PLAYING) {
            reset();
            speakNext();
        }
    }

    public void stop() {
        stop(true, false);
    }

    public void stop(boolean notify, boolean keepPanel) {
        if (tts != null) {
            tts.stop();
        }
        boolean was = isListening();
        state = STATE_STOPPED;
        panelShowing = keepPanel && panelShowing;
        if (was && notify && listener != null) {
            listener.onPlayStopped();
            listener.handleState(false);
        }
    }

    public void stopPlaying() {
        stop();
    }

    /** Reading reached the end of everything there is to read. */
    public void finishPlaying() {
        stop(false, false);
        if (listener != null) {
            listener.onAllFinished();
        }
    }

    /** Keys go on to the reader, whose onKeyDown ends listening on any key but the volume keys. */
    public boolean interceptKeyEvent() {
        return false;
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (isListening() && keyCode == KeyEvent.KEYCODE_BACK && panelShowing) {
            panelShowing = false;
            return true;
        }
        return false;
    }

    /** While the player panel is shown, a touch on the page closes it instead of turning. */
    public boolean interceptTouchEvent(MotionEvent event) {
        if (panelShowing && event.getAction() == MotionEvent.ACTION_UP) {
            panelShowing = false;
            return true;
        }
        return panelShowing;
    }

    /** Results of the engine's data check and settings screens restart the reading. */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS || isListening()) {
            refreshPlayer();
        }
    }

    public void release() {
        stop(false, false);
        if (tts != null) {
            tts.shutdown();
            tts = null;
            ttsReady = false;
        }
    }

    public void destroy(boolean notify) {
        stop(notify, false);
        release();
    }
}
