/*
 * Base presenter that holds its view only through a WeakReference and gives subclasses a dynamic
 * proxy instead of the view itself. Calls through the proxy are forwarded to whatever view is
 * currently referenced. Once the view is cleared or collected, those calls do nothing and return
 * null. The lifecycle hooks are empty defaults, except onWindowFocusChanged, which detaches the
 * view.
 */
package com.calvero.client.ui.mvp

import android.content.Intent
import android.os.Bundle
import com.calvero.common.utils.NtsLogger
import java.lang.ref.WeakReference
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Method
import java.lang.reflect.Proxy

/**
 * 基本 Presenter
 *
 *  * 功能是：提供了一些上游公共的方法
 *
 */
abstract class BasePresenter<V : MvpView, M> : Presenter<V> {

    /**
     * 持有view的弱引用对象
     */
    private var viewRef: WeakReference<V>? = null

    /**
     * 数据 Model 层的引用，
     * 子类可以通过 getModel() 获取
     */
    protected var model: M? = null

    /**
     * View的代理对象
     */
    private val _view: V? by lazy {
        // Built once, on the first read of view. If no view is attached at that moment, null is
        // cached, and later attachView calls do not create a proxy.
        viewRef?.get()?.let {
            // Class.interfaces lists only interfaces declared directly on a class, so the
            // view's superclasses are walked as well.
            Proxy.newProxyInstance(
                it.javaClass.classLoader,
                allInterfaces(it.javaClass),
                ViewInvocationHandler(it)
            ) as V
        }
    }

    /**
     * 将Presenter绑定到View
     *
     * @param view     mvp view
     * @param savedInstanceState the saved instance bundle
     */
    override fun attachView(view: V, savedInstanceState: Bundle?) {
        attachViewInternal(view, savedInstanceState)
    }

    /**
     * attachView
     *
     * @param view     view
     * @param savedInstanceState savedInstanceState
     */
    private fun attachViewInternal(view: V, savedInstanceState: Bundle?) {
        try {
            // Replaces any earlier reference. An existing proxy keeps the interfaces it was built
            // with, but its calls now go to this new view.
            this.viewRef = WeakReference(view)
        } catch (e: Exception) {
            NtsLogger.errorAll("[CALVERO]", "Error ex ${""} : ", e.toString())
            e.printStackTrace()
        }
    }

    /**
     * detachView
     */
    fun detachView() {
        // The model is cleared even when no view is attached.
        model = null
        if (isViewAttached) {
            if (viewRef != null) {
                viewRef!!.clear()
            }
            viewRef = null
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        // Detaches regardless of hasFocus, so any call ends the binding, not only the false passed
        // from AbstractMvpActivity.onDestroy.
        detachView()
    }

    override fun onCreate(savedInstanceState: Bundle?) {}

    override fun onStart() {}

    override fun onResume() {}

    override fun onPause() {}

    override fun onStop() {}

    override fun onSaveInstanceState(outState: Bundle?) {}

    override fun onDestroy() {}

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {}


    /**
     * 获取View
     *
     * @return v
     */
    protected val view: V?
        get() = _view


    /**
     * 判断View是否依赖在依赖在 Presenter上
     *
     * @return boolean
     */
    val isViewAttached: Boolean
        get() = viewRef != null && viewRef!!.get() != null

    private fun allInterfaces(cls: Class<*>): Array<Class<*>> {
        // LinkedHashSet drops an interface listed by more than one class in the chain, while
        // keeping the order in which it was first seen, starting from the subclass.
        val result = LinkedHashSet<Class<*>>()
        var c: Class<*>? = cls
        while (c != null) {
            result.addAll(c.interfaces)
            c = c.superclass
        }
        return result.toTypedArray()
    }

    private inner class ViewInvocationHandler(view: V?) : InvocationHandler {
        @Throws(Throwable::class)
        override fun invoke(proxy: Any?, method: Method?, args: Array<Any?>?): Any? {
            // The view is read from viewRef on every call rather than stored in the handler, so
            // the proxy never keeps the view alive.
            val target = viewRef?.get()
            return if (target != null && method != null) {
                method.invoke(target, *(args ?: emptyArray()))
            } else {
                null
            }
        }
    }
}
