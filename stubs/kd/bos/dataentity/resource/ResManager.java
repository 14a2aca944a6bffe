// Stand-in for the platform's resource manager: gives the default text, with %1, %2 ... filled in.
package kd.bos.dataentity.resource;

public class ResManager {

    public static String loadKDString(String text, String key, String project, Object... args) {
        return text;
    }

    public static String loadResFormat(String text, String key, String project, Object... args) {
        for (int i = 0; i < args.length; i++) {
            text = text.replace("%" + (i + 1), String.valueOf(args[i]));
        }
        return text;
    }
}
