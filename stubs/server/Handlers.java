// Stand-in for the app's servers (stubs/server): finds the actions and scripts. Every class of
// package server whose name ends in "Actions" or "Scripts" is read once: each of its public static
// methods taking a Call and returning String handles "<area>/<method name>", where area is the
// class's static String AREA if it has one, else its name before "Actions"/"Scripts" in lower case
// (UserActions.get_user answers "user/get_user"; LikeScripts.insert_likepost answers
// ".../like/insert_likepost.php"). So an area adds actions in its own file, and no list names them.
package server;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.JarURLConnection;
import java.net.URL;
import java.util.Enumeration;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

final class Handlers {

    interface Handler {
        String run(Call call) throws Exception;
    }

    private final Map<String, Handler> actions = new ConcurrentHashMap<>();
    private final Map<String, Handler> scripts = new ConcurrentHashMap<>();

    Handlers() {
        for (String simpleName : classNames()) {
            if (simpleName.endsWith("Actions")) read(simpleName, "Actions", actions);
            else if (simpleName.endsWith("Scripts")) read(simpleName, "Scripts", scripts);
        }
    }

    Handler action(String name) {
        return actions.get(name);
    }

    Handler script(String name) {
        return scripts.get(name);
    }

    void putAction(String name, Handler handler) {
        actions.put(name, handler);
    }

    TreeSet<String> actionNames() {
        return new TreeSet<>(actions.keySet());
    }

    TreeSet<String> scriptNames() {
        return new TreeSet<>(scripts.keySet());
    }

    private void read(String simpleName, String suffix, Map<String, Handler> into) {
        try {
            Class<?> type = Class.forName("server." + simpleName, true, Handlers.class.getClassLoader());
            String area = simpleName.substring(0, simpleName.length() - suffix.length()).toLowerCase();
            try {
                Field field = type.getField("AREA");
                if (Modifier.isStatic(field.getModifiers())) area = (String) field.get(null);
            } catch (NoSuchFieldException e) {
                // named after the class
            }
            for (Method method : type.getMethods()) {
                if (Modifier.isStatic(method.getModifiers()) && method.getReturnType() == String.class
                        && method.getParameterCount() == 1 && method.getParameterTypes()[0] == Call.class) {
                    String name = area + "/" + method.getName();
                    Handler before = into.put(name, call -> (String) method.invoke(null, call));
                    if (before != null) throw new IllegalStateException("two handlers for " + name);
                }
            }
        } catch (ClassNotFoundException | IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The simple names of the classes of package server (a folder or a jar on the class path). */
    private static TreeSet<String> classNames() {
        TreeSet<String> names = new TreeSet<>();
        try {
            URL self = Handlers.class.getResource("Handlers.class");
            if (self != null && "file".equals(self.getProtocol())) {
                File[] files = new File(self.toURI()).getParentFile().listFiles();
                if (files != null) for (File file : files) add(names, file.getName());
            } else if (self != null && "jar".equals(self.getProtocol())) {
                try (JarFile jar = ((JarURLConnection) self.openConnection()).getJarFile()) {
                    for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements(); ) {
                        String entry = e.nextElement().getName();
                        if (entry.startsWith("server/") && entry.indexOf('/', 7) < 0) add(names, entry.substring(7));
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("cannot list the server's classes", e);
        }
        return names;
    }

    private static void add(TreeSet<String> names, String fileName) {
        if (fileName.endsWith(".class") && !fileName.contains("$")) names.add(fileName.substring(0, fileName.length() - 6));
    }
}
