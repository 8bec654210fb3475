package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.function.UnaryOperator;

/**
 * Stand-in for the platform's query filter: a property path, an operator and a value, and the
 * filters joined to it with and. It renders to SQL with its values as parameters.
 */
public class QFilter {

    private final String property;
    private final String cp;
    private final Object value;
    private final List<QFilter> ands = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter and(QFilter filter) {
        ands.add(filter);
        return this;
    }

    /** The SQL condition, with each property path turned into a column by the given resolver. */
    public String toSql(UnaryOperator<String> column, List<Object> params) {
        String sql;
        if (QCP.in.equalsIgnoreCase(cp)) {
            Collection<?> values = value instanceof Collection ? (Collection<?>) value
                    : value == null ? Collections.emptyList() : Arrays.asList((Object[]) value);
            // An empty list matches nothing.
            sql = values.isEmpty() ? "1=0" : column.apply(property) + " in (" + "?,".repeat(values.size() - 1) + "?)";
            params.addAll(values);
        } else {
            sql = column.apply(property) + " " + cp + " ?";
            params.add(value);
        }
        StringBuilder builder = new StringBuilder("(").append(sql);
        ands.forEach(f -> builder.append(" and ").append(f.toSql(column, params)));
        return builder.append(")").toString();
    }
}
