/*
 * Delivers events pushed from the SDK service to annotated methods of local subscriber objects, on
 * either the main thread or a background thread. register scans a subscriber's declared methods
 * for @OnEventOfOS and records each as a Subscription under its parameter type. It also registers
 * one LibMcuCallback stub per type with OpenSDK. When the service calls a stub, the JSON payload
 * is matched to a subscribed type by class name, parsed, and handed to every subscription of that
 * exact class. Each subscription's thread mode picks one of two HandlerPosters, which queue pooled
 * PendingPost objects and invoke the method on their Looper in time-limited batches. The
 * subscription maps are guarded by the bus's own monitor, while each poster and the pool use their
 * own locks.
 */
package com.renvivex.sdk;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.renvivex.sdk.eventbus.EventBusRuntimeException;
import com.renvivex.sdk.eventbus.OnEventOfOS;
import com.renvivex.sdk.eventbus.ThreadMode;
import com.renvivex.sdk.internal.model.LibMcuCallback;
import com.renvivex.sdk.internal.model.SDKResponse;
import com.renvivex.sdk.util.ParseUtil;
import com.renvivex.sdk.util.RLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

public class OsEventBus {
    /**
     * getInstance's double-checked locking relies on this being volatile, so that another thread
     * never sees a partly built bus.
     */
    private static volatile OsEventBus sInstance;
    /**
     * Keyed by exact event class; entries are created in subscribe and never removed in this
     * class, so a type keeps its list, possibly empty, after its last subscriber leaves and
     * resolveEventType still finds it.
     */
    private final Map<Class, CopyOnWriteArrayList<Subscription>> mSubscriptionsByEventType;
    /**
     * Holds at most one stub per event type; a key here stops register from creating a second
     * remote callback for a type that another subscriber already covers.
     */
    private Map<Class, LibMcuCallback.Stub> mLibMcuCallbackMap;
    /**
     * Also serves as the registration record, since isRegistered checks only this map; a type is
     * listed once per annotated method, so two methods taking the same type list it twice.
     */
    private final Map<Object, List<Class<?>>> mTypesBySubscriber;
    private HandlerPoster mMainThreadPoster;
    private HandlerPoster mBackgroundThreadPoster;
    private static final String TAG = "OsEventBus";
    //编译器生成的桥接方法标志
    private static final int MODIFIER_BRIDGE = 0x40;

    private OsEventBus() {
        this.mSubscriptionsByEventType = new HashMap<>();
        this.mLibMcuCallbackMap = new HashMap<>();
        this.mTypesBySubscriber = new HashMap<>();
        // The 10 given to each poster is the number of milliseconds one handleMessage call may
        // spend draining its queue before it yields the Looper.
        mMainThreadPoster = new HandlerPoster(Looper.getMainLooper(), 10);
        mBackgroundThreadPoster = new HandlerPoster(BackgroundThread.get().getLooper(), 10);
    }

    /**
     * The unlocked first check skips synchronization once the instance exists; the second check
     * inside the lock stops two racing first callers from each building a bus.
     */
    public static OsEventBus getInstance() {
        if (null == sInstance) {
            synchronized (OsEventBus.class) {
                if (null == sInstance) {
                    sInstance = new OsEventBus();
                }
            }
        }
        return sInstance;
    }

