package app.core;

/**
 * The outcome handed to ActionListener.onResult; it carries no data.
 */
public class PickResult {
}
