package app.mini.game.core.plugin.ui.controller;

/**
 * Receives the outcome of a payment started through PaymentContract.startPayment. Callers only
 * pass it along, so it declares nothing yet.
 */
public interface PayResultListener {
}
