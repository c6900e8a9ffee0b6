/*
 * Wires views and listeners into an object by reflection, driven by annotations. inject walks the
 * handler's class and its superclasses, stopping at the first android. or java. class. For each
 * class it first assigns every @ViewInject field from root.findViewById, then installs listeners
 * for the event annotations on its declared methods. Each listener is a dynamic proxy whose
 * Handler forwards the callback to the annotated method, so that method's parameters must match
 * the listener callback; an @OnClick method, for example, takes one View.
 */
package com.drasarel;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.RadioGroup;

import com.drasarel.core.xutils.view.annotation.ViewInject;
import com.drasarel.core.xutils.view.annotation.event.OnClick;
import com.drasarel.core.xutils.view.annotation.event.OnCompoundButtonCheckedChange;
import com.drasarel.core.xutils.view.annotation.event.OnItemClick;
import com.drasarel.core.xutils.view.annotation.event.OnRadioGroupCheckedChange;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * <p class="detail">
 * 功能:注解注入控件(@ViewInject)与事件(@OnClick,@OnItemClick,@OnCompoundButtonCheckedChange,@OnRadioGroupCheckedChange)
 * </p>
 * 找不到的id跳过,字段保持原值;事件通过控件运行时类上的setter(按名称与监听类型)安装。
 */
public class FinalView {

    private FinalView() {
    }

    /**
     * 注入Activity,在setContentView之后调用
     */
    public static void inject(Activity activity) {
        // The decor view holds the content layout only after setContentView, so an earlier call
        // finds no views.
        inject(activity, activity.getWindow().getDecorView());
    }

    /**
     * 注入控件本身(布局已inflate进该控件)
     */
    public static void inject(View view) {
        // The view serves both as the handler that receives injections and as the root that is
        // searched.
        inject((Object) view, view);
    }

    /**
     * 注入handler,控件从root中查找
     */
    public static void inject(Object handler, View root) {
        Class<?> type = handler.getClass();
        // Stops at framework classes. For example, for MainActivity extends BaseActivity extends
        // Activity, only MainActivity and BaseActivity are scanned.
        while (type != null && !type.getName().startsWith("android.") && !type.getName().startsWith("java.")) {
            injectFields(handler, type, root);
            injectEvents(handler, type, root);
            type = type.getSuperclass();
        }
    }

    private static void injectFields(Object handler, Class<?> type, View root) {
        for (Field field : type.getDeclaredFields()) {
            ViewInject inject = field.getAnnotation(ViewInject.class);
            if (inject == null) {
                continue;
            }
            // A missing id leaves the field untouched rather than setting it to null.
            View view = root.findViewById(inject.value());
            if (view == null) {
                continue;
            }
            try {
                field.setAccessible(true);
                // A view that cannot be assigned to the field's type makes set throw, and the
                // error names the field.
                field.set(handler, view);
            } catch (Exception e) {
                throw new RuntimeException("inject " + field, e);
            }
        }
    }

    private static void injectEvents(Object handler, Class<?> type, View root) {
        for (Method method : type.getDeclaredMethods()) {
            for (Annotation annotation : method.getAnnotations()) {
                // Each annotation chooses the ids, the listener interface and the setter name; any
                // other annotation moves on to the next one.
                int[] ids;
                Class<?> listenerType;
                String setter;
                if (annotation instanceof OnClick) {
                    ids = ((OnClick) annotation).value();
                    listenerType = View.OnClickListener.class;
                    setter = "setOnClickListener";
                } else if (annotation instanceof OnItemClick) {
                    ids = ((OnItemClick) annotation).value();
                    listenerType = AdapterView.OnItemClickListener.class;
                    setter = "setOnItemClickListener";
                } else if (annotation instanceof OnCompoundButtonCheckedChange) {
                    ids = ((OnCompoundButtonCheckedChange) annotation).value();
                    listenerType = CompoundButton.OnCheckedChangeListener.class;
                    setter = "setOnCheckedChangeListener";
                } else if (annotation instanceof OnRadioGroupCheckedChange) {
                    ids = ((OnRadioGroupCheckedChange) annotation).value();
                    listenerType = RadioGroup.OnCheckedChangeListener.class;
                    // Same setter name as CompoundButton's; the listener type passed to getMethod
                    // picks the right one.
                    setter = "setOnCheckedChangeListener";
                } else {
                    continue;
                }
                // Lets the proxy call private handler methods.
                method.setAccessible(true);
                // One proxy is built per annotated method and shared by all of its ids.
                Object listener = Proxy.newProxyInstance(listenerType.getClassLoader(),
                        new Class<?>[]{listenerType}, new Handler(handler, method));
                for (int id : ids) {
                    View view = root.findViewById(id);
                    if (view == null) {
                        continue;
                    }
                    try {
                        // getMethod finds only public methods, inherited ones included, on the
                        // view's runtime class. A view without the setter, such as a plain Button
                        // under @OnItemClick, throws NoSuchMethodException, which is wrapped with
                        // the method and the view.
                        view.getClass().getMethod(setter, listenerType).invoke(view, listener);
                    } catch (Exception e) {
                        throw new RuntimeException("bind " + method + " to " + view, e);
                    }
                }
            }
        }
    }

    /**
     * 监听器代理:把回调转给被注解的方法
     */
    private static class Handler implements InvocationHandler {
        private final Object target;
        private final Method method;

        Handler(Object target, Method method) {
            this.target = target;
            this.method = method;
        }

        @Override
        public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
            // Object methods are answered here instead of being forwarded, because the annotated
            // method's parameters would not fit them; equality is by identity.
            if (m.getDeclaringClass() == Object.class) {
                if ("equals".equals(m.getName())) {
                    return proxy == args[0];
                } else if ("hashCode".equals(m.getName())) {
                    return System.identityHashCode(proxy);
                }
                return "FinalView listener for " + method;
            }
            try {
                // Every listener method goes to the one annotated method with the callback's
                // arguments, and its return value goes back to the caller.
                return method.invoke(target, args);
            } catch (InvocationTargetException e) {
                // Rethrows the handler method's own exception instead of the reflection wrapper.
                throw e.getCause();
            }
        }
    }
}
