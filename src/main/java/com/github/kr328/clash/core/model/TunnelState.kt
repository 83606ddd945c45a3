/*
 * Holds the core's routing mode, either Global or Rule.
 */
package com.github.kr328.clash.core.model

class TunnelState(val mode: Mode) {
    enum class Mode { Global, Rule }
}
