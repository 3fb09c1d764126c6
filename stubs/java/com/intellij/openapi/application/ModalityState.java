// Stand-in for the IntelliJ Platform API (the host IDE, not available here): modality marker.
package com.intellij.openapi.application;

/** Which modal dialogs an EDT runnable may run under; the stand-in has a single state. */
public class ModalityState {
    public static final ModalityState NON_MODAL = new ModalityState();

    public static ModalityState defaultModalityState() {
        return NON_MODAL;
    }

    public static ModalityState any() {
        return NON_MODAL;
    }
}
