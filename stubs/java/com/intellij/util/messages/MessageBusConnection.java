// Stand-in for the IntelliJ Platform API (the host IDE, not available here): a bus subscription.
package com.intellij.util.messages;

import com.intellij.openapi.Disposable;

import java.util.ArrayList;
import java.util.List;

/** Subscriptions made through one connection; {@link #disconnect()} drops them all. */
public class MessageBusConnection implements Disposable {
    private final MessageBus bus;
    private final List<Object> handlers = new ArrayList<>();

    MessageBusConnection(MessageBus bus) {
        this.bus = bus;
    }

    public <L> void subscribe(Topic<L> topic, L handler) {
        handlers.add(handler);
        bus.add(topic, handler);
    }

    public void disconnect() {
        handlers.forEach(bus::remove);
        handlers.clear();
    }

    @Override
    public void dispose() {
        disconnect();
    }
}
