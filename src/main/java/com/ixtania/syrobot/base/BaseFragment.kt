/*
 * A base for view-binding fragments that creates the binding in onCreateView and mirrors each
 * lifecycle callback into lifecycleSubject as the matching RxLifecycle FragmentEvent. Subclasses
 * must supply getViewBinding and init, and may override setEvent and onEventMainThread. The
 * EventBus registration is tied to the view's lifetime, from onViewCreated to onDestroyView. Calls
 * to show or hide the loading spinner go to the host activity when it is a BaseActivity.
 */
package com.ixtania.syrobot.base

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding
import com.trello.rxlifecycle3.android.FragmentEvent
import io.reactivex.subjects.BehaviorSubject
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

abstract class BaseFragment<T : ViewBinding> : Fragment(), IView {

    private lateinit var _binding: T
    val binding: T get() = _binding
    /**
     * As a BehaviorSubject, it replays the latest event to each new subscriber, so code that
     * subscribes after RESUME receives RESUME at once.
     */
    val lifecycleSubject: BehaviorSubject<FragmentEvent> = BehaviorSubject.create()

    abstract fun getViewBinding(inflater: LayoutInflater, container: ViewGroup?): T

    abstract fun init()
    open fun setEvent() {}

    /**
     * Every fragment is on the EventBus while its view exists; subclasses override this to react
     * to posted events.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    open fun onEventMainThread(obj: Any) {}

    override fun onAttach(context: Context) {
        super.onAttach(context)
        lifecycleSubject.onNext(FragmentEvent.ATTACH)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lifecycleSubject.onNext(FragmentEvent.CREATE)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = getViewBinding(inflater, container)
        return binding.root
    }

    /**
     * init and setEvent run here, once the view exists, so both may touch binding.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        lifecycleSubject.onNext(FragmentEvent.CREATE_VIEW)
        // Registering before init means events posted during init or setEvent already reach
        // onEventMainThread. It is paired with the unregister in onDestroyView, because EventBus
        // throws if the same object is registered twice.
        EventBus.getDefault().register(this)
        init()
        setEvent()
    }

    override fun onStart() {
        super.onStart()
        lifecycleSubject.onNext(FragmentEvent.START)
    }

    override fun onResume() {
        super.onResume()
        lifecycleSubject.onNext(FragmentEvent.RESUME)
    }

    /**
     * Tear-down events are emitted before the super call, while the start-side events come after
     * it, so subscribers bound to an event end while the fragment is still in its earlier state.
     */
    override fun onPause() {
        lifecycleSubject.onNext(FragmentEvent.PAUSE)
        super.onPause()
    }

    override fun onStop() {
        lifecycleSubject.onNext(FragmentEvent.STOP)
        super.onStop()
    }

    override fun onDestroyView() {
        lifecycleSubject.onNext(FragmentEvent.DESTROY_VIEW)
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    override fun onDestroy() {
        lifecycleSubject.onNext(FragmentEvent.DESTROY)
        super.onDestroy()
    }

    override fun onDetach() {
        lifecycleSubject.onNext(FragmentEvent.DETACH)
        super.onDetach()
    }

    // The spinner belongs to the host activity.
    override fun showLoading() {
        (activity as? BaseActivity<*>)?.showLoading()
    }

    override fun hideLoading() {
        (activity as? BaseActivity<*>)?.hideLoading()
    }
}