    /**
     * Only methods declared directly on the subscriber's class are scanned, not inherited ones. A
     * subscriber with no annotated methods gets no entry in mTypesBySubscriber, so it still counts
     * as unregistered afterwards and a later unregister only logs an error.
     */
    public synchronized void register(final Object subscriber) {
        if (!this.isRegistered(subscriber)) {
            Class clazz = subscriber.getClass();

            for (Method method : clazz.getDeclaredMethods()) {
                OnEventOfOS onEventOfOS = method.getAnnotation(OnEventOfOS.class);
                if (null != onEventOfOS) {
                    // Throws before anything is recorded for this method when it breaks the shape
                    // rules, and the exception leaves register.
                    checkMethod(method);
                    //参数类型
                    Class paramClass = method.getParameterTypes()[0];
                    //方法的包装类
                    SubscriberMethod subscriberMethod = new SubscriberMethod(paramClass, method, onEventOfOS.threadMode());
                    //订阅事件
                    subscribe(subscriber, subscriberMethod);
                    // A type that has its remote callback already gets no second one.
                    if (mLibMcuCallbackMap.containsKey(paramClass)) {
                        // The local subscription above is already recorded, so a second subscriber
                        // of the same type still receives events through the existing stub.
                        continue;
                    }
                    //Mcu回调
                    LibMcuCallback.Stub libMcuCallback = new LibMcuCallback.Stub() {
                        @Override
                        public void onCall(String callbackData) throws RemoteException {
                            //SdkService回调过来的数据包
                            SDKResponse response = ParseUtil.decodeJSON(callbackData, SDKResponse.class);
                            try {
                                // responseName must equal the Class.getName() of a type subscribed
                                // here; the parameters JSON is parsed into that class with
                                // fastjson, and an unknown name ends in the logged
                                // ClassNotFoundException instead of a post.
                                Object event = JSON.parseObject(response.getParamsJson(), resolveEventType(response.getResponseName()));
                                //发布事件.
                                post(event);
                            } catch (ClassNotFoundException e) {
                                Log.e(TAG, "Error: ", e);
                            }
                        }
                    };
                    // The same stub instance is kept so dispose can later pass it to
                    // unregisterCallback.
                    mLibMcuCallbackMap.put(paramClass, libMcuCallback);
                    OpenSDK.getInstance().registerCallback(paramClass, libMcuCallback);
                }
            }
        } else {
            // A repeated register of the same instance changes nothing apart from this log; its
            // methods are not scanned again.
            RLog.e(TAG, subscriber.getClass().getSimpleName() + " has been registered. It can not be registered again");
        }
    }

    /**
     * Synchronized with register, so a subscriber's subscriptions and remote callbacks change in
     * one step as seen by other registrations.
     */
    public synchronized void unregister(Object subscriber) {
        if (this.isRegistered(subscriber)) {
            List<Class<?>> typesBySubscriber = mTypesBySubscriber.get(subscriber);
            if (null != typesBySubscriber) {
                dispose(subscriber, typesBySubscriber);
            } else {
                Log.w(TAG, "Subscriber to unregister was not registered before: " + subscriber.getClass());
            }
        } else {
            RLog.e(TAG, subscriber.getClass().getSimpleName() + " has not been registered. It can not be unregistered");
        }
    }

    /**
     * The remote callback is removed before the local subscriptions, so the service stops
     * delivering this type first. A type listed twice, from two methods with the same parameter,
     * finds no callback the second time and is unregistered only once. The callback stays while
     * another subscriber still has the type.
     */
    private void dispose(Object subscriber, List<Class<?>> eventTypes) {
        // Example: subscribers A and B both take the same event type; disposing A sees B in the
        // list, so shared is true and the stub stays; disposing B later finds only itself and
        // removes it.
        for (Class<?> eventType : eventTypes) {
            boolean shared = false;
            for (Subscription subscription : mSubscriptionsByEventType.get(eventType)) {
                shared |= subscription.subscriber != subscriber;
            }
            LibMcuCallback.Stub callback = shared ? null : mLibMcuCallbackMap.remove(eventType);
            if (null != callback) {
                OpenSDK.getInstance().unregisterCallback(eventType, callback);
            }
            // Also clears each subscription's active flag, so posts already queued for this
            // subscriber are dropped when their Looper reaches them.
            unsubscribeByEventType(subscriber, eventType);
        }
        // After this, isRegistered returns false and the same instance may register again.
        mTypesBySubscriber.remove(subscriber);
    }

    /**
     * Called once per annotated method during register; any EventBusRuntimeException thrown here
     * propagates to register's caller.
     */
    private void checkMethod(Method method) {
        Class<?>[] parameterTypes = method.getParameterTypes();
        //只允许publish的方法,只能有一个参数
        if (parameterTypes.length != 1) {
            throw new EventBusRuntimeException("@Subscribe method " + method.getName() + "must have exactly 1 parameter but has " + parameterTypes.length);
        }

        // Each flag is tested by masking; for example a public static method has modifiers 0x9,
        // and 0x9 & Modifier.STATIC is 8, which is nonzero, so it is refused.
        int modifiers = method.getModifiers();
        //必须使用public关键字,不能使用static和abstract关键字,也不能是桥接方法
        if ((modifiers & Modifier.PUBLIC) == 0 || (modifiers & Modifier.STATIC) > 0 || (modifiers & Modifier.ABSTRACT) > 0
                || (modifiers & MODIFIER_BRIDGE) > 0) {
            throw new EventBusRuntimeException(method.getName() + " is a illegal @Subscribe method: must be public, non-static, and non-abstract");
        }
    }

