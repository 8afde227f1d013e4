package engine;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * Engine stand-in: the Java side of the JNI bridge (stubs/native/bridge.c) that replaces the SDK's
 * native engine library. It lists the SDK's native methods for the bridge to bind, and dispatches
 * each call of native com.obbetra.&lt;pkg&gt;.&lt;Class&gt;.m to the public static method m of
 * engine.&lt;pkg&gt;.&lt;Class&gt; with the same parameters (optionally preceded by the wrapper
 * object). Natives without such a method get the generic fallback: stored properties, lists, maps
 * and type codes. It also keeps the handle table, the per-thread last error and the licence state.
 */
public final class Bridge {

    private static final List<Method> natives = new ArrayList<>();
    private static final Map<Integer, Object> targets = new ConcurrentHashMap<>();
    private static final Object NONE = new Object();

    private static final Map<Long, Object> objects = new ConcurrentHashMap<>();
    private static final Map<Object, Long> handles = new IdentityHashMap<>();
    private static long nextHandle = 1;

    private static final ThreadLocal<Object[]> lastError = ThreadLocal.withInitial(() -> new Object[] {0, null});
    private static final Pattern MINUS_ONE = Pattern.compile("(?i).*(size|length|tell|read|write|getIt|getBegin|getEnd|getNext|count|position).*");
    private static volatile boolean licenseValid;

    private Bridge() {
    }

    /** The SDK's native methods, one "class/Name method descriptor" entry each, grouped by class. */
    public static synchronized String[] methods() throws Exception {
        ClassLoader loader = Bridge.class.getClassLoader();
        Class<?> base = Class.forName("com.obbetra.internal.NativeBase", false, loader);
        URL location = base.getProtectionDomain().getCodeSource().getLocation();
        List<String> names = new ArrayList<>();
        File file = new File(location.toURI());
        if (file.isDirectory()) {
            Path root = file.toPath();
            try (Stream<Path> walk = Files.walk(root.resolve("com/obbetra"))) {
                walk.filter(p -> p.toString().endsWith(".class")).forEach(p -> names.add(root.relativize(p).toString()));
            }
        } else {
            try (JarFile jar = new JarFile(file)) {
                jar.stream().map(e -> e.getName()).filter(n -> n.startsWith("com/obbetra/") && n.endsWith(".class")).forEach(names::add);
            }
        }
        names.sort(null);
        List<String> entries = new ArrayList<>();
        natives.clear();
        targets.clear();
        for (String name : names) {
            String className = name.substring(0, name.length() - 6).replace(File.separatorChar, '/');
            Class<?> c = Class.forName(className.replace('/', '.'), false, loader);
            for (Method m : c.getDeclaredMethods()) {
                if (Modifier.isNative(m.getModifiers())) {
                    natives.add(m);
                    entries.add(className + " " + m.getName() + " " + descriptor(m));
                }
            }
        }
        return entries.toArray(new String[0]);
    }

    private static String descriptor(Method m) {
        StringBuilder sb = new StringBuilder("(");
        for (Class<?> p : m.getParameterTypes()) {
            sb.append(descriptor(p));
        }
        return sb.append(')').append(descriptor(m.getReturnType())).toString();
    }

    private static String descriptor(Class<?> c) {
        if (c.isArray()) return c.getName().replace('.', '/');
        if (!c.isPrimitive()) return "L" + c.getName().replace('.', '/') + ";";
        return String.valueOf("ZBCSIJFDV".charAt(List.of(boolean.class, byte.class, char.class, short.class, int.class,
                long.class, float.class, double.class, void.class).indexOf(c)));
    }

    /** Called by the bridge for every native call. */
    public static Object call(int id, Object self, Object[] args) {
        Method nat = natives.get(id);
        String name = nat.getName();
        if (name.equals("getLastErrorCode")) return lastError.get()[0];
        if (name.equals("getLastErrorMessage")) return lastError.get()[1];
        setLastError(0, null);
        try {
            Object target = targets.computeIfAbsent(id, k -> resolve(nat));
            Object result;
            if (target == NONE) {
                result = Fallback.call(nat, args);
            } else {
                Method m = (Method) target;
                Object[] actual = args;
                if (m.getParameterCount() == args.length + 1) {
                    actual = new Object[args.length + 1];
                    actual[0] = self;
                    System.arraycopy(args, 0, actual, 1, args.length);
                }
                result = m.invoke(null, actual);
            }
            return convert(result, nat.getReturnType());
        } catch (Throwable t) {
            if (t instanceof InvocationTargetException) t = t.getCause();
            int code = t instanceof Fail ? ((Fail) t).code
                    : t instanceof IllegalArgumentException ? 3
                    : t instanceof IllegalStateException ? 2
                    : t instanceof UnsupportedOperationException ? 1
                    : t instanceof IOException ? 4 : 10;
            if (code == 10 || Boolean.getBoolean("engine.trace")) t.printStackTrace();
            setLastError(code, t.getMessage() != null ? t.getMessage() : t.toString());
            return failure(nat);
        }
    }

