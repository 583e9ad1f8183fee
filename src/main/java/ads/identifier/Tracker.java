package ads.identifier;

/**
 * What TrackerHolder holds.
 */
public interface Tracker {
}