    /**
     * The duplicate check uses Subscription.equals, so it matches the same subscriber instance
     * with the same declaring class, method name, parameter type and thread mode; it runs before
     * either list is changed, so a rejected duplicate leaves no partial state.
     */
    private void subscribe(Object subscriber, SubscriberMethod subscriberMethod) {
        Class paramClass = subscriberMethod.eventType;
        Subscription subscription = new Subscription(subscriber, subscriberMethod);
        CopyOnWriteArrayList<Subscription> subscriptionList = mSubscriptionsByEventType.get(paramClass);
        if (null == subscriptionList) {
            subscriptionList = new CopyOnWriteArrayList<>();
            mSubscriptionsByEventType.put(paramClass, subscriptionList);
        } else if (subscriptionList.contains(subscription)) {//不允许同一个事件在一个类实例中多次订阅
            throw new EventBusRuntimeException("Subscriber " +
                    subscriber.getClass() +
                    " already registered to event " + paramClass);
        }

        List<Class<?>> eventTypeList = mTypesBySubscriber.get(subscriber);
        if (null == eventTypeList) {
            eventTypeList = new ArrayList<>();
            mTypesBySubscriber.put(subscriber, eventTypeList);
        }

        eventTypeList.add(paramClass);
        subscriptionList.add(subscription);
    }


    /**
     * Iterating a CopyOnWriteArrayList walks a snapshot, so removing entries inside the loop
     * neither skips elements nor throws. Clearing active first matters because a poster's queue
     * may still hold the removed Subscription object.
     */
    private void unsubscribeByEventType(Object subscriber, Class<?> eventType) {
        List<Subscription> subscriptionList = mSubscriptionsByEventType.get(eventType);
        if (null != subscriptionList) {
            for (Subscription subscription : subscriptionList) {
                if (subscription.subscriber == subscriber) {
                    subscription.active = false;
                    subscriptionList.remove(subscription);
                }
            }
        }
    }

    public synchronized boolean isRegistered(Object subscriber) {
        return mTypesBySubscriber.containsKey(subscriber);
    }

    /**
     * Linear scan comparing Class.getName(); for a nested type such as OSEvent.VolumeChanged the
     * name to match uses the binary form OSEvent$VolumeChanged, so the service must send that
     * form.
     */
    private synchronized Class<?> resolveEventType(String name) throws ClassNotFoundException {
        for (Class<?> type : mSubscriptionsByEventType.keySet()) {
            if (type.getName().equals(name)) {
                return type;
            }
        }
        throw new ClassNotFoundException(name);
    }

    /**
     * Runs on the thread that called the stub's onCall; holding the bus lock means register and
     * unregister cannot change the maps while this event is being queued.
     */
    private synchronized void post(Object event) {
        if (!postSingleEventForEventType(event)) {
            Log.e(TAG, "No subscribers registered for event " + event.getClass());
        }
    }

    /**
     * Matches only the event's exact runtime class, so a method whose parameter is a supertype or
     * interface of the event receives nothing. True only means at least one subscription was
     * queued; the methods themselves run later on the posters' threads.
     */
    private boolean postSingleEventForEventType(Object event) {
        Class<?> eventClass = event.getClass();
        CopyOnWriteArrayList<Subscription> subscriptions;
        synchronized (this) {
            subscriptions = mSubscriptionsByEventType.get(eventClass);
        }
        if (subscriptions != null && !subscriptions.isEmpty()) {
            for (Subscription subscription : subscriptions) {
                postToSubscription(subscription, event);
            }
            return true;
        }
        return false;
    }

