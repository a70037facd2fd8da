/* Stand-in for the chat SDK's constants (com.hippo.constant.FuguAppConstant): the Faye bus events. */
package com.hippo.constant;

public interface FuguAppConstant {
    enum FayeBusEvent { CONNECTED, DISCONNECTED, MESSAGE_RECEIVED, PING, ERROR }
}
