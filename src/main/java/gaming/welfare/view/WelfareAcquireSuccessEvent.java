package gaming.welfare.view;

/**
 * Posted when a gift in the welfare panel was acquired; the in-game menu closes on it.
 */
public final class WelfareAcquireSuccessEvent {
}
