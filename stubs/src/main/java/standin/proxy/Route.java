// Stand-in (not BungeeCord): routes calls on an API interface to the public methods of the same name
// and parameter types on a stand-in object; a member the stand-in does not offer throws, naming it.
package standin.proxy;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

final class Route implements InvocationHandler {

    private final Object target;

    private Route(Object target) {
        this.target = target;
    }

    static <T> T as(Class<T> type, Object target) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, new Route(target)));
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        switch (method.getName()) {
            case "equals": return proxy == args[0];
            case "hashCode": return System.identityHashCode(proxy);
            case "toString": return target.toString();
        }
        Method m;
        try {
            m = target.getClass().getMethod(method.getName(), method.getParameterTypes());
        } catch (NoSuchMethodException e) {
            throw new UnsupportedOperationException("The stand-in proxy does not offer " + method);
        }
        try {
            return m.invoke(target, args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }
}