    private static Object resolve(Method nat) {
        String owner = nat.getDeclaringClass().getName();
        try {
            Class<?> c = Class.forName("engine." + owner.substring("com.obbetra.".length()), false, Bridge.class.getClassLoader());
            Class<?>[] params = nat.getParameterTypes();
            for (Method m : c.getMethods()) {
                if (!m.getName().equals(nat.getName()) || !Modifier.isStatic(m.getModifiers())) continue;
                Class<?>[] p = m.getParameterTypes();
                if (matches(p, 0, params)) return m;
                if (p.length == params.length + 1 && p[0].isAssignableFrom(nat.getDeclaringClass()) && matches(p, 1, params)) return m;
            }
        } catch (ClassNotFoundException e) {
            // no engine class: the fallback serves it
        }
        return NONE;
    }

    /** Same parameters; a private class (a wrapper's listener bridge) may be taken as Object. */
    private static boolean matches(Class<?>[] p, int from, Class<?>[] params) {
        if (p.length - from != params.length) return false;
        for (int i = 0; i < params.length; i++) {
            if (p[from + i] != params[i] && !(p[from + i] == Object.class && Modifier.isPrivate(params[i].getModifiers()))) return false;
        }
        return true;
    }

    private static Object failure(Method nat) {
        Class<?> r = nat.getReturnType();
        if (r == boolean.class) return false;
        // -1 marks a failed size, position or byte count; a handle (long, e.g. readExternalSignatureNative) fails as 0
        if (r == int.class) return MINUS_ONE.matcher(nat.getName()).matches() ? -1L : 0L;
        if (r == long.class) return nat.getName().matches("(getLength|tell|read|write|size)Native") ? -1L : 0L;
        if (r.isPrimitive() && r != void.class) return 0L;
        return null;
    }

    private static Object convert(Object value, Class<?> type) {
        if (type == long.class && value != null && !(value instanceof Number)) return handle(value);
        if ((type == int.class || type == long.class) && value instanceof Enum<?>) throw new IllegalStateException("enum result");
        return value;
    }

    // ---- errors and licence

    public static void setLastError(int code, String message) {
        Object[] e = lastError.get();
        e[0] = code;
        e[1] = message;
    }

    /** Fails with the licence error unless a valid licence is in force. */
    public static void requireLicense() {
        if (!licenseValid) throw new Fail(12, "No valid license.");
    }

    public static boolean isLicenseValid() {
        return licenseValid;
    }

    /**
     * For tests only: the stand-in has no licence service, so no start, setting or SDK call can make
     * the licence valid. A test calls this to run the jobs that sit behind the licence check.
     */
    public static void setLicenseValidForTests(boolean valid) {
        licenseValid = valid;
    }

    // ---- handles

    /** The handle of an engine object; the same object always gets the same handle. Null is 0. */
    public static synchronized long handle(Object o) {
        if (o == null) return 0;
        Long h = handles.get(o);
        if (h == null) {
            h = nextHandle++;
            handles.put(o, h);
            objects.put(h, o);
        }
        return h;
    }

    /** The engine object of a handle; 0 (a closed object) fails with code 2. */
    public static Object object(long handle) {
        if (handle == 0) throw new Fail(2, "The object has been closed.");
        Object o = objects.get(handle);
        if (o == null) throw new Fail(3, "Unknown handle " + handle + ".");
        return o;
    }

    public static <T> T object(long handle, Class<T> type) {
        Object o = object(handle);
        if (!type.isInstance(o)) throw new Fail(3, "Handle " + handle + " is not a " + type.getSimpleName() + ".");
        return type.cast(o);
    }

    /** The engine object of an optional argument: null for handle 0. */
    public static <T> T optional(long handle, Class<T> type) {
        return handle == 0 ? null : object(handle, type);
    }

    /** Forgets a closed object; its handle is never handed out again. */
    public static synchronized void release(long handle) {
        Object o = objects.remove(handle);
        if (o != null) handles.remove(o);
    }

    // ---- streams and callbacks

