/*
 * A single-method interface whose implementers return an int from count().
 */
package json;

public interface Countable {
    int count();
}
