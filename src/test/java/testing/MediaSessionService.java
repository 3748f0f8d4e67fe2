package testing;

import android.media.MediaMetadata;
import android.media.session.ISession;
import android.media.session.ISessionCallback;
import android.media.session.ISessionController;
import android.media.session.ISessionManager;
import android.media.session.MediaController;
import android.media.session.MediaSessionManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IInterface;
import android.os.Looper;
import android.os.Process;
import android.os.RemoteCallbackList;

import org.robolectric.util.ReflectionHelpers;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.function.BiFunction;

/**
 * The system's media session service, which Robolectric leaves out: a session keeps its flags, and
 * a controller's commands and transport controls reach the session's callback as the system relays them.
 * (Playback states reach compat controllers through the session's own binder; metadata goes
 * through the system, which relays it here to each compat controller's callback.)
 */
class MediaSessionService {
    /** Robolectric gives the app's session manager a service that answers nothing; this one relays. */
    static void install() {
        ReflectionHelpers.setField(App.context().getSystemService(MediaSessionManager.class), "mService", proxy(ISessionManager.class,
                (method, args) -> method.getName().equals("createSession") ? session((ISessionCallback) args[1]) : null));
    }

    static ISession session(ISessionCallback callback) {
        long[] flags = {0};
        ISessionController controller = proxy(ISessionController.class, (method, args) -> {
            if (method.getName().equals("getFlags")) return flags[0];
            if (method.getName().equals("getPackageName")) return App.context().getPackageName();
            // play(pkg) -> onPlay(pkg, pid, uid), sendCommand(pkg, ...) -> onCommand(pkg, pid, uid, ...)
            String command = method.getName().replaceFirst("^send", "");
            String name = command.equals("skipToQueueItem") ? "onSkipToTrack" : "on" + Character.toUpperCase(command.charAt(0)) + command.substring(1);
            for (Method target : ISessionCallback.class.getMethods()) {
                if (target.getName().equals(name) && args != null && target.getParameterCount() == args.length + 2) {
                    Object[] relayed = new Object[args.length + 2];
                    relayed[0] = args[0];
                    relayed[1] = Process.myPid();
                    relayed[2] = Process.myUid();
                    System.arraycopy(args, 1, relayed, 3, args.length - 1);
                    try {
                        target.invoke(callback, relayed);
                    } catch (ReflectiveOperationException e) {
                        throw new AssertionError(e);
                    }
                }
            }
            return null;
        });
        return proxy(ISession.class, (method, args) -> {
            if (method.getName().equals("setFlags")) flags[0] = (Integer) args[0];
            if (method.getName().equals("getController")) return controller;
            if (method.getName().equals("setMetadata")) new Handler(Looper.getMainLooper()).post(() -> metadata((MediaMetadata) args[0]));
            if (method.getName().equals("getBinderForSetQueue")) return new Binder();
            return null;
        });
    }

    /** The system's metadata relay: to the framework callback behind each compat controller of the app's session. */
    static void metadata(MediaMetadata metadata) {
        Object session = ReflectionHelpers.getField(App.service.getSessionToken().getExtraBinder(), "this$0");
        RemoteCallbackList<IInterface> callbacks = ReflectionHelpers.getField(session, "mExtraControllerCallbacks");
        for (int i = callbacks.beginBroadcast() - 1; i >= 0; i--) {
            WeakReference<Object> ref = ReflectionHelpers.getField(callbacks.getBroadcastItem(i), "mCallback");
            if (ref.get() != null) ReflectionHelpers.<MediaController.Callback>getField(ref.get(), "mCallbackFwk").onMetadataChanged(metadata);
        }
        callbacks.finishBroadcast();
    }

    /** An interface answered by the function; primitives default to zero, the binder is a plain one. */
    @SuppressWarnings("unchecked")
    static <T> T proxy(Class<T> type, BiFunction<Method, Object[], Object> answer) {
        Binder binder = new Binder();
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (self, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                return method.getName().equals("equals") ? self == args[0] : method.getName().equals("hashCode")
                        ? System.identityHashCode(self) : type.getSimpleName();
            }
            if (method.getName().equals("asBinder")) return binder;
            Object result = answer.apply(method, args);
            if (result != null || !method.getReturnType().isPrimitive()) return result;
            return method.getReturnType() == boolean.class ? (Object) false : method.getReturnType() == long.class ? (Object) 0L : (Object) 0;
        });
    }
}
