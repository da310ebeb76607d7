/*
 * Event reporting contract taking an event name with optional string parameters; EMPTY_IMPL
 * accepts both calls and discards them.
 */
package com.dradario.custoppromos.logger;

import java.util.Map;

public interface Analytics {

    Analytics EMPTY_IMPL = new Analytics() {
        @Override
        public void send(String eventName) {

        }

        @Override
        public void send(String eventName, Map<String, String> params) {

        }
    };

    void send(String eventName);

    void send(String eventName, Map<String, String> params);
}