    /**
     * Only MAIN and BACKGROUND are dispatched; any other ThreadMode value throws out of post and
     * back into onCall.
     */
    private void postToSubscription(Subscription subscription, Object event) {
        ThreadMode threadMode = subscription.subscriberMethod.threadMode;
        switch (threadMode) {
            case MAIN:
                mMainThreadPoster.enqueue(subscription, event);
                break;
            case BACKGROUND:
                mBackgroundThreadPoster.enqueue(subscription, event);
                break;
            default:
                throw new IllegalStateException("Unknown thread mode: " + threadMode);
        }
    }

    /**
     * Runs on a poster's Looper thread; an exception thrown by the subscriber method is wrapped
     * and rethrown there, leaving handleMessage through its finally block.
     */
    void invokeSubscriber(Subscription subscription, Object event) {
        try {
            subscription.subscriberMethod.method.invoke(subscription.subscriber, event);
        } catch (InvocationTargetException e) {
            throw new EventBusRuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException("Unexpected exception", e);
        }
    }

    /**
     * Subscriber method information
     */
    class SubscriberMethod {

        Class<?> eventType;
        Method method;
        ThreadMode threadMode;

        SubscriberMethod(Class<?> eventType, Method method, ThreadMode threadMode) {
            this.eventType = eventType;
            this.method = method;
            this.threadMode = threadMode;
        }

        /**
         * Comparing toString forms means two instances are equal when declaring class, method
         * name, parameter type and thread mode all agree.
         */
        @Override
        public boolean equals(Object other) {
            //判断引用是否相同
            if (other == this) {
                return true;
            }
            //判断类型是否相同
            if (other instanceof SubscriberMethod) {
                //判断值是否相同
                return this.toString().equals(other.toString());
            }
            return false;
        }

        /**
         * Consistent with equals: equal toString forms imply the same declaring class and method
         * name, which are what Method.hashCode combines.
         */
        @Override
        public int hashCode() {
            return method.hashCode();
        }

        @Override
        public String toString() {
            return method.getDeclaringClass().getName() + "." + method.getName()
                    + "(" + eventType.getName() + ") in " + threadMode.name();
        }
    }

    /**
     * Subscription information
     */
    final class Subscription {
        //Object-方法的持有者
        final Object subscriber;
        //方法的封装对象
        final SubscriberMethod subscriberMethod;
        //是否可用
        volatile boolean active;

        /**
         * Starts active; in this class only unsubscribeByEventType clears the flag, and nothing
         * sets it again.
         */
        Subscription(Object subscriber, SubscriberMethod subscriberMethod) {
            this.subscriber = subscriber;
            this.subscriberMethod = subscriberMethod;
            active = true;
        }

        /**
         * The subscriber is compared by identity, not equals, so two distinct but equal subscriber
         * objects hold separate subscriptions.
         */
        @Override
        public boolean equals(Object other) {
            //其它类型显然不相同
            if (!(other instanceof Subscription)) {
                return false;
            }
            //转型
            Subscription otherSubscription = (Subscription) other;
            return subscriber == otherSubscription.subscriber
                    && subscriberMethod.equals(otherSubscription.subscriberMethod);
        }

        /**
         * Uses subscriber.hashCode while equals uses identity; identical objects always share a
         * hash, so the equals and hashCode contract holds.
         */
        @Override
        public int hashCode() {
            return subscriber.hashCode() + subscriberMethod.hashCode();
        }
    }

    /**
     * 发布事件的处理器
     */
    static final class HandlerPoster extends Handler {
        /**
         * Filled by enqueue from any thread and drained only by handleMessage on this poster's
         * Looper.
         */
        private final ConcurrentLinkedQueue<PendingPost> queue;
        private final int maxMillisInsideHandleMessage;
        /**
         * True while a message is pending or a drain is running; it keeps enqueue from sending a
         * second message for work that the current drain will reach anyway.
         */
        private boolean handlerActive;

        HandlerPoster(Looper looper, int maxMillisInsideHandleMessage) {
            super(looper);
            this.queue = new ConcurrentLinkedQueue<>();
            this.maxMillisInsideHandleMessage = maxMillisInsideHandleMessage;
        }

