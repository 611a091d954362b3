/*
 * Wraps Retrofit's RxJava 2 call adapter factory so that every reactive call a service method
 * returns reports its errors as RESTException. get asks the wrapped factory for an adapter and,
 * when there is one, wraps it in RxCallAdapterWrapper. adapt lets the wrapped adapter build the
 * Observable, Single, Maybe, Completable or Flowable, then adds onErrorResumeNext, which passes
 * each error through asRESTException. The Retrofit instance is kept so an HTTP error can be turned
 * into a RESTException with it.
 */
package com.selrono.core.cloudrx.retrofit;

import com.selrono.core.cloudrx.RESTException;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.Single;

import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.HttpException;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/**
 * RxJava 2 call adapters whose errors all arrive as {@link RESTException}: HTTP (a non-2xx
 * status), NETWORK (an I/O failure), UNEXPECTED (anything else). A RESTException raised while
 * reading the body (a SAVANT error in the response) passes through unchanged.
 */
public class RxErrorHandlingCallAdapterFactory extends CallAdapter.Factory {
    /**
     * Does the real adapting; this factory only adds the error mapping on top of it.
     */
    private final RxJava2CallAdapterFactory original;

    private RxErrorHandlingCallAdapterFactory() {
        original = RxJava2CallAdapterFactory.create();
    }

    public static CallAdapter.Factory create() {
        return new RxErrorHandlingCallAdapterFactory();
    }

    @Override
    public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
        // Null means the return type is not a reactive type the RxJava 2 factory handles;
        // returning null lets Retrofit try its next call adapter factory.
        CallAdapter<?, ?> wrapped = original.get(returnType, annotations, retrofit);
        if (wrapped == null) {
            return null;
        }
        return new RxCallAdapterWrapper<>(retrofit, wrapped);
    }

    private static final class RxCallAdapterWrapper<R> implements CallAdapter<R, Object> {
        private final Retrofit retrofit;
        /**
         * Typed to R by the unchecked cast in the constructor, so adapt can hand it a Call<R>.
         */
        private final CallAdapter<R, ?> wrapped;

        @SuppressWarnings("unchecked")
        RxCallAdapterWrapper(Retrofit retrofit, CallAdapter<?, ?> wrapped) {
            this.retrofit = retrofit;
            this.wrapped = (CallAdapter<R, ?>) wrapped;
        }

        @Override
        public Type responseType() {
            // The body type is the wrapped adapter's, so converters are chosen as if no wrapper
            // were there.
            return wrapped.responseType();
        }

        @Override
        public Object adapt(Call<R> call) {
            Object result = wrapped.adapt(call);
            if (result instanceof Observable) {
                return observable((Observable<?>) result);
            }
            if (result instanceof Single) {
                return single((Single<?>) result);
            }
            if (result instanceof Maybe) {
                return maybe((Maybe<?>) result);
            }
            if (result instanceof Completable) {
                return ((Completable) result).onErrorResumeNext((Throwable t) -> Completable.error(asRESTException(t)));
            }
            if (result instanceof Flowable) {
                return flowable((Flowable<?>) result);
            }
            // A result of any other type is returned with no error mapping.
            return result;
        }

        private <T> Observable<T> observable(Observable<T> source) {
            return source.onErrorResumeNext((Throwable t) -> Observable.<T>error(asRESTException(t)));
        }

        private <T> Single<T> single(Single<T> source) {
            return source.onErrorResumeNext((Throwable t) -> Single.<T>error(asRESTException(t)));
        }

        private <T> Maybe<T> maybe(Maybe<T> source) {
            return source.onErrorResumeNext((Throwable t) -> Maybe.<T>error(asRESTException(t)));
        }

        private <T> Flowable<T> flowable(Flowable<T> source) {
            return source.onErrorResumeNext((Throwable t) -> Flowable.<T>error(asRESTException(t)));
        }

        /**
         * Order matters: a RESTException already raised while reading a body is kept as it is,
         * then HTTP failures and I/O failures are mapped, and anything left counts as unexpected.
         */
        private RESTException asRESTException(Throwable throwable) {
            if (throwable instanceof RESTException) {
                return (RESTException) throwable;
            }
            if (throwable instanceof HttpException) {
                Response<?> response = ((HttpException) throwable).response();
                // The URL comes from the request behind the raw response, and is null when the
                // exception carries no response.
                String url = response != null ? response.raw().request().url().toString() : null;
                return RESTException.httpError(url, response, retrofit);
            }
            if (throwable instanceof IOException) {
                return RESTException.networkError((IOException) throwable);
            }
            return RESTException.unexpectedError(throwable);
        }
    }
}
