package com.seldedex;

import android.app.Application;

import com.seldedex.android.support.APNSupportGlobals;
import com.seldedex.android.support.util.ConfigUtils;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * The app keeps its singletons in static fields, which outlive a Robolectric test. Test classes
 * run with {@code @LazyApplication(LazyLoad.ON)}, and {@link #startApp()} puts every static field
 * of the build's own classes back to its first value before the manifest's Application starts.
 * Robolectric finds it as a plugin (META-INF/services), so that each test's setup waits for the
 * last test's work first.
 */
public final class StaticState implements TestEnvironmentLifecyclePlugin {

    private static Map<Field, Object[]> first;
    private static final Set<String> BUILD = new LinkedHashSet<String>();

    static {
        collect(new File("target/classes"), "", BUILD);
    }

    /**
     * Runs before Robolectric clears the last test's app and its main looper: a task that the last
     * app started finishes first, so nothing that it posts runs in the next test's setup, while
     * the app is cleared, and nothing puts its old context in the next app's singletons.
     */
    @Override
    public void onSetupApplicationState() {
        try {
            for (int i = 0; i < 200 && busy(); i++) {
                Thread.sleep(50);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @SuppressWarnings("unchecked")
    public static <T extends Application> T startApp() {
        try {
            if (first == null) {
                first = new LinkedHashMap<Field, Object[]>();
                for (String name : BUILD) {
                    snapshot(name);
                }
            } else {
                for (Map.Entry<Field, Object[]> entry : first.entrySet()) {
                    restore(entry.getKey(), entry.getValue());
                }
            }
            // A phone's /etc/apn/config is the system's and read-only; these tests run as root, so
            // the library is given an empty folder of its own in its place before the app starts.
            Map<String, String> params = new HashMap<String, String>();
            params.put(ConfigUtils.CONF_DIR, Files.createTempDirectory("apn-config").toString());
            APNSupportGlobals.setBuildConfigParams(params);
            ConfigUtils.getInstance();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return (T) RuntimeEnvironment.getApplication();
    }

    /**
     * True while a thread other than this one runs the build's code, a looper that waits for
     * messages aside, or an app's Timer (named Timer-n, unlike the local HTTP server's) waits to run
     * a task, such as the search box's delayed search.
     */
    private static boolean busy() {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            if (thread.getKey() == Thread.currentThread()) {
                continue;
            }
            for (StackTraceElement frame : thread.getValue()) {
                if (frame.getClassName().equals("java.util.TimerThread") && thread.getKey().getName().startsWith("Timer-")
                        && thread.getKey().getState() == Thread.State.TIMED_WAITING) {
                    return true;
                }
                if (frame.getMethodName().equals("nativePollOnce")) {
                    break;
                }
                if (BUILD.contains(frame.getClassName())) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void collect(File dir, String pkg, Set<String> names) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                collect(file, pkg + file.getName() + ".", names);
            } else if (file.getName().endsWith(".class")) {
                names.add(pkg + file.getName().substring(0, file.getName().length() - 6));
            }
        }
    }

    private static void snapshot(String name) throws IllegalAccessException {
        Class<?> type;
        try {
            type = Class.forName(name, true, StaticState.class.getClassLoader());
        } catch (Throwable e) {
            return;
        }
        for (Field field : type.getDeclaredFields()) {
            int mod = field.getModifiers();
            if (!Modifier.isStatic(mod) || field.isSynthetic() || field.getName().startsWith("__")) {
                continue;
            }
            field.setAccessible(true);
            Object value = field.get(null);
            if (value instanceof Collection) {
                first.put(field, new Object[] {value, new ArrayList<Object>((Collection<?>) value)});
            } else if (value instanceof Map) {
                first.put(field, new Object[] {value, new HashMap<Object, Object>((Map<?, ?>) value)});
            } else if (!Modifier.isFinal(mod)) {
                first.put(field, new Object[] {value, null});
            }
        }
    }

    /** A collection or map gets back its first object, and that object its first contents. */
    @SuppressWarnings("unchecked")
    private static void restore(Field field, Object[] value) throws IllegalAccessException {
        if (!Modifier.isFinal(field.getModifiers())) {
            field.set(null, value[0]);
        }
        try {
            if (value[0] instanceof Collection) {
                ((Collection<Object>) value[0]).clear();
                ((Collection<Object>) value[0]).addAll((Collection<Object>) value[1]);
            } else if (value[0] instanceof Map) {
                ((Map<Object, Object>) value[0]).clear();
                ((Map<Object, Object>) value[0]).putAll((Map<Object, Object>) value[1]);
            }
        } catch (UnsupportedOperationException unmodifiable) {
            // never changed either
        }
    }
}
