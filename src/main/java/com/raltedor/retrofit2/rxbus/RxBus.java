/*
 * Acts as a process-wide event bus: post pushes any object to every current subscriber, and
 * toObservable gives a stream of only the events of one class, cast to that class.
 */
package com.raltedor.retrofit2.rxbus;

import rx.Observable;
import rx.functions.Func1;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

/**
 * 基于 RxJava 的事件总线
 */
public class RxBus {

    /**
     * volatile lets the double-checked lock publish a fully built instance.
     */
    private static volatile RxBus instance;
    private final Subject<Object, Object> subject;

    private RxBus() {
        // PublishSubject delivers only the events posted after subscribing, and the serialized
        // wrapper lets post be called from several threads.
        subject = new SerializedSubject<>(PublishSubject.create());
    }

    /**
     * 单例RxBus
     */
    public static RxBus getInstance() {
        if (instance == null) {
            synchronized (RxBus.class) {
                if (instance == null) {
                    instance = new RxBus();
                }
            }
        }
        return instance;
    }

    /**
     * 发送消息
     */
    public void post(Object obj) {
        subject.onNext(obj);
    }

    /**
     * 转换为特定类型的观察者
     */
    public <T> Observable<T> toObservable(final Class<T> tClass) {
        // isInstance also accepts subclasses and rejects null.
        return this.subject.filter(new Func1() {
            public Boolean matches(Object o) {
                return tClass.isInstance(o);
            }

            @Override
            public Object call(Object o) {
                return this.matches(o);
            }
        }).cast(tClass);
    }
}
