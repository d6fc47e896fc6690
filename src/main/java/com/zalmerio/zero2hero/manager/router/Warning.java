/*
 * Holds the messages and type of one warning; a single message is wrapped in an immutable
 * one-element list, while a passed list is stored as given rather than copied.
 */
package com.zalmerio.zero2hero.manager.router;

import com.zalmerio.zero2hero.engine.model.Message;

import java.util.Collections;
import java.util.List;

/**
 * Messages shown together in one WarningDialog, queued by the Router.
 */
public class Warning {
    private final List<Message> messages;
    private final WarningType warningType;

    public Warning(Message message, WarningType warningType) {
        // Since singletonList cannot be changed, getMessages of a one-message warning returns a
        // list that rejects additions.
        this(Collections.singletonList(message), warningType);
    }

    public Warning(List<Message> messages, WarningType warningType) {
        this.messages = messages;
        this.warningType = warningType;
    }

    public List<Message> getMessages() {
        return messages;
    }

    public WarningType getWarningType() {
        return warningType;
    }
}
