/*
 * Runs Observables on the io scheduler, delivers them on the main thread and unwraps the app's
 * Result into its data or an ApiException. Optionally, the stream is also bound to an Activity or
 * Fragment lifecycle. The callback overloads chain these in order: lifecycle binding, then
 * io2Main, then handleResult, then a BaseSubscriber. That subscriber forwards onNext and onError
 * to the caller's lambdas.
 */
package com.ixtania.syrobot.ext

import com.orhanobut.logger.Logger
import com.ixtania.syrobot.base.BaseActivity
import com.ixtania.syrobot.base.BaseFragment
import com.ixtania.syrobot.base.IView
import com.ixtania.syrobot.net.ApiException
import com.ixtania.syrobot.net.BaseSubscriber
import com.ixtania.syrobot.net.Result
import com.trello.rxlifecycle3.LifecycleTransformer
import com.trello.rxlifecycle3.android.RxLifecycleAndroid
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

fun <T> Observable<T>.io2Main(): Observable<T> {
    return subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
}

fun Disposable.addTo(c: CompositeDisposable) {
    c.add(this)
}

fun <T> Observable<T>.io2MainWithLife(view: IView): Observable<T> {

    return this.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        .life(view)
}

fun <T> Observable<T>.life(view: IView): Observable<T> {
    // Only BaseFragment and BaseActivity are accepted, bound through their lifecycleSubject; any
    // other IView throws RuntimeException when life is called, before anything subscribes.
    val transformer: LifecycleTransformer<T> = when (view) {
        is BaseFragment<*> -> {
            Logger.d("=====BaseFragment =life bind=========")
            RxLifecycleAndroid.bindFragment(view.lifecycleSubject)
        }
        is BaseActivity<*> -> {
            Logger.d("=====BaseActivity =life bind=========")
            RxLifecycleAndroid.bindActivity(view.lifecycleSubject)
        }
        else -> {
            Logger.d("======life excetion=========")
            throw RuntimeException("")
        }
    }
    return this.compose(transformer)
}

fun <T> Observable<Result<T>>.handleResult(): Observable<T> {
    return compose { upstream ->
        upstream.flatMap { dataResult ->
            if (dataResult.errorCode == 200)
                // Observable.just rejects null, so a Result with code 200 and null data ends in
                // onError.
                Observable.just(dataResult.data)
            else
                Observable.error(ApiException(dataResult.errorCode, dataResult.errorMsg))
        }
    }
}

fun <T> Observable<Result<T>>.callback(
    onSuccess: (T) -> Unit,
    onError: ((Throwable) -> Unit)? = null
) {
    // The subscription is not handed back, so the lifecycle transformer is the only way to cancel
    // it.
    this.io2Main().handleResult()
        .subscribe(object : BaseSubscriber<T>() {
            override fun onNext(t: T & Any) {
                super.onNext(t)
                onSuccess(t)
            }

            override fun onError(t: Throwable) {
                super.onError(t)
                Logger.e("====handlerresult= onError ==" + t.message)
                // onError is optional; without it, an error is only logged here and passed to
                // BaseSubscriber.
                onError?.invoke(t)
            }
        })
}

fun <T> Observable<T>.callback2(
    onSuccess: (T) -> Unit,
    onError: ((Throwable) -> Unit)? = null
) {
    // Unlike callback, there is no Result unwrapping, so every emitted item reaches onSuccess.
    this.io2Main()
        .subscribe(object : BaseSubscriber<T>() {
            override fun onNext(t: T & Any) {
                super.onNext(t)
                onSuccess(t)
            }

            override fun onError(t: Throwable) {
                super.onError(t)
                onError?.invoke(t)
            }
        })
}

fun <T> Observable<Result<T>>.callback(view: IView, onSuccess: (T) -> Unit) {
    // The lifecycle binding sits upstream of io2Main, which is applied inside callback.
    this.life(view)
        .callback(onSuccess)
}

fun <T> Observable<Result<T>>.callback(
    view: IView,
    onSuccess: (T) -> Unit,
    onError: (Throwable) -> Unit
) {
    this.life(view)
        .callback(onSuccess, onError)
}

/**
 * JvmName gives these top-level functions their own JVM names, since otherwise they would share
 * erased signatures with the extension callback overloads.
 */
@JvmName("callbackWithView")
fun <T> callback(
    observable: Observable<Result<T>>,
    view: IView,
    onSuccess: (T) -> Unit,
    onError: ((Throwable) -> Unit)? = null
) {
    observable.life(view).callback(onSuccess, onError)
}

@JvmName("callbackOf")
fun <T> callback(
    observable: Observable<Result<T>>,
    success: (T) -> Unit,
    error: ((Throwable) -> Unit)? = null
) {
    observable.callback(success, error)
}
