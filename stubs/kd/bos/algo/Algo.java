/*
 * Builds a set with every field a null varchar column and no rows.
 */
package kd.bos.algo;

import java.util.ArrayList;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/** Stand-in for the platform's data set factory: builds a DataSet with fields and no rows. */
public class Algo {

    public static Algo create(String algoKey) {
        return new Algo();
    }

    public Builder createDataSetBuilder(RowMeta rowMeta) {
        return new Builder(rowMeta);
    }

    public static class Builder {

        private final RowMeta rowMeta;

        Builder(RowMeta rowMeta) {
            this.rowMeta = rowMeta;
        }

        public DataSet build() {
            String[] names = rowMeta.getFieldNames();
            String items = Stream.of(names).map(f -> "cast(null as varchar) as " + DataSet.q(f)).collect(Collectors.joining(","));
            return new DataSet("select " + items + " where false", names, new ArrayList<>());
        }
    }
}