        /**
         * Adding to the queue and testing the flag under one lock pairs with the locked second
         * poll in getPendingPost: an item added just as a drain finds the queue empty is either
         * polled by that drain or sees the flag cleared and sends a new message.
         */
        void enqueue(Subscription subscription, Object event) {
            //从缓存池获取对象
            PendingPost pendingPost = PendingPost.obtainPendingPost(subscription, event);
            synchronized (this) {
                queue.add(pendingPost);
                if (!handlerActive) {
                    handlerActive = true;
                    //发送消息到handleMessage中处理
                    if (!sendMessage(obtainMessage())) {
                        throw new EventBusRuntimeException("Could not send handler message");
                    }
                }
            }
        }

        //在Looper线程中处理事件
        @Override
        public void handleMessage(Message msg) {
            // Example with the 10 ms budget: the loop starts at uptime 1000 and a subscriber call
            // ends at 1012; 1012 - 1000 = 12 >= 10, so a new message is sent and the method
            // returns, letting other Looper messages run before the rest of the queue.
            boolean rescheduled = false;
            try {
                long started = SystemClock.uptimeMillis();
                while (true) {
                    PendingPost pendingPost = getPendingPost();
                    if (pendingPost == null) {
                        return;
                    }
                    Object event = pendingPost.event;
                    Subscription subscription = pendingPost.subscription;
                    // Fields are copied into locals before release because release nulls them and
                    // another thread may take the same object from the pool at once.
                    PendingPost.releasePendingPost(pendingPost);
                    // Posts queued before an unregister are skipped here because
                    // unsubscribeByEventType cleared active.
                    if (subscription != null && subscription.active) {
                        OsEventBus.getInstance().invokeSubscriber(subscription, event);
                    }
                    if (SystemClock.uptimeMillis() - started >= maxMillisInsideHandleMessage) {
                        if (!sendMessage(obtainMessage())) {
                            throw new EventBusRuntimeException("Could not send handler message");
                        }
                        rescheduled = true;
                        return;
                    }
                }
            } finally {
                // On the empty-queue exit getPendingPost has already cleared the flag; when a
                // subscriber throws, this sets it to false so the next enqueue sends a new message
                // instead of waiting for a drain that has ended.
                handlerActive = rescheduled;
            }
        }

        /**
         * The first poll takes no lock; only a queue that looks empty takes the lock for a second
         * poll before clearing handlerActive.
         */
        private PendingPost getPendingPost() {
            PendingPost pendingPost = queue.poll();
            if (pendingPost == null) {
                synchronized (this) {
                    pendingPost = queue.poll();
                    if (pendingPost == null) {
                        handlerActive = false;
                        return null;
                    }
                }
            }
            return pendingPost;
        }
    }

    /**
     * 等待发布的事件缓存池
     */
    static class PendingPost {
        /**
         * Static and shared by both posters, which run on different Looper threads, so every
         * access synchronizes on this list; releasePendingPost keeps it below 10000 entries.
         */
        private final static List<PendingPost> pendingPostPool = new ArrayList<>();

        Object event;
        Subscription subscription;
        PendingPost next;

        private PendingPost(Object event, Subscription subscription) {
            this.event = event;
            this.subscription = subscription;
        }

        /**
         * Takes the last element because removing from the end of an ArrayList shifts no other
         * elements.
         */
        static PendingPost obtainPendingPost(Subscription subscription, Object event) {
            synchronized (pendingPostPool) {
                int size = pendingPostPool.size();
                //从缓存池从获取对象
                if (size > 0) {
                    //从缓存池对象列表中取出最后一个
                    PendingPost pendingPost = pendingPostPool.remove(size - 1);
                    pendingPost.event = event;
                    pendingPost.subscription = subscription;
                    pendingPost.next = null;
                    //直接返回重用
                    return pendingPost;
                }
            }
            //只有缓存池中没有时,才重新创建
            return new PendingPost(event, subscription);
        }

        /**
         * Fields are cleared before pooling so a pooled object does not keep an event or a
         * subscriber reachable.
         */
        static void releasePendingPost(PendingPost pendingPost) {
            pendingPost.event = null;
            pendingPost.subscription = null;
            pendingPost.next = null;
            synchronized (pendingPostPool) {
                // Don't let the pool grow indefinitely
                if (pendingPostPool.size() < 10000) {
                    pendingPostPool.add(pendingPost);
                }
            }
        }
    }
}
