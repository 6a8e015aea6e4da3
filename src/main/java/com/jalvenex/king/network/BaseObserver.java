package com.jalvenex.king.network;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.Toast;

import com.jalvenex.king.KingApplication;
import com.jalvenex.king.entity.BaseEntity;

import io.reactivex.observers.DisposableObserver;

import retrofit2.Response;

/**
 * Turns a server reply into onHandleSuccess(total, data) when the HTTP call succeeded and the
 * envelope's code is 0, and into onHandleError(msg) for anything else, network failures included.
 * A screen disposes it to drop an answer that comes after its views are gone.
 */
public abstract class BaseObserver<T> extends DisposableObserver<Response<BaseEntity<T>>> {

    @Override
    public void onNext(Response<BaseEntity<T>> response) {
        BaseEntity<T> body = response.body();
        // All three must hold: an HTTP error, an empty body or a nonzero code each go to
        // onHandleError.
        if (response.isSuccessful() && body != null && body.getCode() == 0) {
            onHandleSuccess(body.getTotal(), body.getData());
        } else {
            // The server's msg comes first; with no body, the HTTP reason phrase is used, for
            // example "Not Found" for 404.
            onHandleError(body != null ? body.getMsg() : response.message());
        }
    }

    @Override
    public void onError(Throwable e) {
        // Network and parsing failures arrive here; getMessage() may be null, and then no toast is
        // shown.
        onHandleError(e.getMessage());
    }

    @Override
    public void onComplete() {
    }

    protected abstract void onHandleSuccess(int total, @NonNull T data);

    /**
     * Shows the message; screens override it to show their error view.
     */
    protected void onHandleError(@Nullable String msg) {
        // Skips a null message and a context that is not yet set.
        if (msg != null && KingApplication.getContext() != null) {
            Toast.makeText(KingApplication.getContext(), msg, Toast.LENGTH_SHORT).show();
        }
    }
}