    /** Reads a whole SDK input stream from its start. */
    public static byte[] readAll(com.obbetra.sys.Stream stream) {
        if (stream == null) throw new IllegalArgumentException("The stream must not be null.");
        try {
            stream.seek(0);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[65536];
            int n;
            while ((n = stream.read(buffer, 0, buffer.length)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            throw new Fail(4, e.getMessage(), e);
        }
    }

    /** Writes bytes to an SDK output stream. */
    public static void writeAll(com.obbetra.sys.Stream stream, byte[] data) {
        if (stream == null) throw new IllegalArgumentException("The output stream must not be null.");
        try {
            stream.write(data, 0, data.length);
        } catch (IOException e) {
            throw new Fail(4, e.getMessage(), e);
        }
    }

    /** Calls a wrapper's (private) handler method by name, as the engine raises an event. */
    public static void callback(Object wrapper, String method, Object... args) {
        for (Class<?> c = wrapper.getClass(); c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                    try {
                        m.setAccessible(true);
                        m.invoke(wrapper, args);
                        return;
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException("Callback " + method + " failed.", e);
                    }
                }
            }
        }
        throw new IllegalStateException("No callback " + method + ".");
    }

    // ---- the generic fallback

    /** Serves natives that only store and return: properties, lists, maps and type codes. */
    static final class Fallback {
        private static final Pattern PROPERTY = Pattern.compile("(get|set)(\\w+)Native");

        static Object call(Method nat, Object[] args) {
            String name = nat.getName();
            if (args.length == 0 || !(args[0] instanceof Long)) throw unsupported(nat);
            Object self = object((Long) args[0]);
            if (name.equals("getType")) return self instanceof Obj ? ((Obj) self).type : 0;
            if (self instanceof List<?>) return list(nat, name, castList(self), args);
            if (self instanceof LinkedHashMap<?, ?>) return map(nat, name, castMap(self), args);
            Matcher m = PROPERTY.matcher(name);
            if (self instanceof Obj && m.matches()) {
                Obj obj = (Obj) self;
                String key = m.group(2);
                if (m.group(1).equals("get") && args.length == 1) {
                    Object value = obj.props.get(key);
                    if (value == null && nat.getReturnType() == long.class) return 0L;
                    return value;
                }
                if (m.group(1).equals("set") && args.length == 2) {
                    obj.props.put(key, args[1]);
                    return true;
                }
                if (m.group(1).equals("set") && args.length == 3 && args[1] instanceof Long) {
                    obj.props.put(key, (Long) args[1] == 0 ? null : object((Long) args[1]));
                    return true;
                }
            }
            throw unsupported(nat);
        }

        private static Fail unsupported(Method nat) {
            return new Fail(1, "Not supported by the engine stand-in: " + nat.getDeclaringClass().getName() + "." + nat.getName());
        }

        @SuppressWarnings("unchecked")
        private static List<Object> castList(Object o) {
            return (List<Object>) o;
        }

        @SuppressWarnings("unchecked")
        private static LinkedHashMap<String, String> castMap(Object o) {
            return (LinkedHashMap<String, String>) o;
        }

        private static Object element(Object[] args, int from) {
            // (..., String element) or (..., long elementHandle, Wrapper element)
            return args.length > from + 1 ? object((Long) args[from]) : args[from];
        }

        private static Object list(Method nat, String name, List<Object> list, Object[] args) {
            if (name.startsWith("size")) return list.size();
            if (name.startsWith("get") && args.length == 2) {
                int i = (Integer) args[1];
                if (i < 0 || i >= list.size()) throw new Fail(3, "Index " + i + " is out of range.");
                return list.get(i);
            }
            if (name.startsWith("add")) {
                list.add(element(args, 1));
                return true;
            }
            if (name.startsWith("insert")) {
                int i = (Integer) args[1];
                if (i < 0 || i > list.size()) throw new Fail(3, "Index " + i + " is out of range.");
                list.add(i, element(args, 2));
                return true;
            }
            if (name.startsWith("clear")) {
                list.clear();
                return true;
            }
            throw unsupported(nat);
        }

        private static Object map(Method nat, String name, LinkedHashMap<String, String> map, Object[] args) {
            List<String> keys = new ArrayList<>(map.keySet());
            switch (name) {
            case "size": return map.size();
            case "clear": map.clear(); return true;
            case "getBegin": return 0;
            case "getEnd": return map.size();
            case "getNext": return (Integer) args[1] + 1;
            case "getIt":
                int it = keys.indexOf((String) args[1]);
                if (it < 0) throw new Fail(5, "Key not found.");
                return it;
            case "getKey": return key(keys, (Integer) args[1]);
            case "getValue":
                int i = (Integer) args[1];
                return i < 0 || i >= keys.size() ? null : map.get(keys.get(i));
            case "setValue": map.put(key(keys, (Integer) args[1]), (String) args[2]); return true;
            case "put": map.put((String) args[1], (String) args[2]); return true;
            case "remove": map.remove(key(keys, (Integer) args[1])); return true;
            default: throw unsupported(nat);
            }
        }

        private static String key(List<String> keys, int it) {
            if (it < 0 || it >= keys.size()) throw new Fail(3, "Position " + it + " is out of range.");
            return keys.get(it);
        }
    }
}
