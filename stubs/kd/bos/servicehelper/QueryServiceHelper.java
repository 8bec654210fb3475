package kd.bos.servicehelper;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.orm.query.QFilter;

/**
 * Stand-in for the platform's query service, on the H2 database. A property path reads a column of
 * the entity ("billno"), of the row a column references ("org.name", by the column's foreign key),
 * or of the entity's entry lines ("entry.srcbillid", table cfm_feebill_entry).
 */
public class QueryServiceHelper {

    /**
     * The algoKey and orderBys arguments are ignored, so row order is not set; the platform sorts
     * the rows by orderBys.
     */
    public static DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters,
                                       String orderBys) {
        From from = new From(entityName);
        List<String> names = new ArrayList<>(), items = new ArrayList<>();
        for (String field : selectFields.split(",")) {
            String[] item = DataSet.item(field);
            names.add(item[1]);
            items.add(from.column(item[0]) + " as " + DataSet.q(item[1]));
        }
        List<Object> params = new ArrayList<>();
        String where = from.where(filters, params);
        return new DataSet("select " + String.join(",", items) + from + where, names.toArray(new String[0]), params);
    }

    /**
     * The orderBys and limit arguments are ignored and every matching id is returned; the platform
     * orders the ids and caps their count by limit.
     */
    public static List<Object> queryPrimaryKeys(String entityName, QFilter[] filters, String orderBys, int limit) {
        From from = new From(entityName);
        List<Object> params = new ArrayList<>();
        String where = from.where(filters, params);
        return DB.query("select distinct t.id" + from + where, params).stream().map(DynamicObject::getPkValue)
                .collect(Collectors.toList());
    }

    public static DynamicObject queryOne(String entityName, String selectFields, QFilter[] filters) {
        List<DynamicObject> rows = queryDataSet(null, entityName, selectFields, filters, null).rows();
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** The entity's table and the joins that its property paths need. */
    private static final class From {

        private final String entity;
        private final Map<String, String> joins = new LinkedHashMap<>();

        From(String entity) {
            this.entity = entity;
        }

        String column(String path) {
            int dot = path.indexOf('.');
            if (dot < 0) {
                return "t." + path;
            }
            String prefix = path.substring(0, dot);
            String alias = "j_" + prefix;
            joins.computeIfAbsent(prefix, p -> {
                String target = references(entity).get(p);
                if (target != null) {
                    return " left join " + target + " " + alias + " on " + alias + ".id = t." + p;
                }
                String entry = entity + "_" + p;
                String parent = references(entry).entrySet().stream().filter(e -> e.getValue().equals(entity))
                        .map(Map.Entry::getKey).findFirst().orElseThrow(() -> new IllegalArgumentException(
                                "no property " + path + " in " + entity));
                return " left join " + entry + " " + alias + " on " + alias + "." + parent + " = t.id";
            });
            return alias + "." + path.substring(dot + 1);
        }

        String where(QFilter[] filters, List<Object> params) {
            List<String> conditions = new ArrayList<>();
            for (QFilter filter : filters) {
                conditions.add(filter.toSql(this::column, params));
            }
            return conditions.isEmpty() ? "" : " where " + String.join(" and ", conditions);
        }

        /** Each foreign-key column of the table, with the table it references. */
        private static Map<String, String> references(String table) {
            Map<String, String> references = new HashMap<>();
            try (ResultSet keys = DB.get().getMetaData().getImportedKeys(null, null, table)) {
                while (keys.next()) {
                    references.put(keys.getString("FKCOLUMN_NAME"), keys.getString("PKTABLE_NAME"));
                }
            } catch (SQLException e) {
                throw new IllegalStateException(e);
            }
            return references;
        }

        @Override
        public String toString() {
            return " from " + entity + " t" + String.join("", joins.values());
        }
    }
}
