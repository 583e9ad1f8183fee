package threads;

/**
 * RefreshState under the name some screens use.
 */
public class RefreshThreadState extends RefreshState {
}
