package app.gaming.input.flag;

/**
 * Holds a single boolean flag.
 */
public final class FlagHolder {

  /**
   * The flag is final, so it cannot change after construction.
   */
  public final boolean value;

  public FlagHolder(boolean value) {
    this.value = value;
  }
}
