package threads;

/**
 * LoadMoreState under the name some screens use.
 */
public class ThreadLoadMore extends LoadMoreState {
}
