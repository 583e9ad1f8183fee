/*
 * Immutable pair of strings. The constructor is package-private, so only code in ads.volley can
 * create one.
 */
package ads.volley;

public final class StringPair {
    private final String first;
    private final String second;

    StringPair(String first, String second) {
        this.first = first;
        this.second = second;
    }

    public final String getSecond() {
        return this.second;
    }

    public final String getFirst() {
        return this.first;
    }
}
