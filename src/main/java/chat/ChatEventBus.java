package chat;

import java.util.Observable;

/** Tells the open chat screens that new messages may have arrived. */
public final class ChatEventBus extends Observable {
    private static final ChatEventBus INSTANCE = new ChatEventBus();

    private ChatEventBus() {
    }

    public static ChatEventBus getInstance() {
        return INSTANCE;
    }

    /** Notifies every observer. */
    public void flush() {
        setChanged();
        notifyObservers();
    }
}
