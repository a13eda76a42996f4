/*
 * onRetry is called by RetryingCall just before it enqueues a failed call again.
 */
package unnamed;

public interface RetryListener {

    void onEvent(String family, long code);

    /**
     * 发起重试前回调
     */
    void onRetry();
}
