package nfc.stub;

import nfc.tag.core.Session;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.List;

/**
 * A session that passes every call on to another, adding each frame sent to a list.
 */
public class Recording {

    public static Session of(Session session, List<byte[]> frames) {
        return (Session) Proxy.newProxyInstance(Session.class.getClassLoader(), new Class<?>[] {Session.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("transceive")) {
                        frames.add((byte[]) args[2]);
                    }
                    try {
                        return method.invoke(session, args);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                });
    }
}
