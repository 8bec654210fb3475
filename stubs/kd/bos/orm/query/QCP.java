package kd.bos.orm.query;

/** Stand-in for the platform's comparison operators of QFilter. */
public final class QCP {

    public static final String in = "in";
    public static final String large_equals = ">=";
    public static final String less_equals = "<=";

    private QCP() {}
}
