/*
 * Holds one paging request's state as a status plus an optional message, for LiveData to publish
 * to the UI. Only error() creates a new instance on each call, carrying its message.
 */
package com.lorlalin.core.new_arch.data.source;

/**
 * State of a paging network request: running, succeeded, or failed with a message. loaded() and
 * loading() always return the same instances, so they may be compared by identity.
 */
public class NetworkState {

    public enum Status {
        RUNNING,
        SUCCESS,
        FAILED
    }

    private static final NetworkState LOADED = new NetworkState(Status.SUCCESS, null);

    private static final NetworkState LOADING = new NetworkState(Status.RUNNING, null);

    private final Status status;

    private final String msg;

    private NetworkState(Status status, String msg) {
        this.status = status;
        this.msg = msg;
    }

    public static NetworkState loaded() {
        return LOADED;
    }

    public static NetworkState loading() {
        return LOADING;
    }

    public static NetworkState error(String msg) {
        return new NetworkState(Status.FAILED, msg);
    }

    public Status getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    /**
     * Equality goes by status and message, so error("x") built twice compares equal although the
     * two instances differ; two null messages count as equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        NetworkState that = (NetworkState) o;

        if (status != that.status) return false;
        return msg != null ? msg.equals(that.msg) : that.msg == null;
    }

    @Override
    public int hashCode() {
        // Kept in step with equals: a null message adds 0, so loaded() hashes to 31 times the hash
        // code of SUCCESS.
        int result = status.hashCode();
        result = 31 * result + (msg != null ? msg.hashCode() : 0);
        return result;
    }
}
