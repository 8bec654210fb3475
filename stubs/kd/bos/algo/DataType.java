package kd.bos.algo;

/** Stand-in for the platform's field types; H2 types the fields itself. */
public enum DataType {
    StringType
}
