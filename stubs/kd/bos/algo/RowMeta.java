package kd.bos.algo;

/** Stand-in for the platform's row description: the field names of a DataSet. */
public class RowMeta {

    private final String[] fieldNames;

    public RowMeta(String[] fieldNames, DataType[] dataTypes) {
        this.fieldNames = fieldNames;
    }

    public String[] getFieldNames() {
        return fieldNames.clone();
    }
}
