/*
 * Each set carries its SQL text, field list and positional parameters, and rows() runs the final
 * text through DB.query; operations return new sets. In expr, longer field names are tried first,
 * so a name that begins another cannot match early, and quoted string literals are left alone. A
 * join's parameters are the left's followed by the right's, in the same order as their subqueries
 * in the text.
 */
package kd.bos.algo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import kd.bos.db.DB;
import kd.bos.dataentity.entity.DynamicObject;

/**
 * Stand-in for the platform's data set: a query on the H2 database. Each operation wraps the query
 * in another, and field names, dotted ones included, are quoted wherever they stand in expressions.
 */
public class DataSet {

    private final String sql;
    private final List<String> fields;
    private final List<Object> params;

    public DataSet(String sql, String[] fields, List<Object> params) {
        this.sql = sql;
        this.fields = Arrays.asList(fields);
        this.params = params;
    }

    public RowMeta getRowMeta() {
        return new RowMeta(fields.toArray(new String[0]), null);
    }

    /** Replaces the value of a field by an expression on this set's fields. */
    public DataSet updateField(String field, String expression) {
        String items = fields.stream().map(f -> (f.equals(field) ? expr(expression, names("")) : q(f)) + " as " + q(f))
                .collect(Collectors.joining(","));
        return new DataSet("select " + items + " from (" + sql + ") t", fields.toArray(new String[0]), params);
    }

    public DataSet addField(String expression, String alias) {
        List<String> all = new ArrayList<>(fields);
        all.add(alias);
        return new DataSet("select t.*, " + expr(expression, names("")) + " as " + q(alias) + " from (" + sql + ") t",
                all.toArray(new String[0]), params);
    }

    public GroupBy groupBy(String[] groupFields) {
        return new GroupBy(this, groupFields);
    }

    public Join leftJoin(DataSet right) {
        return new Join(this, right);
    }

    /** Runs the query. */
    public List<DynamicObject> rows() {
        return DB.query(sql, params);
    }

    public static String q(String field) {
        return "\"" + field + "\"";
    }

    /** Splits a select item into its expression and its alias: "org.name orgtext", "org.id as org", "amount". */
    public static String[] item(String item) {
        String[] words = item.trim().split("\\s+");
        int end = Math.max(words.length - 1, 1);
        if (end > 1 && words[end - 1].equalsIgnoreCase("as")) {
            end--;
        }
        return new String[]{String.join(" ", Arrays.copyOf(words, end)), words[words.length - 1]};
    }

    private Map<String, String> names(String prefix) {
        Map<String, String> names = new HashMap<>();
        fields.forEach(f -> names.put(f, prefix + q(f)));
        return names;
    }

    /** Puts each field name in the expression, outside its string literals, in its SQL form. */
    static String expr(String expression, Map<String, String> names) {
        String alternatives = names.keySet().stream().sorted(Comparator.comparingInt(String::length).reversed())
                .map(Pattern::quote).collect(Collectors.joining("|"));
        Matcher matcher = Pattern.compile("'[^']*'|(?<![\\w.\"])(" + alternatives + ")(?![\\w.\"])").matcher(expression);
        return matcher.replaceAll(m -> Matcher.quoteReplacement(m.group(1) == null ? m.group() : names.get(m.group(1))));
    }

    public static class GroupBy {

        private final DataSet source;
        private final String[] groupFields;
        private final List<String> fields;
        private final List<String> items = new ArrayList<>();

        GroupBy(DataSet source, String[] groupFields) {
            this.source = source;
            this.groupFields = groupFields;
            this.fields = new ArrayList<>(Arrays.asList(groupFields));
            fields.forEach(f -> items.add(q(f)));
        }

        public GroupBy sum(String field) {
            return sum(field, field);
        }

        public GroupBy sum(String field, String alias) {
            items.add("sum(" + expr(field, source.names("")) + ") as " + q(alias));
            fields.add(alias);
            return this;
        }

        public DataSet finish() {
            String groups = Arrays.stream(groupFields).map(DataSet::q).collect(Collectors.joining(","));
            return new DataSet("select " + String.join(",", items) + " from (" + source.sql + ") t group by " + groups,
                    fields.toArray(new String[0]), source.params);
        }
    }

    public static class Join {

        private final DataSet left;
        private final DataSet right;
        private String on;
        private String[] leftFields;
        private String[] rightItems;

        Join(DataSet left, DataSet right) {
            this.left = left;
            this.right = right;
        }

        public Join on(String leftField, String rightField) {
            on = "a." + q(leftField) + " = b." + q(rightField);
            return this;
        }

        public Join select(String[] leftFields, String[] rightItems) {
            this.leftFields = leftFields;
            this.rightItems = rightItems;
            return this;
        }

        /** Right items may be expressions over both sides, with an alias; a left field wins a shared name. */
        public DataSet finish() {
            Map<String, String> names = right.names("b.");
            names.putAll(left.names("a."));
            List<String> out = new ArrayList<>(), items = new ArrayList<>();
            for (String field : leftFields) {
                out.add(field);
                items.add(names.get(field) + " as " + q(field));
            }
            for (String item : rightItems) {
                String[] parts = item(item);
                out.add(parts[1]);
                items.add(expr(parts[0], names) + " as " + q(parts[1]));
            }
            List<Object> params = new ArrayList<>(left.params);
            params.addAll(right.params);
            return new DataSet("select " + String.join(",", items) + " from (" + left.sql + ") a left join (" + right.sql
                    + ") b on " + on, out.toArray(new String[0]), params);
        }
    }
}
