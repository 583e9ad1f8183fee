package ads.identifier;

/**
 * The tracker that records nothing.
 */
final class NoOpTracker implements Tracker {
}
