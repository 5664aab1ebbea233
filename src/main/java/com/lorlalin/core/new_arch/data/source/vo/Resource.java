/*
 * Resources are normally made through the three factories. Success and loading always leave the
 * message null, and error stores its message beside any data. equals and hashCode combine the same
 * three fields, so equal resources always hash alike.
 */
package com.lorlalin.core.new_arch.data.source.vo;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import static com.lorlalin.core.new_arch.data.source.vo.Status.ERROR;
import static com.lorlalin.core.new_arch.data.source.vo.Status.LOADING;
import static com.lorlalin.core.new_arch.data.source.vo.Status.SUCCESS;

/**
 * A value together with its loading status: success, error (with a message) or loading.
 * Two resources are equal when status, message and data are equal, so a LiveData can skip
 * posting the same resource twice.
 */
public class Resource<T> {

    @NonNull
    public final Status status;

    @Nullable
    public final String message;

    @Nullable
    public final T data;

    public Resource(@NonNull Status status, @Nullable T data, @Nullable String message) {
        this.status = status;
        this.data = data;
        this.message = message;
    }

    public static <T> Resource<T> success(@Nullable T data) {
        return new Resource<>(SUCCESS, data, null);
    }

    /**
     * msg carries no annotation and may be null, in which case equals compares it as a missing
     * message.
     */
    public static <T> Resource<T> error(String msg, @Nullable T data) {
        return new Resource<>(ERROR, data, msg);
    }

    public static <T> Resource<T> loading(@Nullable T data) {
        return new Resource<>(LOADING, data, null);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        Resource<?> resource = (Resource<?>) o;

        if (status != resource.status) {
            return false;
        }
        // Null-aware comparison: two null messages match, but a null and a non-null message do
        // not.
        if (message != null ? !message.equals(resource.message) : resource.message != null) {
            return false;
        }
        // data is compared with its own equals, so equality is exactly as deep as that of T.
        return data != null ? data.equals(resource.data) : resource.data == null;
    }

    @Override
    public int hashCode() {
        int result = status.hashCode();
        // Usual 31-multiplier mix; a null message or null data adds 0, which keeps the hash in
        // line with equals.
        result = 31 * result + (message != null ? message.hashCode() : 0);
        result = 31 * result + (data != null ? data.hashCode() : 0);
        return result;
    }
}
