package kd.bos.dataentity.resource;

/** Stand-in for the platform's resource texts: one language, so each text is its default. */
public final class ResManager {

    public static String loadKDString(String text, String resourceId, String systemType, Object... args) {
        return args.length == 0 ? text : String.format(text, args);
    }

    private ResManager() {}
}
