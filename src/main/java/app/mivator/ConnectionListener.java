package app.mivator;

/**
 * The Interface ConnectionListener.
 */
public interface ConnectionListener {

    /**
     * Called when the connection status changes or new data was detected.
     *
     * @param status the status
     */
    public void onStatus(Object status);

    /**
     * Called with the result of a task or when the connection is not or no longer available.
     *
     * @param result the result data
     */
    public void onResult(Object result);

}
